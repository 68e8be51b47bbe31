/*
 * Catches Throwable, Errors included, so a task failing on a worker thread or the main looper
 * leaves only a log line.
 */
package com.veltatra.client.net;

import com.veltatra.client.ads.internals.utils.LogUtil;

/**
 * Runs the wrapped task. What it throws is logged, so it never reaches the thread that runs it.
 */
public class WrappedRunnable implements Runnable {

    private final Runnable runnable;

    public WrappedRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable e) {
            LogUtil.w("task failed: " + e);
        }
    }
}
