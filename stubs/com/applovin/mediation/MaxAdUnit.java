// Stand-in, not part of the MAX SDK: what MaxRewardedAd and MaxNativeAdLoader share, one ad unit's
// requests to MaxAdServer and the ad it holds.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

public abstract class MaxAdUnit {
    protected final String adUnitId;
    protected MaxAdRevenueListener revenueListener;
    protected MaxAd ad;

    protected MaxAdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
        MaxAdServer.units.put(adUnitId, this);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Asks the service for an ad; the answer comes on the main thread. */
    protected void request() {
        post(() -> {
            MaxAd served = MaxAdServer.serve(adUnitId);
            if (served == null) {
                failed(new MaxError(204, "No Fill"));
            } else {
                ad = served;
                loaded(served);
            }
        });
    }

    /** Shows the held ad: false when its display fails. */
    protected boolean display() {
        return !MaxAdServer.takeDisplayFailure(adUnitId);
    }

    protected void setExtra(String key, Object value) {
        MaxAdServer.getExtraParameters(adUnitId).put(key, value);
    }

    /** Every callback comes on the main thread, as the real SDK's do. */
    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected static MaxAdUnit find(String adUnitId) {
        return MaxAdServer.units.get(adUnitId);
    }

    protected void unregister() {
        MaxAdServer.units.remove(adUnitId, this);
    }

    void paid() {
        if (revenueListener != null && ad != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    protected abstract void loaded(MaxAd ad);

    protected abstract void failed(MaxError error);

    protected abstract void clicked();

    protected abstract void expired();
}
