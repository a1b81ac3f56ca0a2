/*
 * Stand-in for the ad network's SDK, which no registry serves: only what AdsManager calls, with no
 * network behind it.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{" + placementId + "}";
    }
}
