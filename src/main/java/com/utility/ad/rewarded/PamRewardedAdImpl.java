/*
 * Holds several PamRewardedAd children and uses one at a time, choosing it by a moving average of
 * recent paid revenue. Each child gets this object as parent and, through _reloadAd(), as its load
 * listener. Child callbacks come back here, update the load and retry state, and are passed on to
 * the outer listener. Revenue samples, newest first and at most 50, are saved in
 * SharedPreferences, so the average survives restarts. Each paid revenue shifts the history,
 * recomputes the average and reruns group selection before it is reported to Adjust, the Firebase
 * and FB reporters and the listener. Failed loads retry with a delay that doubles per failure up
 * to 64 seconds.
 */
package com.utility.ad.rewarded;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PamRewardedAdImpl extends RewardedAd implements RewardedAdListener {

    /**
     * Null until findTargetGroup() finds a matching or fallback group. While it is null, loading,
     * showing and the ID, description and provider getters do nothing or return empty defaults.
     */
    PamRewardedAd currentGroup;
    /**
     * Mean of the first revenueCount entries of revenueHistory.
     */
    double averageRevenue = 0;
    private boolean loadStarted = false;
    private RewardedAdListener listener;

    /**
     * Searched in list order; the first group whose range matches the average wins.
     */
    List<PamRewardedAd> groups;
    /**
     * Length of revenueHistory and the most samples the average covers.
     */
    int window;
    /**
     * Number of valid samples in revenueHistory, from 0 up to window.
     */
    int revenueCount;
    /**
     * Newest sample at index 0. Slots at or past revenueCount stay 0.
     */
    double[] revenueHistory;

    private int failureCount;
    private boolean loading = false;
    private Handler retryHandler = null;
    private Runnable retryRunnable = null;
    /**
     * Set only when a load fails, so it stays 0 until the first failure.
     */
    private long lastLoadTime = 0;

    @Override
    public boolean isLoaded(ADProvider excludeProvider) {
        // not supported for pam ad
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isLoaded() {
        // With no group, this returns false and does not try to load.
        if(currentGroup == null) {
            return false;
        }

        boolean result = currentGroup.isLoaded();

        if (!result) {
            if (loading == false && retryHandler == null) {
                _reloadAd();
                CULogUtil.LogManuallyRetry(getID(), level, "isLoaded");
            } else if (lastLoadTime > 0) {
                long timeElapse = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded", timeElapse);
                long timeElapseInSeconds = timeElapse / 1000;
                // After 120 s, a still-scheduled retry is cancelled and the load runs now.
                if (timeElapseInSeconds > 2 * 60) {
                    if (retryHandler != null && retryRunnable != null) {
                        retryHandler.removeCallbacks(retryRunnable);
                        retryHandler = null;
                        retryRunnable = null;
                        _reloadAd();
                        CULogUtil.LogManuallyRetry(getID(), level, "LoadTimeout");
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean show() {
        // Returns false without starting a load when there is no group or the group cannot show.
        return currentGroup == null ? false : currentGroup.show();
    }

    @Override
    public boolean show(ADProvider excludeProvider) {
        // not supported for pam ad
        throw new UnsupportedOperationException();
    }

    private void findTargetGroup() {
        // Locked so that selection and the currentGroup write happen as one step.
        synchronized(this) {
            PamRewardedAd fallbackGroup = null;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).isMatchRange(averageRevenue)) {
                    currentGroup = groups.get(i);
                    CULogUtil.d(String.format(Locale.ENGLISH, "[PAM-REWARD] findTargetGroup: matched %s, avg=%.6f", currentGroup.getID(), averageRevenue));
                    return;
                }

                // A group whose minimum range is zero, within 1e-8, is kept as fallback. If
                // several qualify, the last one in the list is kept.
                if (Math.abs(groups.get(i).getMinRange()) < 0.00000001) {
                    fallbackGroup = groups.get(i);
                }
            }

            // The fallback is used only when no group has ever been chosen. If a group was chosen
            // earlier and the new average matches none, that group stays.
            if (currentGroup == null) {
                currentGroup = fallbackGroup;
                CULogUtil.d(String.format(Locale.ENGLISH, "[PAM-REWARD] findTargetGroup: fallback %s, avg=%.6f", fallbackGroup == null ? "null" : fallbackGroup.getID(), averageRevenue));
            }
        }
    }

    public PamRewardedAdImpl(List<PamRewardedAd> ads, int revenueWindow) {
        groups = ads;
        for (PamRewardedAd group : ads) {
            group.setParent(this);
        }
        // Capped at 50 samples, e.g. 80 becomes 50 and 10 stays 10.
        window = Math.min(revenueWindow, 50);
        // restoreRevenueHistory() only fills the array when it is null, so the field is cleared
        // first.
        revenueHistory = null;
        restoreRevenueHistory();

        CULogUtil.d(String.format(Locale.ENGLISH, "[PAM-REWARD] init: %d children, window=%d, restored avg=%.6f", ads.size(), window, averageRevenue));
    }

    private void restoreRevenueHistory() {
        if (revenueHistory == null) {
            revenueHistory = new double[window];
            SharedPreferences sharedPreferences = AdManager.getContext().getSharedPreferences("cc_logs", Context.MODE_PRIVATE);
            // Entries are separated by ';' with the newest first. With nothing saved, split gives
            // one empty entry, which is not a sample: the count starts at 0.
            String[] arrs = sharedPreferences.getString("pam_reward_last_rev", "").split(";");
            // For example, "0.02;0.04;0.06" with window 2 keeps the two newest entries: count 2,
            // sum 0.06, average 0.03.
            revenueCount = arrs[0].isEmpty() ? 0 : Math.min(arrs.length, window);
            double sum = 0;
            for (int i = 0; i < revenueCount; i++) {
                try {
                    revenueHistory[i] = Double.parseDouble(arrs[i]);
                } catch (NumberFormatException e) {
                    revenueHistory[i] = 0;
                }
                sum += revenueHistory[i];
            }

            // With no samples the average is 0, which avoids dividing by zero.
            averageRevenue = revenueCount > 0 ? (sum / revenueCount) : 0;
        }
    }

    private void saveRevenueHistory() {
        SharedPreferences sharedPreferences = AdManager.getContext().getSharedPreferences("cc_logs", Context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<revenueCount; i++) {
            // Only the counted samples are written, so a later restore counts the same samples.
            sb.append(String.format(Locale.ENGLISH, "%.10f;", revenueHistory[i]));
        }

        if(sb.length() > 0) {
            // Removes the trailing separator from the last entry.
            sb.deleteCharAt(sb.length()-1);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pam_reward_last_rev", sb.toString());
        // commit() writes synchronously, so the history is stored before this returns.
        editor.commit();
    }

    /**
     * loading is cleared by onSuccess and onFailure in this class.
     */
    protected void _reloadAd() {
        // With no group nothing loads, and loading stays false.
        if(currentGroup == null) {
            CULogUtil.d("[PAM-REWARD] _reloadAd skipped (no current group)");
            return;
        }
        CULogUtil.d(String.format("[PAM-REWARD] _reloadAd: %s", currentGroup.getID()));
        loading = true;
        // This object is passed as listener, so the child's results arrive in onSuccess and
        // onFailure here.
        currentGroup.load(this);
    }

    @Override
    public String getDescription() {
        return currentGroup == null ? "" : currentGroup.getDescription();
    }

    @Override
    public String getID() {
        return currentGroup == null ? "" : currentGroup.getID();
    }

    @Override
    public ADProvider getProvider() {
        return currentGroup == null ? ADProvider.ADP_INNER : currentGroup.getProvider();
    }

    @Override
    public void load(RewardedAdListener listener) {
        this.listener = listener;
        // Only the first call chooses a group and starts loading; later calls only replace the
        // listener.
        if(!loadStarted) {
            loadStarted = true;
            findTargetGroup();
            _reloadAd();
        }
    }

    @Override
    public void onAdRevenuePaid(AbstractAd ad, double adRevenuePaid, String adPlatform, String adNetwork, String adUnitName, String adPlacement, String adFormat) {
        // Revenue of 1e-8 or less is neither stored nor reported nor passed on, so it cannot lower
        // the average.
        if (adRevenuePaid <= 0.00000001) {
            CULogUtil.d(String.format(Locale.ENGLISH, "[PAM-REWARD] onAdRevenuePaid skipped: revenue=%.10f", adRevenuePaid));
            return;
        }

        CULogUtil.d(String.format(Locale.ENGLISH, "[PAM-REWARD] onAdRevenuePaid: $%.6f from %s/%s/%s", adRevenuePaid, adPlatform, adNetwork, adUnitName));
        revenueCount++;
        revenueCount = revenueCount > window ? window : revenueCount;
        // The sum covers the whole array. Slots past the old count are 0 and add nothing, and once
        // the array is full the oldest sample falls off the end.
        double sum = 0;
        // shift history one slot back (newest first), walking from the end so no entry is overwritten early
        for (int i = revenueHistory.length - 2; i >= 0; i--) {
            sum += (revenueHistory[i + 1] = revenueHistory[i]);
        }
        sum += (revenueHistory[0] = adRevenuePaid);
        // For example, window 3, history [0.02, 0.01, 0] with count 2: adding 0.03 gives [0.03,
        // 0.02, 0.01], count 3, sum 0.06, average 0.02.
        averageRevenue = sum / revenueCount;
        CULogUtil.d(String.format(Locale.ENGLISH, "[PAM-REWARD] avg updated: %.6f (over %d samples)", averageRevenue, revenueCount));
        saveRevenueHistory();
        // A newly chosen group is used by the next isLoaded(), show() and _reloadAd() calls.
        findTargetGroup();
        if (AdManager.isAdjustEnabled()) {
            AdjustAdRevenue adRevenue;
            // The platform string "Admob" selects the Adjust source for AdMob; any other value is
            // reported as the MAX source.
            if(adPlatform.equals("Admob")) {
                adRevenue = new AdjustAdRevenue("admob_sdk");
            } else {
                adRevenue = new AdjustAdRevenue("applovin_max_sdk");
            }
            adRevenue.setRevenue(adRevenuePaid, "USD");
            adRevenue.setAdRevenueNetwork(adNetwork);
            adRevenue.setAdRevenueUnit(adUnitName);
            adRevenue.setAdRevenuePlacement(adPlacement);

            Adjust.trackAdRevenue(adRevenue);
        }
        AdRevReporter firebaseReporter = AdManager.getFirebaseReporter();
        if(firebaseReporter != null) {
            firebaseReporter.onAdRevPaid(adPlatform, adNetwork, adUnitName, adFormat, adRevenuePaid, "USD");
        }
        AdRevReporter fbReporter = AdManager.getFBReporter();
        if(fbReporter != null) {
            fbReporter.onAdRevPaid(adPlatform, adNetwork, adUnitName, adFormat, adRevenuePaid, "USD");
        }
        CULogUtil.LogRevenuePaid(adFormat, adPlatform, adNetwork, adUnitName, adRevenuePaid);

        if(listener != null) {
            // Passed on with this wrapper as the ad, while the other callbacks pass on the child
            // ad.
            listener.onAdRevenuePaid(this, adRevenuePaid, adPlatform, adNetwork, adUnitName, adPlacement, adFormat);
        }
    }

    @Override
    public void onClick(RewardedAd ad) {
        CULogUtil.d(String.format("[PAM-REWARD] sub onClick: %s", ad.getID()));
        if(listener != null) {
            listener.onClick(ad);
        }
    }

    @Override
    public void onDismiss(RewardedAd ad) {
        CULogUtil.d(String.format("[PAM-REWARD] sub onDismiss: %s", ad.getID()));
        // Reloads whichever group is current now, which may differ from the one that was just
        // dismissed.
        _reloadAd();
        if(listener != null) {
            listener.onDismiss(ad);
        }
    }

    @Override
    public void onFailure(RewardedAd ad) {
        failureCount++;
        // Failure 1 waits 2 s and failure 3 waits 8 s. From the sixth failure on, the exponent
        // stays 6, so each wait is 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, failureCount)));
        CULogUtil.d(String.format(Locale.ENGLISH, "[PAM-REWARD] sub onFailure: %s, retry#%d in %ds", ad.getID(), failureCount, delayMillis / 1000L));
        // The no-argument Handler posts to the Looper of the thread that calls onFailure.
        retryHandler = new Handler();
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable clears its references, so after it fires isLoaded() may start loads
                // again.
                retryRunnable = null;
                _reloadAd();
                retryHandler = null;
            }
        };
        retryHandler.postDelayed(retryRunnable, delayMillis);
        loading = false;
        // The failure time feeds the two-minute timeout check in isLoaded().
        lastLoadTime = System.currentTimeMillis();
        if(listener != null) {
            listener.onFailure(ad);
        }
    }

    @Override
    public void onFinishWithReward(RewardedAd ad) {
        CULogUtil.d(String.format("[PAM-REWARD] sub onFinishWithReward: %s", ad.getID()));
        if(listener != null) {
            listener.onFinishWithReward(ad);
        }
    }

    @Override
    public void onNetworkBecomeAvailable() {
        if(currentGroup == null) {
            return;
        }

        if (currentGroup.isLoaded()) {
            return;
        }

        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
            // A network change resets the backoff, so the next failure waits 2 s again.
            failureCount = 0;
            this._reloadAd();
            CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
        }
    }

    @Override
    public void onShow(RewardedAd ad, String adPlatform, String adUnitName) {
        CULogUtil.d(String.format("[PAM-REWARD] sub onShow: %s (%s)", adUnitName, adPlatform));
        if(listener != null) {
            listener.onShow(ad, adPlatform, adUnitName);
        }
    }

    @Override
    public void onSuccess(RewardedAd ad) {
        CULogUtil.d(String.format("[PAM-REWARD] sub onSuccess: %s", ad.getID()));
        // Success resets the backoff but leaves lastLoadTime at the last failure time.
        failureCount = 0;
        loading = false;
        if(listener != null) {
            listener.onSuccess(ad);
        }
    }
}
