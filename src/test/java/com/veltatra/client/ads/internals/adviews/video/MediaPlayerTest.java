/*
 * Runs MediaPlayer against Robolectric's shadow media player, with TestAdListener recording the
 * listener calls and the main looper's clock advanced by hand. Each test fixes a duration, starts
 * play, creates the surface and idles, then checks the countdown text, the close button's
 * visibility and the events heard.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    private final MediaPlayer player = new MediaPlayer(RuntimeEnvironment.getApplication());
    private final TestAdListener listener = new TestAdListener();
    // The VideoView, the countdown and the close button, in that order.
    private final TextView countdown = (TextView) player.getChildAt(1);
    private final View closeButton = player.getChildAt(2);

    private void playVideoOf(int durationMs, String name) {
        // Set first, so every source played here reports durationMs.
        TestAdListener.playAnything(durationMs);
        player.playerListener = listener;
        player.play("http://cdn.test/v/" + name);
        // Robolectric makes no surface on its own, so it is created by hand before idling.
        TestAdListener.createSurface(player.videoView);
        idleMainLooper();
    }

    @Test
    public void playsCountsDownShowsCloseAfterFiveSecondsAndCompletes() {
        playVideoOf(10000, "player-run.mp4");
        assertEquals(Arrays.asList("onStart 0"), listener.events);
        // (10000 - 0) / 1000: the countdown reads 10 straight after start.
        assertEquals("10", countdown.getText().toString());
        assertEquals(View.GONE, closeButton.getVisibility());

        idleMainLooper(5, TimeUnit.SECONDS);
        // After 5 s it reads (10000 - 5000) / 1000 = 5 and the close button is still hidden; one
        // more second shows it.
        assertEquals("5", countdown.getText().toString());
        assertEquals(View.GONE, closeButton.getVisibility());
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, closeButton.getVisibility());

        idleMainLooper(4, TimeUnit.SECONDS);
        // Completion reports the full 10000 ms duration.
        assertEquals(Arrays.asList("onStart 0", "onCompletion 10000"), listener.events);
    }

    @Test
    public void aShortVideoShowsCloseAfterSevenSecondsOfTicks() {
        playVideoOf(3000, "player-short.mp4");
        idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("onStart 0", "onCompletion 3000"), listener.events);
        // The video ends at 3 s, but close stays hidden until 8 s have passed.
        assertEquals(View.GONE, closeButton.getVisibility());
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
    }

    @Test
    public void pauseHoldsTicksAndVideoResumePlaysOnCloseTellsThePosition() {
        playVideoOf(10000, "player-pause.mp4");
        idleMainLooper(2, TimeUnit.SECONDS);
        player.pause();
        idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(player.videoView.isPlaying());
        // Ticks stop while paused: 2 s played, then 3 s paused, so (10000 - 2000) / 1000 = 8.
        assertEquals("8", countdown.getText().toString());

        player.resume();
        idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(player.videoView.isPlaying());
        assertEquals("7", countdown.getText().toString());

        closeButton.performClick();
        idleMainLooper();
        // Resume reports onStart with the 2000 ms position; close reports 3000, the 2 s before the
        // pause plus 1 s after.
        assertEquals(Arrays.asList("onStart 0", "onStart 2000", "onClose 3000"), listener.events);
        assertFalse(player.videoView.isPlaying());
    }

    @Test
    public void aPlayerErrorTellsOnErrorAndShowsClose() {
        player.playerListener = listener;
        player.play("http://cdn.test/v/player-refused.mp4");
        TestAdListener.createSurface(player.videoView);
        idleMainLooper();
        // No media info is set for this source; the failure arrives as 播放错误[1,0] and shows the
        // close button.
        assertEquals(Arrays.asList("onError 播放错误[1,0]"), listener.events);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
    }
}
