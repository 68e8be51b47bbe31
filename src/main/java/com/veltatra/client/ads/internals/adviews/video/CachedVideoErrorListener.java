/*
 * Handles a failed video-cache download for one ad. It logs the bean's video path and the error,
 * with an empty message when the error is null, and marks the bean as not cached. It then reports
 * the failure to the VideoAdLoader's ad listener, always on the main thread: directly when already
 * there, otherwise by posting to the loader's main handler.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Looper;

import com.veltatra.client.ads.internals.entity.AdBean;
import com.veltatra.client.ads.internals.utils.LogUtil;
import com.veltatra.client.net.ErrorResponseListener;
import com.veltatra.client.net.NetError;
import com.veltatra.client.net.WrappedRunnable;

class CachedVideoErrorListener implements ErrorResponseListener {

    final VideoAdLoader owner;
    final AdBean adBean;

    CachedVideoErrorListener(VideoAdLoader owner, AdBean adBean) {
        super();
        this.owner = owner;
        this.adBean = adBean;
    }

    @Override
    public void onErrorResponse(NetError error) {
        LogUtil.debug("cached video fail, video path=" + adBean.getVideoPath() + ", error=" + (error == null ? "" : error.getMessage()));
        adBean.setCached(false);
        // Thread ids tell whether this callback arrived off the main looper's thread; only then is
        // the listener work posted.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            owner.mainHandler.post(new WrappedRunnable(new Runnable() {
                @Override
                public void run() {
                    // adListener is read when the posted task runs, so a listener cleared in the
                    // meantime receives nothing.
                    if (owner.adListener != null) {
                        owner.adListener.onError("网络错误[缓存广告错误]");
                        owner.adListener.onVideoCached(false);
                    }
                }
            }));
        } else {
            if (owner.adListener != null) {
                owner.adListener.onError("网络错误[缓存广告错误]");
                owner.adListener.onVideoCached(false);
            }
        }
    }
}
