/*
 * Checks the app's ad gating from the outside under Robolectric. It covers the interstitial tried
 * on each MainActivity creation, the ten-shows-a-day limit kept in "AdShowPreferences", the retry
 * after coming back to the foreground later than three seconds, the count reset when the
 * application starts on a new day, and the hold on interstitials after a rewarded ad. Because the
 * gate passes at random, gate checks are counted from "canShowAd" log lines and shows from the ad
 * SDK's "interstitial shown" lines.
 */
package com.lorvilor.magnifyingglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * The interstitial and rewarded jobs on the ad SDK stand-in. canShowAd passes 3 draws in 10 once
 * its rules allow: where a show must happen, the attempt is repeated until one does (200 times at
 * most, so 0.7^200 to fail); attempts themselves are counted by canShowAd's log line.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final int ATTEMPTS = 200;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This is the preferences file the app's limit reads. It lets tests seed or read show_count,
     * date and reward_time directly.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("AdShowPreferences", Context.MODE_PRIVATE);
    }

    private int showCount() {
        return prefs().getInt("show_count", 0);
    }

    /**
     * Each gate check writes one line under this tag, so the line count is the number of checks
     * made so far in the test.
     */
    private static int attempts() {
        return ShadowLog.getLogsForTag("canShowAd").size();
    }

    private static int interstitialsShown() {
        return (int) ShadowLog.getLogsForTag("ATSDK").stream()
                .filter(log -> log.msg.startsWith("interstitial shown")).count();
    }

    @Test
    public void eachScreenCreationTriesAnInterstitialThroughTheGate() throws Exception {
        AppStart.launch();
        assertEquals(1, attempts());
        int count = showCount(); // that first attempt ran before the interstitial was loaded
        // The loop runs until the first interstitial appears. While none has shown, show_count
        // must not move, so the count rises only with a real show.
        for (int i = 0; i < ATTEMPTS && interstitialsShown() == 0; i++) {
            assertEquals(count, showCount());
            Robolectric.buildActivity(MainActivity.class).create();
            // One check came from the launch and i + 1 from the creations in this loop. After the
            // first pass (i = 0), that makes 2.
            assertEquals(i + 2, attempts());
        }
        assertEquals(1, interstitialsShown());
        assertEquals(count + 1, showCount());
    }

    @Test
    public void gateRefusesOnceTenShowsADay() {
        // Nine shows leaves one below the limit, so the gate can still pass. The increment then
        // reaches ten, after which all 200 checks must refuse.
        prefs().edit().putInt("show_count", 9).apply();
        assertTrue(passesWithin(ATTEMPTS));
        AdShowLimitUtil.incrementShowCount(app);
        for (int i = 0; i < ATTEMPTS; i++) {
            assertFalse(AdShowLimitUtil.canShowAd(app));
        }
    }

    private boolean passesWithin(int attempts) {
        for (int i = 0; i < attempts; i++) {
            if (AdShowLimitUtil.canShowAd(app)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void returnToForegroundAfterThreeSecondsTriesAnInterstitial() throws Exception {
        ActivityController<MainActivity> controller = AppStart.launch();
        int before = attempts();
        // Stopping and restarting straight away brings the app back well within three seconds, so
        // no gate check may happen.
        controller.pause().stop();
        controller.restart().resume();
        assertEquals("back within 3 s", before, attempts());

        // Pausing first and then setting up a second activity is like moving to another screen.
        // Only that screen's creation adds a check.
        controller.pause();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("the next screen tries once, on creation", before + 1, attempts());

        next.pause().stop();
        Thread.sleep(3100); // the app reads the real clock
        next.restart().resume();
        assertEquals("back after 3 s", before + 2, attempts());
    }

    @Test
    public void newDayResetsTheCountWhenTheAppStarts() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        prefs().edit().putInt("show_count", 7).putString("date", today).apply();
        // Rerunning the application's onCreate makes it compare the stored date with today. The
        // same day keeps 7; an older stored date sets the count to 0 and stores today's date.
        app.onCreate();
        assertEquals(7, showCount());

        prefs().edit().putString("date", "2000-01-01").apply();
        app.onCreate();
        assertEquals(0, showCount());
        assertEquals(today, prefs().getString("date", ""));
    }

    @Test
    public void rewardedAdRecordsTheRewardAndHoldsInterstitialsBack() throws Exception {
        MainActivity activity = AppStart.launch().get();
        // The rewarded ad must not be ready at launch; it becomes ready only after loadRewardedAd.
        assertFalse(AdsManager.isAdReadyRewardedAd());
        AdsManager.loadRewardedAd(activity);
        assertTrue(AdsManager.isAdReadyRewardedAd());
        AdsManager.showRewardedAd(activity);
        // Showing the ad must record a reward time. While that time is recent, every one of 200
        // checks refuses.
        assertTrue(prefs().getLong("reward_time", 0) > 0);
        for (int i = 0; i < ATTEMPTS; i++) {
            assertFalse(AdShowLimitUtil.canShowAd(activity));
        }

        // Moving reward_time back 31 minutes takes the reward out of the hold, so the gate passes
        // again at its usual rate.
        long rewardTime = System.currentTimeMillis() - Duration.ofMinutes(31).toMillis();
        prefs().edit().putLong("reward_time", rewardTime).apply();
        assertTrue("31 minutes after the reward", passesWithin(ATTEMPTS));
    }
}
