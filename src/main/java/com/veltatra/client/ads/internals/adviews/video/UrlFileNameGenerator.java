package com.veltatra.client.ads.internals.adviews.video;

import android.net.Uri;

import com.veltatra.client.ads.internals.cache.file.FileNameGenerator;

import java.util.UUID;

public class UrlFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getEncodedPath();
        // The last path segment ends the file name, for example /v/ad.mp4 gives ad.mp4. A trailing
        // slash yields the segment before it, a root-only path none.
        String[] segments = fileName.split("/");
        fileName = segments.length == 0 ? "" : segments[segments.length - 1];
        // The whole URL's name UUID leads it, so URLs that share a last segment get their own files.
        return UUID.nameUUIDFromBytes(url.getBytes()) + "_" + fileName;
    }

}
