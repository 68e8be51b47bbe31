/*
 * Exercises VideoView's lifecycle against Robolectric's shadow MediaPlayer, recording every
 * callback in `heard`. The view creates its player only once it has both a surface and a path. It
 * plays through the proxy URL for the video. It releases the player when the surface is destroyed
 * or suspend() is called, and on resume() it opens a new one at the saved position. Each test
 * calls playAnything first, which makes the shadow player prepare for a 10000 ms clip.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.app.Application;

import com.veltatra.client.ads.internals.cache.ProxyCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();
    /**
     * One view per test instance, and the callback registered in the constructor below records
     * into `heard`.
     */
    private final VideoView videoView = new VideoView(app);

    public VideoViewTest() {
        videoView.setVideoPlayCallBack(new VideoView.VideoPlayCallback() {
            @Override
            public void onVideoPrepared() {
                heard.add("prepared");
            }

            @Override
            public void onVideoStart() {
                heard.add("start");
            }

            @Override
            public void onVideoCompletion() {
                heard.add("completion");
            }

            @Override
            public void onVideoError(int what, int extra) {
                heard.add("error " + what + "," + extra);
            }
        });
    }

    @Test
    public void playsTheProxyUrlOnceSurfaceAndStartAreThere() {
        TestAdListener.playAnything(10000);
        String url = "http://cdn.test/v/view-play.mp4";
        videoView.setVideoPath(url);
        videoView.start();
        // start() without a surface only records the wish to play, so no player exists yet.
        assertNull(videoView.mediaPlayer);

        TestAdListener.createSurface(videoView);
        String proxyUrl = ProxyCacheManager.getInstance(app).getProxyServer().getProxyUrl(url);
        // The data source is the proxy URL for the video, not the original URL.
        assertEquals(DataSource.toDataSource(proxyUrl), shadowOf(videoView.mediaPlayer).getDataSource());
        // The prepared and start callbacks arrive only when the main looper runs.
        idleMainLooper();
        assertEquals(Arrays.asList("prepared", "start"), heard);
        assertTrue(videoView.isPlaying());
        assertEquals(10000, videoView.getDuration());
    }

    @Test
    public void resumeAfterALostSurfaceReopensAtThePausedPosition() {
        TestAdListener.playAnything(10000);
        videoView.setVideoPath("http://cdn.test/v/view-resume.mp4");
        TestAdListener.createSurface(videoView);
        videoView.start();
        idleMainLooper();
        // Advancing the clock three seconds moves the shadow player's position to 3000 ms.
        idleMainLooper(3, TimeUnit.SECONDS);
        videoView.pause();
        // Destroying the surface releases the player, so the paused position must be kept
        // elsewhere for the resume below.
        videoView.surfaceCallback.surfaceDestroyed(videoView.surfaceView.getHolder());
        assertNull(videoView.mediaPlayer);

        TestAdListener.createSurface(videoView);
        videoView.resume();
        idleMainLooper();
        assertTrue(videoView.isPlaying());
        // The new player seeks to the position saved when the surface went away, 3000 ms.
        assertEquals(3000, videoView.getCurrentPosition());

        // Once reopened, a pause and resume keeps the working player.
        android.media.MediaPlayer reopened = videoView.mediaPlayer;
        videoView.pause();
        videoView.resume();
        // With a working player already in place, resume() reuses it instead of opening a new one.
        assertSame(reopened, videoView.mediaPlayer);
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void resumeAfterSuspendReopensThePlayer() {
        TestAdListener.playAnything(10000);
        videoView.setVideoPath("http://cdn.test/v/view-suspend.mp4");
        TestAdListener.createSurface(videoView);
        videoView.start();
        idleMainLooper();
        // suspend() releases the player but leaves the surface in place.
        videoView.suspend();
        assertNull(videoView.mediaPlayer);

        // The surface from before suspend() still exists, so resume() can reopen the player at
        // once.
        videoView.resume();
        idleMainLooper();
        assertTrue(videoView.isPlaying());
    }
}
