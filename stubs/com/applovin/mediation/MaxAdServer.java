// Stand-in, not part of the MAX SDK: plays MAX's ad service for the example and the tests. It keeps
// the fill of each ad unit and sends the events that the real service would, on the main thread.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class MaxAdServer {
    private static final Map<String, MaxAd> fills = new HashMap<>();
    private static final Set<String> failingDisplays = new HashSet<>();
    private static final Map<String, Map<String, Object>> extraParameters = new HashMap<>();
    static final Map<String, MaxAdUnit> units = new HashMap<>();

    private MaxAdServer() {
    }

    /** Forgets every fill, ad unit and parameter. */
    public static void reset() {
        fills.clear();
        failingDisplays.clear();
        extraParameters.clear();
        units.clear();
    }

    /** Gives a rewarded ad unit a fill: the network and the revenue in USD per impression. */
    public static void fill(String adUnitId, String network, double revenue) {
        fills.put(adUnitId, new MaxAd(adUnitId, MaxAdFormat.REWARDED, network, revenue, null));
    }

    /** Gives a native ad unit a fill with the ad's texts. */
    public static void fillNative(String adUnitId, String network, double revenue, String title, String body,
                                  String callToAction, String advertiser, String iconUrl, double starRating) {
        MaxNativeAd nativeAd = new MaxNativeAd(title, body, callToAction, advertiser, iconUrl, starRating);
        fills.put(adUnitId, new MaxAd(adUnitId, MaxAdFormat.NATIVE, network, revenue, nativeAd));
    }

    public static void removeFill(String adUnitId) {
        fills.remove(adUnitId);
    }

    /** The next display of the unit's ad fails. */
    public static void failNextDisplay(String adUnitId) {
        failingDisplays.add(adUnitId);
    }

    public static void click(String adUnitId) {
        send(adUnitId, MaxAdUnit::clicked);
    }

    public static void expire(String adUnitId) {
        send(adUnitId, MaxAdUnit::expired);
    }

    /** Records an impression of the unit's native ad, which MAX pays on. */
    public static void recordImpression(String adUnitId) {
        send(adUnitId, MaxAdUnit::paid);
    }

    /** Posts an event to the unit's ad, when the unit holds one. */
    private static void send(String adUnitId, Consumer<MaxAdUnit> event) {
        MaxAdUnit unit = units.get(adUnitId);
        if (unit != null && unit.ad != null) {
            MaxAdUnit.post(() -> event.accept(unit));
        }
    }

    /** The local extra parameters that the unit's ad was given. */
    public static Map<String, Object> getExtraParameters(String adUnitId) {
        return extraParameters.computeIfAbsent(adUnitId, id -> new HashMap<>());
    }

    /** A new ad built from the unit's fill, or null when it has none. */
    static MaxAd serve(String adUnitId) {
        MaxAd fill = fills.get(adUnitId);
        return fill == null ? null : new MaxAd(fill);
    }

    static boolean takeDisplayFailure(String adUnitId) {
        return failingDisplays.remove(adUnitId);
    }
}
