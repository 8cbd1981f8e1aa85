/*
 * Adapts a MAX rewarded ad to PamRewardedAd and forwards each display, reward, hide, click,
 * failure and revenue callback to the PamRewardedAdImpl parent given through setParent. The
 * MaxRewardedAd is obtained in the first load, which also attaches the listeners and applies any
 * extra parameter stored earlier. The request waits until both ApplovinFinishInited and
 * APSRewardFinishLoad are set; otherwise it is marked pending for retryPendingLoad. No retry is
 * scheduled here on failure; the parent is only told.
 */
package com.utility.ad.applovin;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.rewarded.PamRewardedAd;
import com.utility.ad.rewarded.PamRewardedAdImpl;
import com.utility.ad.rewarded.RewardedAdListener;

public class ApplovinRewardedAd extends PamRewardedAd implements MaxAdRevenueListener, AdWithExtraParams {
    private PamRewardedAdImpl parent;
    private String adUnitId;
    private MaxRewardedAd rewardedAd;
    private MaxRewardedAdListener rewardedAdListener;
    private boolean loadPending = false;
    /**
     * Set when a load succeeds, so the display callback can log how long the ad waited before
     * being shown.
     */
    private long lastLoadTime = 0;
    /**
     * Only one extra key and value are kept; each setExtraParameter call replaces the previous
     * pair.
     */
    private String extraKey = null;
    private Object extraValue;

    /**
     * The callbacks dereference parent, so setParent must come before any load, which load
     * enforces.
     */
    ApplovinRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        rewardedAdListener = new MaxRewardedAdListener() {
            @Override
            public void onAdDisplayed(MaxAd ad) {
                parent.onShow(ApplovinRewardedAd.this, "max", getID());
                CULogUtil.d(String.format("Rewardad %d show", ApplovinRewardedAd.this.hashCode()));
                CULogUtil.LogRewardAdImpressions(getID(), level, AdManager.rewardPlace);
                long elapsedTime = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdShowTimeElapse(getID(), level, null, elapsedTime);
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                parent.onFinishWithReward(ApplovinRewardedAd.this);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                parent.onDismiss(ApplovinRewardedAd.this);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                parent.onClick(ApplovinRewardedAd.this);
                CULogUtil.LogRewardAdClick(getID(), level, AdManager.rewardPlace);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                CULogUtil.LogRewardAdFailed(getID(), level, error.getCode(), error.getMessage());
                parent.onFailure(ApplovinRewardedAd.this);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                CULogUtil.LogRewardAdImpFailed(getID(), level, AdManager.rewardPlace);
                // A display failure is reported to the parent as a dismiss.
                parent.onDismiss(ApplovinRewardedAd.this);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                parent.onSuccess(ApplovinRewardedAd.this);
                CULogUtil.LogRewardAdSuccess(getID(), level);
                lastLoadTime = System.currentTimeMillis();
            }
        };
    }

    @Override
    public String getDescription() {
        return "max";
    }

    @Override
    public String getID() {
        return adUnitId;
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_MAX;
    }

    @Override
    public boolean isLoaded() {
        if(rewardedAd == null) {
            return false;
        }
        // False until the first load has created the MAX ad.
        return rewardedAd.isReady();
    }

    @Override
    public void load(RewardedAdListener listener) {
        if(parent == null) {
            throw new RuntimeException("con't load pam ad before set pam parent");
        }

        if (rewardedAd == null) {
            // Created once and reused by later loads; the stored extra parameter is applied here
            // because setExtraParameter could not apply it earlier.
            rewardedAd = MaxRewardedAd.getInstance(adUnitId);
            rewardedAd.setListener(rewardedAdListener);
            rewardedAd.setRevenueListener(this);
            if(extraKey != null) {
                rewardedAd.setLocalExtraParameter(extraKey, extraValue);
            }
        }

        // Both flags must be set before a request goes out; otherwise retryPendingLoad issues the
        // deferred one.
        if(!MaxMediationAdParser.ApplovinFinishInited
                || !MaxMediationAdParser.APSRewardFinishLoad) {
            loadPending = true;
            return;
        }

        requestAd();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Passes the unscaled per-impression revenue with "MAX" as the source.
        parent.onAdRevenuePaid(this, ad.getRevenue(), "MAX", ad.getNetworkName(), ad.getAdUnitId(), ad.getPlacement(), ad.getFormat().getLabel());
    }

    @Override
    public void onNetworkBecomeAvailable() {

    }

    @Override
    public void setParent(PamRewardedAdImpl parent) {
        this.parent = parent;
    }

    @Override
    public boolean show() {
        if (isLoaded()) {
            rewardedAd.showAd();
            return true;
        }

        return false;
    }

    @Override
    public void retryPendingLoad() {
        if (loadPending) {
            loadPending = false;
            requestAd();
        }
    }

    private void requestAd(){
        rewardedAd.loadAd();
        CULogUtil.LogRewardAdRequest(getID(), level);
        CULogUtil.d(String.format("reload reward ad, decs: %s", getDescription()));
    }

    @Override
    public boolean show(AbstractAd.ADProvider provider) {
        // The given provider is treated as one to skip: show(ADP_MAX) returns false, and any other
        // value falls through to show().
        if(provider == getProvider())
            return false;
        return show();
    }

    @Override
    public boolean isLoaded(AbstractAd.ADProvider provider) {
        if(provider == getProvider())
            return false;
        return isLoaded();
    }

    @Override
    public void setExtraParameter(String key, Object value) {
        extraKey = key;
        extraValue = value;
        // If the ad already exists, the parameter takes effect now; otherwise load applies it when
        // it creates the ad.
        if(rewardedAd != null) {
            rewardedAd.setLocalExtraParameter(key, value);
        }
    }
}
