/*
 * Maps a URL to a file name; ProxyCacheServer stores each URL's video under that name.
 */
package com.veltatra.client.ads.internals.cache.file;

public interface FileNameGenerator {

    String generate(String url);
}
