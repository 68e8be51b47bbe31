/*
 * Checks LandingPageView and DownloadInfoPageView under Robolectric: which links load inside the
 * view, which start another activity, and how PlayAdBridge's play requests reach the callback. The
 * page under test is built with a callback that records every message, so each test sees what the
 * page's handler delivered.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LandingPageViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<Message>();
    private final LandingPageView page = new LandingPageView(app, "ad-key-1", new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Copied, because the looper recycles a message after its callback returns.
            messages.add(Message.obtain(msg));
            return true;
        }
    });

    private static void click(WebView view, String url) {
        // Calls the client as a tap would. That alone never navigates the WebView, so a last
        // loaded URL means the client loaded it itself.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void loadsWebLinksAndOpensOtherSchemesElsewhere() {
        click(page, "market://details?id=com.game");
        // A non-web scheme loads nothing in the page and starts one ACTION_VIEW for the same URI.
        assertNull(shadowOf(page).getLastLoadedUrl());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.game", intent.getDataString());

        click(page, "https://landing.test/game");
        assertEquals("https://landing.test/game", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playAdReachesTheCallbackAsMessage99() {
        // Sets the ANDROID_ID that the bridge reports as _DEVICE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PlayAdBridge bridge = (PlayAdBridge) shadowOf(page).getJavascriptInterface("PlayAdBridge");
        assertEquals(1, bridge.supportPlay());

        bridge.playAd("{\"game_id\": 12, \"game_ori\": 1, \"app_id\": \"app-3\"}");
        // Idled so anything the bridge sent to the main-looper handler is delivered before
        // checking.
        idleMainLooper();
        // Without app_key no message is sent.
        assertTrue(messages.isEmpty());

        bridge.playAd("{\"game_id\": 12, \"game_ori\": 1, \"app_id\": \"app-3\", \"app_key\": \"key-4\"}");
        idleMainLooper();
        assertEquals(1, messages.size());
        assertEquals(99, messages.get(0).what);
        Bundle data = messages.get(0).getData();
        assertEquals(12, data.getInt("_GAME_ID"));
        assertEquals(1, data.getInt("_GAME_ORI"));
        assertEquals("app-3", data.getString("_APP_ID"));
        assertEquals("key-4", data.getString("_APP_KEY"));
        // adKey comes from the page's constructor, not from the JSON.
        assertEquals("ad-key-1", data.getString("adKey"));
        assertEquals("device-1", data.getString("_DEVICE_ID"));
    }

    @Test
    public void withoutACallbackPlayIsNotSupported() {
        LandingPageView plain = new LandingPageView(app, "ad-key-2", null);
        // Built with a null callback, the bridge reports 0.
        assertEquals(0, ((PlayAdBridge) shadowOf(plain).getJavascriptInterface("PlayAdBridge")).supportPlay());
    }

    @Test
    public void theDownloadInfoPageKeepsLinksInItself() {
        DownloadInfoPageView download = new DownloadInfoPageView(app);
        click(download, "https://download.test/info");
        assertEquals("https://download.test/info", shadowOf(download).getLastLoadedUrl());
    }
}
