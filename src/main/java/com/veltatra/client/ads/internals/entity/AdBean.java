/*
 * Holds one ad's video path and whether its video is stored; cached is volatile because the
 * caching thread sets it while other threads may read it.
 */
package com.veltatra.client.ads.internals.entity;

public class AdBean {

    private final String videoPath;
    private volatile boolean cached;

    public AdBean(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
