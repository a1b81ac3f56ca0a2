/*
 * Drives the ad SDK from com.anythink for one interstitial and one rewarded placement: it
 * initialises the SDK, registers each placement for automatic loading and shows an ad only when
 * the SDK reports one ready. GlassApplication runs initAdsManager in onCreate, and MainActivity
 * registers the interstitial in its own onCreate. The show callbacks feed AdShowLimitUtil. A shown
 * interstitial raises the daily count, and a granted reward records the time that blocks
 * interstitials for 30 minutes. Each show call catches any Throwable, so an SDK failure ends only
 * that show attempt.
 */
package com.lorvilor.magnifyingglass;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;

public class AdsManager {

    /**
     * Passed with the key below to ATSDK.init; the placements below depend on this initialisation.
     */
    private static final String TOPON_APP_ID="YOUR_TOPON_APP_ID";
    private static final String TOPON_APP_KEY="YOUR_TOPON_APP_KEY";

    /**
     * The same id is used to register, check and show, so all three must stay in step.
     */
    private static final String TOPON_INS_1 ="YOUR_TOPON_INTERSTITIAL_PLACEMENT_ID";

    /**
     * Used both by isAdReadyRewardedAd and by showRewardedAd, so readiness and showing refer to
     * one placement.
     */
    private static final String TOPON_REW_1="YOUR_TOPON_REWARDED_PLACEMENT_ID";

    public static void initAdsManager(Context context){
        ATSDK.init(context,TOPON_APP_ID,TOPON_APP_KEY);
    }


    /**
     * Load callbacks are empty, so a failed load leaves no trace here; callers learn of it only
     * when isAdReady is false at show time.
     */
    public static void loadInterstitialAd(Activity activity){
        ATInterstitialAutoAd.init(activity, new String[]{TOPON_INS_1}, new ATInterstitialAutoLoadListener() {
            @Override
            public void onInterstitialAutoLoaded(String placementID) {

            }

            @Override
            public void onInterstitialAutoLoadFail(String placementID, AdError adError) {

            }
        });
    }

    /**
     * Reached from BaseActivity and GlassApplication only after AdShowLimitUtil.canShowAd has
     * passed.
     */
    public static void showInterstitialAd(Activity activity) {

        try {
            // If no ad is ready, nothing is shown, counted or retried.
            if (ATInterstitialAutoAd.isAdReady(TOPON_INS_1)){
                ATInterstitialAutoAd.show(activity,TOPON_INS_1, "", new ATInterstitialAutoEventListener() {
                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {

                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                        // Only an ad that is shown counts towards the daily limit.
                        AdShowLimitUtil.incrementShowCount(activity);
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

                    }
                });
            }
        }
        catch(Throwable w){
            // Errors as well as exceptions from the SDK are printed and swallowed here, so the
            // calling activity carries on without an ad.
            w.printStackTrace();
        }
    }

    /**
     * True only when the rewarded placement has an ad loaded at this moment; nothing is loaded or
     * shown by asking.
     */
    public static boolean isAdReadyRewardedAd(){
        if (ATRewardVideoAutoAd.isAdReady(TOPON_REW_1)){
            return true;
        }
        return false;
    }

    /**
     * As with the interstitial, empty callbacks mean load failures surface only as isAdReady being
     * false.
     */
    public static void loadRewardedAd(Activity activity){
        ATRewardVideoAutoAd.init(activity, new String[]{TOPON_REW_1}, new ATRewardVideoAutoLoadListener() {
            @Override
            public void onRewardVideoAutoLoaded(String placementID) {

            }

            @Override
            public void onRewardVideoAutoLoadFail(String placementID, AdError adError) {

            }
        });
    }

    /**
     * When no ad is ready the call returns without showing anything or telling the caller.
     */
    public static void showRewardedAd(Activity activity){

        try{

            if (ATRewardVideoAutoAd.isAdReady(TOPON_REW_1)){
                ATRewardVideoAutoAd.show(activity, TOPON_REW_1, "", new ATRewardVideoAutoEventListener() {
                    @Override
                    public void onReward(ATAdInfo atAdInfo) {
                        // The time is stored on the reward callback, not on play end or close, so
                        // a video closed before its reward leaves interstitials allowed.
                        AdShowLimitUtil.recordRewardTime(activity);
                    }

                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {

                    }
                });
            }
        }
        catch(Throwable w){
            // Same handling as the interstitial: any Throwable is printed and the show attempt is
            // dropped.
            w.printStackTrace();
        }
    }
}
