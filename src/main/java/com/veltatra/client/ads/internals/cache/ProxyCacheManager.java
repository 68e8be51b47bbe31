/*
 * Lazily builds one ProxyCacheServer storing under the app cache dir's video-cache folder, with
 * names from UrlFileNameGenerator; every getInstance caller shares it, so its port and stored
 * files are shared too.
 */
package com.veltatra.client.ads.internals.cache;

import android.content.Context;

import com.veltatra.client.ads.internals.adviews.video.UrlFileNameGenerator;

import java.io.File;

/**
 * One proxy cache server for the app, storing videos under its cache dir.
 */
public class ProxyCacheManager {

    private static ProxyCacheManager instance;

    private final ProxyCacheServer proxyServer;

    private ProxyCacheManager(Context context) {
        proxyServer = new ProxyCacheServer(new File(context.getCacheDir(), "video-cache"), new UrlFileNameGenerator());
    }

    /**
     * Synchronized, so concurrent first calls never start two servers; the application context
     * avoids holding an Activity.
     */
    public static synchronized ProxyCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProxyCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public ProxyCacheServer getProxyServer() {
        return proxyServer;
    }
}
