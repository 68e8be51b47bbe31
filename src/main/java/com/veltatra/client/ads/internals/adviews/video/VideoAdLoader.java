/*
 * Drives one ad through three steps: load fetches and parses the ad on its own thread, the parsed
 * AdBean is cached by pulling the whole video through the proxy on a second thread, and show hands
 * the video path and the listener to a MediaPlayer. Worker threads never call the listener
 * directly; every report is posted to mainHandler. adBean stays null until the parse reaches
 * onAdParsed, so show must wait for it.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veltatra.client.ads.internals.cache.ProxyCacheManager;
import com.veltatra.client.ads.internals.cache.ProxyCacheServer;
import com.veltatra.client.ads.internals.entity.AdBean;
import com.veltatra.client.ads.internals.utils.LogUtil;
import com.veltatra.client.net.NetError;
import com.veltatra.client.net.WrappedRunnable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Loads one video ad from the ad server at adUrl, caches its video through the local proxy and
 * shows it in a MediaPlayer. The listener hears everything on the main thread.
 */
public class VideoAdLoader {

    final Context context;
    final String adUrl;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    VideoAdListener adListener;
    AdBean adBean;

    public VideoAdLoader(Context context, String adUrl, VideoAdListener adListener) {
        // The application context, so a loader kept past its Activity does not hold that Activity.
        this.context = context.getApplicationContext();
        this.adUrl = adUrl;
        this.adListener = adListener;
    }

    /**
     * Asks the ad server off the main thread. A failed request or answer tells onError.
     */
    public void load() {
        final AdResponseListener responseListener = new AdResponseListener(this);
        new Thread(new WrappedRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole answer is read into memory and decoded as UTF-8; network, parse
                    // and missing-key failures all land in the catch below.
                    responseListener.onResponse(new String(read(adUrl), "UTF-8"));
                } catch (Exception e) {
                    LogUtil.w("ad request failed, url=" + adUrl + ", error=" + e);
                    mainHandler.post(new WrappedRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                adListener.onError("网络错误[请求广告错误]");
                            }
                        }
                    }));
                }
            }
        })).start();
    }

    /**
     * Reads the video through the proxy off the main thread, which stores it.
     */
    void cacheVideo(final AdBean adBean) {
        // Worked out before the thread starts: a stored video gives a file URI, so the read below
        // only reads the file; otherwise the proxy URL makes the proxy download and store it.
        final String proxyUrl = ProxyCacheManager.getInstance(context).getProxyServer().getProxyUrl(adBean.getVideoPath());
        new Thread(new WrappedRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bytes are discarded; reading to the end is what matters, since the proxy
                    // sends the last piece only after the file is stored.
                    read(proxyUrl);
                } catch (IOException e) {
                    // Only IOException lands here, and setCached is skipped; anything else is
                    // logged by WrappedRunnable.
                    new CachedVideoErrorListener(VideoAdLoader.this, adBean).onErrorResponse(new NetError(e.getMessage()));
                    return;
                }
                adBean.setCached(true);
                mainHandler.post(new WrappedRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onVideoCached(true);
                        }
                    }
                }));
            }
        })).start();
    }

    /**
     * Plays the loaded ad's video in player, whose events go to this loader's listener.
     */
    public void show(MediaPlayer player) {
        player.playerListener = adListener;
        // Plays the original video path, not the proxy URL or the stored file; adBean must already
        // be set.
        player.play(adBean.getVideoPath());
    }

    static byte[] read(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProxyCacheServer.copy(new URL(url).openStream(), out);
        return out.toByteArray();
    }
}
