/*
 * Stand-in for the ad network's SDK, which no registry serves: only what AdsManager calls, with no
 * network behind it.
 */
package com.anythink.core.api;

public class AdError {
    private final String desc;

    public AdError(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "AdError{" + desc + "}";
    }
}
