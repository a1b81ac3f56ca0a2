/*
 * Stand-in for the ad network's SDK, which no registry serves: only what AdsManager calls, with no
 * network behind it.
 * A rewarded video "plays" by calling its listener: play start, reward, play end,
 * closed.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAutoAd {

    public static void init(Context context, String[] placementIDs, ATRewardVideoAutoLoadListener listener) {
        for (String placementID : placementIDs) {
            if (ATSDK.loadPlacement(placementID)) {
                listener.onRewardVideoAutoLoaded(placementID);
            } else {
                listener.onRewardVideoAutoLoadFail(placementID, new AdError("ATSDK.init has not run"));
            }
        }
    }

    public static boolean isAdReady(String placementID) {
        return ATSDK.isPlacementLoaded(placementID);
    }

    public static void show(Activity activity, String placementID, String scenario, ATRewardVideoAutoEventListener listener) {
        if (!isAdReady(placementID)) {
            return;
        }
        ATAdInfo adInfo = new ATAdInfo(placementID);
        Log.i("ATSDK", "rewarded video shown: " + placementID);
        listener.onRewardedVideoAdPlayStart(adInfo);
        listener.onReward(adInfo);
        listener.onRewardedVideoAdPlayEnd(adInfo);
        listener.onRewardedVideoAdClosed(adInfo);
    }
}
