package com.veltatra.client.ads.internals.adviews.video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UrlFileNameGeneratorTest {

    @Test
    public void namesTheFileAfterTheLastPathSegment() {
        UrlFileNameGenerator generator = new UrlFileNameGenerator();
        assertEquals("ad.mp4", generator.generate("http://cdn.test/v/ad.mp4"));
        assertEquals("ad.mp4", generator.generate("http://cdn.test/v/ad.mp4?sign=1&t=2"));
        assertEquals("v", generator.generate("http://cdn.test/v/"));
    }
}
