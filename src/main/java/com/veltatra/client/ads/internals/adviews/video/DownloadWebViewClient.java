/*
 * Keeps every link on the download info page inside the same WebView. Each URL the page navigates
 * to is loaded by calling loadUrl on that view, and returning true stops the WebView from handling
 * it again itself. Finished pages are only logged.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.utils.LogUtil;

class DownloadWebViewClient extends WebViewClient {

    final DownloadInfoPageView pageView;

    DownloadWebViewClient(DownloadInfoPageView pageView) {
        super();
        this.pageView = pageView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.debug("DownloadInfoPageView shouldOverrideUrlLoading: " + url);
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        LogUtil.debug("DownloadInfoPageView onPageFinished: " + url);

    }

}
