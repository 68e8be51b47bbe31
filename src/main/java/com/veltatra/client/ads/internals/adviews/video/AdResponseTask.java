/*
 * Packages an AdBean and its AdResponseListener into a Runnable whose run() delivers the bean
 * through onAdParsed. The static of() method is the only public way to build one; it forwards to
 * the private create() and constructor, which just bind both references.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.ads.internals.entity.AdBean;

/**
 * Defers owner.onAdParsed(adBean) until run() is called, on whatever thread runs it.
 */
final class AdResponseTask implements Runnable {

    private final AdBean adBean;
    private final AdResponseListener owner;

    private AdResponseTask(AdResponseListener owner, AdBean adBean) {
        this.owner = owner;
        this.adBean = adBean;
    }

    private static Runnable create(AdResponseListener owner, AdBean adBean) {
        return new AdResponseTask(owner, adBean);
    }

    public static Runnable of(AdResponseListener owner, AdBean adBean) {
        return create(owner, adBean);
    }

    @Override
    public void run() {
        owner.onAdParsed(adBean);
    }
}
