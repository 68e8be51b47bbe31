/*
 * Positions and the duration are in milliseconds: the player tests hear onStart 0, onStart 2000
 * after a resume, onClose 3000 and onCompletion 10000.
 */
package com.veltatra.client.ads.internals.adviews.video;

/**
 * Hears one video ad: its loading and caching from VideoAdLoader, its playback from MediaPlayer.
 * Every call comes on the main thread.
 */
public interface VideoAdListener {

    void onError(String message);

    void onVideoCached(boolean cached);

    void onStart(int position);

    void onClose(int position);

    void onCompletion(int duration);
}
