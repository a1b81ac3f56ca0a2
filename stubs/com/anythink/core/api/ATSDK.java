/*
 * Stand-in for the ad network's SDK, which no registry serves: only what AdsManager calls, with no
 * network behind it.
 * Placements load at once, once init has run.
 */
package com.anythink.core.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class ATSDK {
    private static boolean inited;
    private static final Set<String> loadedPlacements = new HashSet<>();

    public static void init(Context context, String appId, String appKey) {
        inited = true;
        loadedPlacements.clear();
    }

    /** Loads a placement for the auto-ad stand-ins; false before init. */
    public static boolean loadPlacement(String placementId) {
        if (inited) {
            loadedPlacements.add(placementId);
        }
        return inited;
    }

    public static boolean isPlacementLoaded(String placementId) {
        return loadedPlacements.contains(placementId);
    }
}
