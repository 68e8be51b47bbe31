/*
 * Returns a fresh view id: from the platform on API 17 and up, otherwise from a shared counter.
 */
package com.veltatra.client.ads.internals.utils;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * Ids handed out below API 17. Ids from 0x01000000 up belong to aapt's resources, so they stay
     * below it.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        while (true) {
            int result = nextViewId.get();
            // Wraps before the aapt range, so 0x00FFFFFF is followed by 1. compareAndSet retries
            // on a race, so two threads never get the same id.
            int next = result + 1 > 0x00FFFFFF ? 1 : result + 1;
            if (nextViewId.compareAndSet(result, next)) {
                return result;
            }
        }
    }
}
