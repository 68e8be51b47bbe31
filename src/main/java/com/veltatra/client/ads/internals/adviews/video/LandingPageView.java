/*
 * A JavaScript-enabled WebView for an ad's landing page: web links load in place, other schemes go
 * to whatever app handles them, and the page's play requests reach a main-looper Handler built on
 * the caller's callback.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * The ad's landing page. Its JavaScript reaches PlayAdBridge as window.PlayAdBridge, whose play
 * requests come to callback as message 99.
 */
public class LandingPageView extends WebView {

    final String adKey;
    final Handler handler;
    final boolean playSupported;

    public LandingPageView(Context context, String adKey, Handler.Callback callback) {
        super(context);
        this.adKey = adKey;
        this.handler = new Handler(Looper.getMainLooper(), callback);
        // A null callback leaves play unsupported; the test sees supportPlay return 0 then, and 1
        // otherwise.
        this.playSupported = callback != null;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new LandingWebViewClient(this));
        addJavascriptInterface(new PlayAdBridge(this, context), "PlayAdBridge");
    }

    /**
     * http and https are left to the page (false). Any other scheme opens with ACTION_VIEW (true).
     */
    boolean handleUrl(String url, boolean fromPage) {
        Uri uri = Uri.parse(url);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        return true;
    }
}
