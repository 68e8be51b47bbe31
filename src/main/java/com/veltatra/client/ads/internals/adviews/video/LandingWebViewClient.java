/*
 * Offers each URL the landing page navigates to to LandingPageView.handleUrl first, and loads the
 * URLs it does not claim in the same WebView. Finished pages are only logged.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.utils.LogUtil;

class LandingWebViewClient extends WebViewClient {

    final LandingPageView pageView;

    LandingWebViewClient(LandingPageView pageView) {
        super();
        this.pageView = pageView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.debug("LandingView shouldOverrideUrlLoading: " + url);

        if (!pageView.handleUrl(url, true)) {
            view.loadUrl(url);
        }
        // Returning true in both cases means the WebView never navigates by itself; the only load
        // is the explicit loadUrl above.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        LogUtil.debug("LandingView onPageFinished: " + url);

    }

}
