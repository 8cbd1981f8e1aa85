/*
 * Subclasses supply the id, description and provider. Revenue defaults to 0 and onDestroy does
 * nothing until overridden.
 */
package com.utility.ad.common;

import android.app.Activity;

/**
 * The base of every ad: who serves it, its id and the revenue of the ad it holds.
 */
public abstract class AbstractAd {
    /**
     * Passed as excludeProvider to isLoaded and show to skip ads from one serving source.
     */
    public enum ADProvider {
        ADP_INNER,
        ADP_MAX
    }

    protected int level;

    public abstract String getID();

    public abstract String getDescription();

    public abstract ADProvider getProvider();

    public double getRevenue() {
        return 0;
    }

    public void onDestroy(Activity activity) {
    }
}
