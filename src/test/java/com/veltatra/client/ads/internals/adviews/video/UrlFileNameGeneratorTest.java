/*
 * Checks the end of the names the generator makes from URLs: an underscore followed by the last
 * non-empty path segment, or nothing after the underscore when the path is just the root.
 */
package com.veltatra.client.ads.internals.adviews.video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlFileNameGeneratorTest {

    @Test
    public void namesTheFileAfterTheLastPathSegment() {
        UrlFileNameGenerator generator = new UrlFileNameGenerator();
        assertTrue(generator.generate("http://cdn.test/v/ad.mp4").endsWith("_ad.mp4"));
        // A trailing slash gives no segment of its own, so the "v" before it is used.
        assertTrue(generator.generate("http://cdn.test/v/").endsWith("_v"));
        // A path that is only the root slash has no segment to take.
        assertTrue(generator.generate("http://cdn.test/?id=1").endsWith("_"));
    }
}
