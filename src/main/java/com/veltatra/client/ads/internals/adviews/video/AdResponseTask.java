package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.ads.internals.entity.AdBean;

/**
 * Defers owner._lambda$onResponse$8(adBean) until run() is called, on whatever thread runs it.
 */
final class AdResponseTask implements Runnable {

    private final AdBean adBean;
    private final AdResponseListener owner;

    private AdResponseTask(AdResponseListener owner, AdBean adBean) {
        this.owner = owner;
        this.adBean = adBean;
    }

    private static Runnable create(AdResponseListener iowner, AdBean iadBean) {
        return new AdResponseTask(iowner, iadBean);
    }

    public static Runnable of(AdResponseListener iowner, AdBean iadBean) {
        return create(iowner, iadBean);
    }

    @Override
    public void run() {
        owner._lambda$onResponse$8(adBean);
    }
}
