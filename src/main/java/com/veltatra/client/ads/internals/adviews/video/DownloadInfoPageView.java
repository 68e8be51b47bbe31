/*
 * Binds a DownloadWebViewClient to this view; its test shows an https tap loaded in the view
 * itself. JavaScript stays at the WebView default.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.webkit.WebView;

/**
 * The download info page. Every link stays in this view.
 */
public class DownloadInfoPageView extends WebView {

    public DownloadInfoPageView(Context context) {
        super(context);
        setWebViewClient(new DownloadWebViewClient(this));
    }
}
