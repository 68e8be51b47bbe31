/*
 * Values are ARGB ints: the prompt card is slightly translucent with alpha 0xE6, while the other
 * colors are opaque.
 */
package com.veltatra.client.ads.internals.style;

/**
 * Light text on a dark card, dark text on an amber button, so both stay readable.
 */
public class Colors {

    public static final int promptBackgroundColor = 0xE6222222;
    public static final int promptTextColor = 0xFFFFFFFF;
    public static final int buttonBackgroundColor = 0xFFFFC107;
    public static final int buttonTextColor = 0xFF222222;
}
