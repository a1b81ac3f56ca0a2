/*
 * Stand-in for the ad network's SDK, which no registry serves: only what AdsManager calls, with no
 * network behind it.
 * An interstitial "plays" by calling its listener: show, then close.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitialAutoAd {

    public static void init(Context context, String[] placementIDs, ATInterstitialAutoLoadListener listener) {
        for (String placementID : placementIDs) {
            if (ATSDK.loadPlacement(placementID)) {
                listener.onInterstitialAutoLoaded(placementID);
            } else {
                listener.onInterstitialAutoLoadFail(placementID, new AdError("ATSDK.init has not run"));
            }
        }
    }

    public static boolean isAdReady(String placementID) {
        return ATSDK.isPlacementLoaded(placementID);
    }

    public static void show(Activity activity, String placementID, String scenario, ATInterstitialAutoEventListener listener) {
        if (!isAdReady(placementID)) {
            return;
        }
        ATAdInfo adInfo = new ATAdInfo(placementID);
        Log.i("ATSDK", "interstitial shown: " + placementID);
        listener.onInterstitialAdShow(adInfo);
        listener.onInterstitialAdClose(adInfo);
    }
}
