/*
 * Records every listener call as text, such as "onStart 2000", in arrival order, so tests compare
 * against a plain list. Its static helpers stand in for the device: playAnything makes every
 * source playable with one duration, and createSurface fires the surface callbacks VideoView
 * registered.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Records what an ad's listener hears; also plays the device's part in playback.
 */
final class TestAdListener implements VideoAdListener {

    /**
     * Synchronized, since awaitEvents reads the size while events may be added from another
     * thread.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Idles the main looper until count events are heard, for at most 10 s. */
    void awaitEvents(int count) throws InterruptedException {
        // 1000 rounds of 10 ms; it returns quietly when time runs out, so the caller must still
        // check the count.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Every data source plays, for durationMs. */
    static void playAnything(final int durationMs) {
        // Answers for every data source with the same duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            }
        });
    }

    /** Creates the surface, as the device does once the view is on screen. */
    static void createSurface(VideoView videoView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoView.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public void onError(String message) {
        events.add("onError " + message);
    }

    @Override
    public void onVideoCached(boolean cached) {
        events.add("onVideoCached " + cached);
    }

    @Override
    public void onStart(int position) {
        events.add("onStart " + position);
    }

    @Override
    public void onClose(int position) {
        events.add("onClose " + position);
    }

    @Override
    public void onCompletion(int duration) {
        events.add("onCompletion " + duration);
    }
}
