/*
 * Receives a cache file, the url it holds and the percent of it now available.
 */
package com.veltatra.client.ads.internals.cache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
