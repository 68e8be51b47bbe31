package com.veltatra.client.ads.internals.adviews.video;

import android.net.Uri;

import com.veltatra.client.ads.internals.cache.file.FileNameGenerator;

public class UrlFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getEncodedPath();
        // The last path segment becomes the file name, for example /v/ad.mp4 gives ad.mp4. The
        // query is not part of the name. A trailing slash yields the segment before it.
        fileName = fileName.split("/")[fileName.split("/").length - 1];
        return fileName;
    }

}
