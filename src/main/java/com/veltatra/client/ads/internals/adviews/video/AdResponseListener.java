/*
 * Bridges the ad request and the loader: onResponse parses the answer on the request thread and
 * posts the AdBean to the loader's main handler, and onAdParsed stores it on the loader and starts
 * caching.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.ads.internals.entity.AdBean;

import org.json.JSONException;
import org.json.JSONObject;

class AdResponseListener {

    final VideoAdLoader owner;

    AdResponseListener(VideoAdLoader owner) {
        this.owner = owner;
    }

    /**
     * Parses the ad server's answer, {"video_path": ...}, and hands the ad to the main thread.
     */
    void onResponse(String response) throws JSONException {
        // A malformed answer, or one without video_path, throws JSONException, which load's catch
        // turns into onError.
        AdBean adBean = new AdBean(new JSONObject(response).getString("video_path"));
        owner.mainHandler.post(AdResponseTask.of(this, adBean));
    }

    void onAdParsed(AdBean adBean) {
        owner.adBean = adBean;
        owner.cacheVideo(adBean);
    }
}
