/*
 * Drives VideoAdLoader against a TestOrigin that serves the ad JSON at "/ad.json". Its
 * "video_path" points back at the same origin. Each test calls load() and waits on TestAdListener
 * for the asynchronous events. It then checks their exact order, whether the ad ended up cached,
 * and, once cached, that show() starts playback.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.app.Application;
import android.net.Uri;

import com.veltatra.client.ads.internals.cache.ProxyCacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TestOrigin origin = new TestOrigin();
    private final TestAdListener listener = new TestAdListener();
    /**
     * The loader's request URL is fixed here, so each test only decides what the origin holds
     * before calling load().
     */
    private final VideoAdLoader loader = new VideoAdLoader(app, origin.url("/ad.json"), listener);

    public VideoAdLoaderTest() throws Exception {
    }

    @After
    public void tearDown() {
        origin.stop();
    }

    private void serveAd(String videoPath) throws Exception {
        // The video URL is absolute and uses the origin's current port, so the loader fetches it
        // from this same server.
        origin.files.put("/ad.json", ("{\"video_path\": \"" + origin.url(videoPath) + "\"}").getBytes("UTF-8"));
    }

    @Test
    public void loadsCachesAndShowsTheAd() throws Exception {
        byte[] video = "a small video".getBytes("UTF-8");
        serveAd("/v/loader-ok.mp4");
        origin.files.put("/v/loader-ok.mp4", video);

        loader.load();
        // load() reports back on another thread, so the test blocks until the expected number of
        // events has arrived.
        listener.awaitEvents(1);
        assertEquals(Arrays.asList("onVideoCached true"), listener.events);
        assertTrue(loader.adBean.isCached());
        // Once the video is cached, the proxy URL carries the stored file's path, and that file
        // must hold exactly the served bytes.
        String stored = ProxyCacheManager.getInstance(app).getProxyServer().getProxyUrl(loader.adBean.getVideoPath());
        assertArrayEquals(video, Files.readAllBytes(new File(Uri.parse(stored).getPath()).toPath()));

        MediaPlayer player = new MediaPlayer(app);
        TestAdListener.playAnything(10000);
        loader.show(player);
        // The view is given its surface only after show(), and idling the main looper then
        // delivers the prepare and start callbacks.
        TestAdListener.createSurface(player.videoView);
        idleMainLooper();
        assertEquals(Arrays.asList("onVideoCached true", "onStart 0"), listener.events);
    }

    @Test
    public void aVideoThatFailsToCacheLeavesTheAdUncached() throws Exception {
        serveAd("/v/loader-missing.mp4");

        loader.load();
        listener.awaitEvents(2);
        // Only the JSON is served, so the video fetch gets a 404. The listener hears the
        // cache-failure error first and then onVideoCached false.
        assertEquals(Arrays.asList("onError 网络错误[缓存广告错误]", "onVideoCached false"), listener.events);
        assertFalse(loader.adBean.isCached());
    }

    @Test
    public void aFailedAdRequestTellsOnError() throws Exception {
        // Nothing is served at all, so the ad request itself fails and no caching event follows.
        loader.load();
        listener.awaitEvents(1);
        assertEquals(Arrays.asList("onError 网络错误[请求广告错误]"), listener.events);
    }
}
