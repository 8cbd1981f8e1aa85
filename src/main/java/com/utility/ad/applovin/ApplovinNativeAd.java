/*
 * Wraps an AppLovin MAX native ad loader as a UniNativeAd, keeping at most one loaded MaxAd and
 * exposing its title, body, call to action, advertiser, icon and rating through getters that
 * return "" or 0 while nothing is loaded. The first request is deferred until
 * MaxMediationAdParser.ApplovinFinishInited is set, and retryPendingLoad then issues it. Load
 * failures schedule a backoff retry on a Handler. isLoaded also acts as a watchdog that starts a
 * request when the ad is idle or drops a retry that has waited too long. Each paid-revenue event
 * is passed on to Adjust, the Firebase and FB reporters, the log, the revenue predictor and the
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
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.common.AdRevenuePredictor;
import com.utility.ad.nativead.NativeAdPopulateHelper;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.nativead.UniNativeAdListener;

import java.util.concurrent.TimeUnit;

public class ApplovinNativeAd extends UniNativeAd implements AdWithExtraParams {

    /**
     * Replaced on every load call and may be null, so every callback checks it before use.
     */
    protected UniNativeAdListener listener;

    private String adUnitId;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdListener nativeAdListener;
    private MaxAd maxAd;
    private double revenue;
    private boolean logEnabled;
    /**
     * Set when load runs before SDK init and cleared by retryPendingLoad; while set, isLoaded will
     * not start a request of its own.
     */
    private boolean loadPending = false;
    /**
     * Makes load issue at most one request for the life of the object; later requests come from
     * retries, expiry, reload or isLoaded.
     */
    private boolean loadRequested = false;
    /**
     * True from requestAd until a success, or until a failure that schedules a retry; while true,
     * isLoaded does not start another request.
     */
    private boolean loading = false;
    /**
     * Non-null exactly while a backoff retry is scheduled, which is how the failure callback and
     * isLoaded tell that one is pending.
     */
    private Handler retryHandler = null;
    private Runnable retryRunnable = null;
    /**
     * Counts consecutive failures for the backoff exponent and goes back to zero on success or in
     * resetRetry.
     */
    private int retryCount;
    /**
     * Wall-clock time of the last load callback, or 0 before any; isLoaded uses it to age a
     * pending retry.
     */
    private long lastLoadTime = 0;

    public ApplovinNativeAd(Activity activity, String adUnitId, boolean logEnabled) {
        this.adUnitId = adUnitId;
        this.logEnabled = logEnabled;
        // One loader per instance, also passed to the populate helpers so they can render the ad
        // it loaded.
        this.nativeAdLoader = new MaxNativeAdLoader(this.adUnitId);
        this.nativeAdListener = new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(MaxAd ad) {
                if (listener != null)
                    listener.onClick(ApplovinNativeAd.this);
                if (logEnabled)
                    CULogUtil.LogNativeAdClick(getID(), level, AdManager.interPlace);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (logEnabled) {
                    CULogUtil.LogNativeAdFailed(getID(), level);
                }
                // Only one retry is scheduled at a time, so a failure reported while a retry is
                // already pending does not stack a second one.
                if (retryHandler == null) {
                    // Retry with exponential backoff, capped at 64 seconds
                    retryCount++;
                    // 2^min(6, retryCount) seconds, so 1 failure gives 2000 ms, 3 give 8000 ms, and
                    // 6 or more give 64000 ms.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, retryCount)));
                    // The no-argument Handler binds to the calling thread's Looper, so the retry
                    // runs on the thread that delivered the failure.
                    retryHandler = new Handler();
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            retryRunnable = null;
                            requestAd();
                            // Cleared only after the new request is issued, so the failure
                            // callback for that request finds no pending retry and can schedule
                            // the next one.
                            retryHandler = null;
                        }
                    };
                    retryHandler.postDelayed(retryRunnable, delayMillis);
                    loading = false;
                    lastLoadTime = System.currentTimeMillis();
                }
                if (listener != null)
                    listener.onFailure(ApplovinNativeAd.this, error.getMessage());
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // Destroy any previous ad before keeping the new one.
                if (maxAd != null) {
                    nativeAdLoader.destroy(maxAd);
                }
                maxAd = ad;
                // Per-impression revenue is scaled by 1000 to a per-mille figure, so 0.002 becomes
                // 2.0.
                revenue = ad.getRevenue() * 1000;
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                // A success resets the backoff, so the next failure waits 2 s again.
                retryCount = 0;
                if (listener != null)
                    listener.onSuccess(ApplovinNativeAd.this);
                if (logEnabled) {
                    CULogUtil.LogNativeAdSuccess(getID(), level);
                }
            }

            @Override
            public void onNativeAdExpired(final MaxAd ad) {
                // An expired ad is freed and a fresh one is requested at once, bypassing the
                // backoff.
                if (maxAd != null) {
                    nativeAdLoader.destroy(maxAd);
                    maxAd = null;
                }
                requestAd();
            }
        };
        this.nativeAdLoader.setNativeAdListener(this.nativeAdListener);
        this.nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (AdManager.isAdjustEnabled()) {
                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                    adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                }
                AdRevReporter firebaseAdRevReporter = AdManager.getFirebaseReporter();
                if (firebaseAdRevReporter != null) {
                    firebaseAdRevReporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
                AdRevReporter fbAdRevReporter = AdManager.getFBReporter();
                if (fbAdRevReporter != null) {
                    fbAdRevReporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
                CULogUtil.LogRevenuePaid(ad.getFormat().getLabel(), "Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getRevenue());
                // Revenue is reported in millionths of the currency unit, so 0.0025 USD becomes
                // 2500.
                AdRevenuePredictor.reportAdRevenue(getID(), (long)(ad.getRevenue()*1e6));
                if (listener != null)
                    listener.onAdRevenuePaid(ApplovinNativeAd.this, ad.getRevenue(), "Max", ad.getNetworkName(), ad.getAdUnitId(),
                                             ad.getPlacement(), ad.getFormat().getLabel());
            }
        });
    }

    @Override
    public NativeAdPopulateHelper createBannerPopulateHelper() {
        // The banner, MREC and default helpers use the same class. Each helper gets this ad and
        // the shared loader.
        return new ApplovinNativePopulateHelper(this, nativeAdLoader);
    }

    @Override
    public NativeAdPopulateHelper createInterstitialPopulateHelper() {
        return new ApplovinInterstitialNativePopulateHelper(this, nativeAdLoader);
    }

    @Override
    public NativeAdPopulateHelper createMRECPopulateHelper() {
        return new ApplovinNativePopulateHelper(this, nativeAdLoader);
    }

    @Override
    public NativeAdPopulateHelper createPopulateHelper() {
        return new ApplovinNativePopulateHelper(this, nativeAdLoader);
    }

    @Override
    public void destroy() {
        if (maxAd != null) {
            nativeAdLoader.destroy(maxAd);
            maxAd = null;
        }
        resetRetry();

        // The current ad is freed and any scheduled retry is cancelled before the loader itself is
        // destroyed.
        nativeAdLoader.destroy();
    }

    @Override
    public String getAdBodyText() {
        if (maxAd == null)
            return "";
        return maxAd.getNativeAd().getBody();
    }

    @Override
    public String getAdCallToAction() {
        if (maxAd == null)
            return "";
        return maxAd.getNativeAd().getCallToAction();
    }

    @Override
    public String getAdChoicesImageUrl() {
        // Fields that this wrapper does not take from the MAX native ad return an empty string.
        return "";
    }

    @Override
    public String getAdChoicesLinkUrl() {
        return "";
    }

    @Override
    public String getAdChoicesText() {
        return "";
    }

    @Override
    public String getAdHeadline() {
        if (maxAd == null)
            return "";
        return maxAd.getNativeAd().getTitle();
    }

    @Override
    public String getAdLinkDescription() {
        return "";
    }

    @Override
    public String getAdSocialContext() {
        return "";
    }

    @Override
    public String getAdTranslation() {
        return "";
    }

    @Override
    public String getAdvertiserName() {
        if (maxAd == null)
            return "";
        return maxAd.getNativeAd().getAdvertiser();
    }

    @Override
    public String getID() {
        return adUnitId;
    }

    @Override
    public String getDescription() {
        return "max";
    }

    @Override
    public UniNativeAd getFirstValidAd() {
        // This wrapper holds a single ad, so it is its own first valid ad.
        return this;
    }

    @Override
    public String getIconUrl() {
        if (maxAd == null)
            return "";
        if (maxAd.getNativeAd().getIcon() != null)
            return maxAd.getNativeAd().getIcon().getUri().toString();
        else
            return "";
    }

    @Override
    public Object getNativeAdData() {
        if (maxAd != null)
            return maxAd;
        return null;
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_MAX;
    }

    @Override
    public String getPromotedTranslation() {
        return "";
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public double getStarRating() {
        if (maxAd == null)
            return 0;
        return maxAd.getNativeAd().getStarRating();
    }

    @Override
    public String getSponsoredTranslation() {
        return "";
    }

    @Override
    public boolean hasIcon() {
        // Reports true even when no icon came with the ad, in which case getIconUrl returns "".
        return true;
    }

    @Override
    public boolean isLoaded() {
        // Answers from maxAd alone, but when nothing is loaded it may start a request as a side
        // effect.
        boolean ret = maxAd != null;
        if (!ret) {
            // Idle means no request in flight, no retry scheduled and no load waiting for SDK
            // init.
            if (!loading && retryHandler == null && !loadPending) {
                requestAd();
                CULogUtil.LogManuallyRetry(getID(), level, "isLoaded");
            }
            else if(retryHandler != null && lastLoadTime > 0) {
                // A pending retry older than two minutes is dropped and the ad is requested right away
                long elapsedTime = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded", elapsedTime);
                // The elapsed time is converted to whole seconds, so 130000 ms becomes 130.
                // Because 130 is more than 120, the pending retry is cancelled and a request is
                // made at once.
                elapsedTime /= 1000;
                if (elapsedTime > 2 * 60) {
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler = null;
                    retryRunnable = null;
                    requestAd();
                    CULogUtil.LogManuallyRetry(getID(), level, "LoadTimeout");
                }
            }
        }
        return ret;
    }

    @Override
    public void load(final UniNativeAdListener listener) {
        // The listener is replaced on every call, but only the first call after init, or
        // retryPendingLoad for a deferred one, issues a request. Later calls only swap the listener.
        this.listener = listener;
        // Before SDK init the request is only marked pending, and retryPendingLoad must issue it
        // later.
        if (!MaxMediationAdParser.ApplovinFinishInited) {
            loadPending = true;
            return;
        }
        if (!loadRequested) {
            loadRequested = true;
            requestAd();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        destroy();
    }

    @Override
    public void reload() {
        // Drops the current ad and any backoff, then requests at once, even if a request is
        // already in flight.
        if (maxAd != null) {
            nativeAdLoader.destroy(maxAd);
            maxAd = null;
        }
        resetRetry();
        requestAd();
    }

    /**
     * Cancels every message on the retry handler and zeroes the failure count, so backoff starts
     * over.
     */
    protected void resetRetry() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
            retryRunnable = null;
        }

        retryCount = 0;
    }

    @Override
    public void retryPendingLoad() {
        // Does nothing unless load was deferred. It also sets loadRequested, so a later load call
        // will not send a duplicate request.
        if (loadPending) {
            loadPending = false;
            loadRequested = true;
            requestAd();
        }
    }

    private void requestAd() {
        loading = true;
        // Revenue is zeroed, so getRevenue reads 0 until this request succeeds.
        revenue = 0;
        nativeAdLoader.loadAd();
        CULogUtil.LogNativeAdRequest(getID(), level);
        CULogUtil.d(String.format("reload max native ad, decs: %s", getDescription()));
    }

    @Override
    public void setExtraParameter(String key, Object value) {

    }
}
