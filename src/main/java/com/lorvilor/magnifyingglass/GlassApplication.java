package com.lorvilor.magnifyingglass;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Sets up ads once per process and tries an interstitial when the app comes back to the
 * foreground.
 */
public class GlassApplication extends Application {
    private long backgroundTime = 0;
    private String lastPackageName = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AdsManager.initAdsManager(this);
        // The daily count resets here at process start, and in canShowAd for a process that
        // outlives midnight.
        AdShowLimitUtil.resetShowCountIfNewDay(this);


        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // 当应用进入前台时，检查是否满足广告展示的条件
                if (lastPackageName != null && lastPackageName.equals(activity.getPackageName()) && backgroundTime != 0) {
                    // Only a stop sets the time, and the next pause clears it. A gap over 3000 ms
                    // separates real time in the background from a quick return.
                    if (System.currentTimeMillis() - backgroundTime > 3000) { // 超过3秒
                        showAd(activity);
                    }
                    // Clearing the time limits this to one ad attempt per return.
                    backgroundTime = 0;
                }
                lastPackageName = activity.getPackageName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A pause alone (a dialog on top, or a move to another screen) is not the
                // background: the time is recorded only when the activity stops.
                backgroundTime = 0;
                lastPackageName = activity.getPackageName();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // 当应用进入后台时记录时间
                backgroundTime = System.currentTimeMillis();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }
        });
    }

    private void showAd(Activity activity) {
        if (AdShowLimitUtil.canShowAd(this)) {
            AdsManager.showInterstitialAd(activity);
        }
    }
}
