// Stand-in for the MAX SDK (not the real SDK).
package com.applovin.mediation;

public class MaxAdFormat {
    /**
     * Only the rewarded and native formats exist in this stub; the SDK's MaxAdFormat also has
     * banner, interstitial and other formats.
     */
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
