/*
 * Wraps one AppLovin MAX rewarded ad unit behind the RewardedAd interface, passing MAX load,
 * display, click, hide and reward callbacks to one RewardedAdListener and logging each event.
 * Loading waits on two init flags in MaxMediationAdParser; until both are set, load() only marks a
 * deferred load, which loadPending() starts later. A failed load schedules a retry on a Handler,
 * with the delay doubling per failure up to 64 seconds. Hiding an ad or failing to display it
 * reloads at once, and isLoaded() and onNetworkBecomeAvailable() can cut a scheduled retry short.
 * Paid revenue goes to Adjust, the Firebase and FB reporters, the revenue predictor and the
 * listener.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.common.AdRevenuePredictor;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;

import java.util.concurrent.TimeUnit;

public class MaxRewardedAdImpl extends RewardedAd implements AdWithExtraParams {
    private String adId;
    /**
     * Set when load() runs before both init flags are ready; loadPending() clears it and starts
     * the load. While it is set, isLoaded() does not start a load of its own.
     */
    private boolean pendingLoad = false;
    /**
     * Once load() or loadPending() has started loading, this stops load() from starting a second
     * one.
     */
    private boolean loadStarted = false;
    /**
     * Consecutive load failures. It sets the backoff exponent and is reset by a successful load or
     * a network change.
     */
    private int retryCount;
    private MaxRewardedAd rewardedAd;
    private MaxRewardedAdListener maxListener;
    /**
     * Per-thousand value of the currently loaded ad. reloadAd() sets it to 0, and it stays 0 until
     * onAdLoaded sets it.
     */
    private double revenue;
    /**
     * True from reloadAd() until MAX reports load success or failure.
     */
    private boolean loading = false;
    /**
     * Time of the last load result, success or failure. It is 0 before the first result, and
     * isLoaded() then skips its timeout check.
     */
    private long lastLoadTime = 0;
    protected RewardedAdListener listener;
    /**
     * Both are non-null only while a retry is scheduled. isLoaded() and onNetworkBecomeAvailable()
     * test them to decide whether a retry can be cancelled and run early.
     */
    private Handler retryHandler;
    private Runnable retryRunnable;

    public MaxRewardedAdImpl(Activity activity, String adId) {
        this.adId = adId;
        rewardedAd = MaxRewardedAd.getInstance(adId);
        maxListener = new MaxRewardedAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Revenue is scaled by 1000 to a per-thousand value, e.g. 0.002 becomes 2.0.
                revenue = ad.getRevenue() * 1000;
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                // A success ends the failure streak, so the next failure waits 2 seconds again.
                retryCount = 0;
                if (listener != null) {
                    listener.onSuccess(MaxRewardedAdImpl.this);
                }
                CULogUtil.LogRewardAdSuccess(getID(), level);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                CULogUtil.LogRewardAdFailed(getID(), level, error.getCode(), error.getMessage());
                // The count goes up before the delay is computed. The first failure waits 2^1 = 2
                // s, and from the sixth failure on min(6, retryCount) holds the exponent at 6, so
                // each wait stays 64 s.
                retryCount++;
                // Retry delay will grow exponential; 2, 4, 8, 16, 32, 64... as a multiple of 1 second
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // The no-argument Handler posts to the Looper of the thread that delivers this
                // callback.
                retryHandler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable clears its own references, so once it has fired isLoaded()
                        // no longer sees a scheduled retry.
                        retryRunnable = null;
                        reloadAd();
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryRunnable, delayMillis);
                // Recording the failure time here feeds the two-minute check in isLoaded().
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onFailure(MaxRewardedAdImpl.this);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display starts the next load at once and is reported to the listener as
                // a dismiss.
                reloadAd();
                CULogUtil.LogRewardAdImpFailed(getID(), level, AdManager.rewardPlace);
                if (listener != null) {
                    listener.onDismiss(MaxRewardedAdImpl.this);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onShow(MaxRewardedAdImpl.this, "max", getID());
                }
                CULogUtil.d(String.format("Interad %d show", MaxRewardedAdImpl.this.hashCode()));
                CULogUtil.LogRewardAdImpressions(getID(), level, AdManager.rewardPlace);
                // Time from the last load result to this display, logged as show latency.
                long timeElapsed = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdShowTimeElapse(getID(), level, null, timeElapsed);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onClick(MaxRewardedAdImpl.this);
                }
                CULogUtil.LogRewardAdClick(getID(), level, AdManager.rewardPlace);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The shown ad is used up, so the next one is requested as soon as this one
                // closes.
                reloadAd();
                if (listener != null) {
                    listener.onDismiss(MaxRewardedAdImpl.this);
                }

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (listener != null) {
                    listener.onFinishWithReward(MaxRewardedAdImpl.this);
                }
            }
        };
        rewardedAd.setListener(maxListener);
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {

                if (AdManager.isAdjustEnabled()) {
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adRevenue.setRevenue(ad.getRevenue(), "USD");
                    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adRevenue.setAdRevenuePlacement(ad.getPlacement());

                    Adjust.trackAdRevenue(adRevenue);
                }
                AdRevReporter firebaseReporter = AdManager.getFirebaseReporter();
                if(firebaseReporter != null) {
                    firebaseReporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
                AdRevReporter fbReporter = AdManager.getFBReporter();
                if(fbReporter != null) {
                    fbReporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
                CULogUtil.LogRevenuePaid(ad.getFormat().getLabel(), "Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getRevenue());
                // The predictor gets millionths of the USD amount, e.g. 0.0015 becomes 1500.
                AdRevenuePredictor.reportAdRevenue(getID(), (long) (ad.getRevenue() * 1e6));

                if (listener != null) {
                    listener.onAdRevenuePaid(MaxRewardedAdImpl.this, ad.getRevenue(), "Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getPlacement(), ad.getFormat().getLabel());
                }
            }
        });
    }

    @Override
    public String getID() {
        return adId;
    }

    @Override
    public ADProvider getProvider() {
        return ADProvider.ADP_MAX;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public boolean isLoaded() {
        // Besides answering, this keeps loading going. When the ad is not ready and no load is in
        // flight, scheduled or deferred, it starts one.
        boolean result = rewardedAd.isReady();

        if (!result) {
            if (loading == false && retryHandler == null && !pendingLoad) {
                reloadAd();
                CULogUtil.LogManuallyRetry(getID(), level, "isLoaded");
            } else if (lastLoadTime != 0) {
                long timeElapse = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded", timeElapse);
                long timeElapseInSeconds = timeElapse / 1000;
                if (timeElapseInSeconds > 2 * 60) {
                    if (retryHandler != null && retryRunnable != null) {
                        retryHandler.removeCallbacks(retryRunnable);
                        retryHandler = null;
                        retryRunnable = null;
                        reloadAd();
                        CULogUtil.LogManuallyRetry(getID(), level, "LoadTimeout");
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void load(RewardedAdListener listener) {
        this.listener = listener;
        // Loading waits until both init flags are set. Until then it is deferred to loadPending().
        // Only the first call that passes, or loadPending() for a deferred one, starts a load;
        // later calls only replace the listener.
        if (MaxMediationAdParser.ApplovinFinishInited && MaxMediationAdParser.APSRewardFinishLoad) {
            if(loadStarted == false) {
                loadStarted = true;
                reloadAd();
            }
        } else {
            pendingLoad = true;
        }
    }

    @Override
    public void onNetworkBecomeAvailable() {
        // A retry waiting on the Handler is cancelled and run now with the backoff reset. If
        // nothing is scheduled, nothing happens.
        if (rewardedAd.isReady()) {
            return;
        }
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
            retryCount = 0;
            reloadAd();
            CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
        }
    }

    @Override
    public boolean show() {
        // Does not load when the ad is not ready; isLoaded() is the call that restarts loading.
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void loadPending() {
        // Marks the load as started, so a later load() call does not start a second one.
        if (pendingLoad) {
            pendingLoad = false;
            loadStarted = true;
            reloadAd();
        }
    }

    @Override
    public boolean isLoaded(ADProvider excludeProvider) {
        // A caller that excludes ADP_MAX gets false without a readiness check or any reload.
        if(excludeProvider == getProvider()) {
            return false;
        }
        return isLoaded();
    }

    @Override
    public boolean show(ADProvider excludeProvider) {
        // Excluding ADP_MAX returns false without trying to show.
        if(excludeProvider == getProvider()) {
            return false;
        }
        return show();
    }

    /**
     * Every load goes through here. It marks the load as in flight and resets revenue to 0 until
     * onAdLoaded sets it.
     */
    private void reloadAd() {
        loading = true;
        revenue = 0;
        rewardedAd.loadAd();
        CULogUtil.LogRewardAdRequest(getID(), level);
        CULogUtil.d(String.format("reload reward ad, decs: %s", getDescription()));
    }


    @Override
    public void setExtraParameter(String key, Object value) {
        // Stored on the MAX rewarded ad object for this ad unit.
        rewardedAd.setLocalExtraParameter(key, value);
    }

    @Override
    public String getDescription() {
        return "max";
    }
}
