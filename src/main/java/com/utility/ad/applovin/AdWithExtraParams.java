/*
 * Lets a caller pass a key and value through to the underlying MAX ad.
 */
package com.utility.ad.applovin;

public interface AdWithExtraParams {
    void setExtraParameter(String key, Object value);
}
