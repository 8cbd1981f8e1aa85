// Stand-in for the MAX SDK (not the real SDK): one rewarded ad per ad unit, served by MaxAdServer.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdUnit;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxAdUnit {
    private MaxRewardedAdListener listener;
    private boolean ready = false;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        MaxAdUnit unit = find(adUnitId);
        return unit instanceof MaxRewardedAd ? (MaxRewardedAd) unit : new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        setExtra(key, value);
    }

    public void loadAd() {
        request();
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        final MaxAd shown = ad;
        // All four callbacks run in one main-thread task, one after another. In the SDK, the
        // reward and the hide wait until the user watches and closes the ad.
        post(() -> {
            if (!display()) {
                listener.onAdDisplayFailed(shown, new MaxError(-23, "Display failed"));
                return;
            }
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            listener.onUserRewarded(shown, new MaxReward() {
            });
            listener.onAdHidden(shown);
        });
    }

    @Override
    protected void loaded(MaxAd ad) {
        ready = true;
        listener.onAdLoaded(ad);
    }

    @Override
    protected void failed(MaxError error) {
        listener.onAdLoadFailed(adUnitId, error);
    }

    @Override
    protected void clicked() {
        listener.onAdClicked(ad);
    }

    @Override
    protected void expired() {
        ready = false;
    }
}
