/*
 * Methods annotated for calls from WebView JavaScript. supportPlay reports the LandingPageView's
 * play flag. playAd parses a JSON request into a Message for the page view's handler. Beyond
 * parsing, the bridge does no work itself; what happens next depends on how that handler treats
 * message code 99.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.LogUtil;

import org.json.JSONObject;

class PlayAdBridge {

    final LandingPageView pageView;
    final Context context;

    PlayAdBridge(LandingPageView pageView, Context context) {
        this.pageView = pageView;
        this.context = context;
    }

    @JavascriptInterface
    public int supportPlay() {
        // Returns an int rather than a boolean, 1 or 0, read from the page view's flag on every
        // call.
        return pageView.playSupported ? 1 : 0;
    }

    @JavascriptInterface
    public void playAd(String bodyStr) {
        // A malformed body, or any of the four keys missing or not convertible, throws inside this
        // block; the exception is only logged and no message is sent.
        try {
            JSONObject body = new JSONObject(bodyStr);
            int gameId = body.getInt("game_id");
            int gameOri = body.getInt("game_ori");
            String appId = body.getString("app_id");
            String appKey = body.getString("app_key");

            // The data travels in a Bundle on a pooled Message to the page view's handler, because
            // JavaScript interface calls arrive on a background thread rather than the UI thread.
            Message msg = Message.obtain();
            msg.what = 99;
            Bundle bundle = new Bundle();
            bundle.putInt("_GAME_ID", gameId);
            bundle.putInt("_GAME_ORI", gameOri);

            bundle.putString("_APP_ID", appId);
            bundle.putString("_APP_KEY", appKey);

            // demo models
            bundle.putString("_THIRD_APP_ID", "pa-demo-app-id");
            bundle.putString("_THIRD_APP_NAME", "pa-demo-app-name");
            bundle.putString("_THIRD_APP_PKG_NAME", "pa-demo-app-pkg-name");


            bundle.putString("_DEVICE_ID", DeviceUtils.getDeviceId(context));

            bundle.putString("_NOTIFY_URL", "");

            bundle.putString("adKey", pageView.adKey);


            msg.setData(bundle);
            pageView.handler.sendMessage(msg);
        } catch (Exception e) {
            LogUtil.debug(String.format("playAd exception %s", e.getMessage()));
        }
    }
}
