/*
 * Checks that ProxyCacheServer passes the origin's bytes through to the client and stores a copy
 * as it does. After that, getProxyUrl hands out the stored file's location and the proxy serves
 * the bytes from disk. A failed origin request must give the client an error status and store
 * nothing.
 */
package com.veltatra.client.ads.internals.cache;

import android.net.Uri;

import com.veltatra.client.ads.internals.adviews.video.TestOrigin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProxyCacheServerTest {

    private final TestOrigin origin = new TestOrigin();
    /**
     * The proxy comes from the app-wide ProxyCacheManager, so it is the same instance
     * VideoViewTest and VideoAdLoaderTest use.
     */
    private final ProxyCacheServer proxy = ProxyCacheManager.getInstance(RuntimeEnvironment.getApplication()).getProxyServer();

    public ProxyCacheServerTest() throws Exception {
    }

    @After
    public void tearDown() {
        origin.stop();
    }

    private static HttpURLConnection get(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Test
    public void passesTheOriginOnStoresItThenServesTheStoredFile() throws Exception {
        byte[] video = new byte[100000];
        // A fixed seed gives the same 100000 bytes on every run.
        new Random(7).nextBytes(video);
        origin.files.put("/v/proxy-ok.mp4", video);
        // The query is part of the URL passed to the proxy, but the origin ignores it when looking
        // up the file.
        String url = origin.url("/v/proxy-ok.mp4?token=1");

        String proxyUrl = proxy.getProxyUrl(url);
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        assertArrayEquals(video, get(proxyUrl).getInputStream().readAllBytes());

        // After one full read, a second getProxyUrl call for the same URL returns a location whose
        // path is the stored file.
        File stored = new File(Uri.parse(proxy.getProxyUrl(url)).getPath());
        // The stored name comes from the last path segment, with the query dropped.
        assertTrue(stored.getName(), stored.getName().endsWith("_proxy-ok.mp4"));
        assertArrayEquals(video, Files.readAllBytes(stored.toPath()));
        // Without the origin, the proxy URL is served from the stored file.
        origin.files.clear();
        assertArrayEquals(video, get(proxyUrl).getInputStream().readAllBytes());
    }

    @Test
    public void anOriginFailureGivesAnErrorStatusAndStoresNothing() throws Exception {
        String url = origin.url("/v/proxy-missing.mp4");
        // Nothing is put in `files`, so the origin answers 404.
        String proxyUrl = proxy.getProxyUrl(url);

        // The proxy reports the origin's failure to the client as 502.
        assertEquals(502, get(proxyUrl).getResponseCode());
        // An unchanged proxy URL shows that no stored file was recorded for this URL.
        assertEquals(proxyUrl, proxy.getProxyUrl(url));
    }
}
