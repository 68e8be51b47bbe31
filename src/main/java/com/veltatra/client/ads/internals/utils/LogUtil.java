/*
 * Logs under the tag VideoAd; String.valueOf turns a null message into the text null.
 */
package com.veltatra.client.ads.internals.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "VideoAd";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
