/*
 * Decides whether an interstitial ad may appear, using counters kept in one private
 * SharedPreferences file. canShowAd first clears the count when the local date has changed. It
 * then refuses for 30 minutes after a recorded reward and once the day's count reaches the limit,
 * and otherwise allows about 3 in 10 calls at random. incrementShowCount and recordRewardTime
 * write that state from the ad callbacks. Every write uses apply(), so later reads in the same
 * process see the new value at once.
 */
package com.lorvilor.magnifyingglass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AdShowLimitUtil {
    private static final String PREF_NAME = "AdShowPreferences";
    private static final String KEY_SHOW_COUNT = "show_count";
    private static final String KEY_REWARD_TIME = "reward_time";
    private static final String KEY_DATE = "date";
    /**
     * Counts 0 to 9 pass the check and a count of 10 blocks it, so the check itself allows at most
     * ten interstitials per date.
     */
    private static final int MAX_SHOW_TIMES = 10;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which fits in int arithmetic before widening to long.
     */
    private static final long REWARD_INTERVAL = 30 * 60 * 1000; // 30分钟
    private static final double SHOW_PROBABILITY = 0.3; // 30%概率展示广告

    // 判断是否可以展示广告
    public static boolean canShowAd(Context context) {
        // A process that stays alive past midnight still starts the new day at 0.
        resetShowCountIfNewDay(context);
        Log.e("canShowAd",getShowCount(context)+"");
        // 检查是否在奖励广告的30分钟时间内
        if (isWithinRewardInterval(context)) {
            return false;
        }
        // 检查完全展示次数限制
        if (getShowCount(context) >= MAX_SHOW_TIMES) {
            return false;
        }

        // 生成随机数
        Random random = new Random();
        // nextDouble is uniform in [0, 1): a draw of 0.25 shows an ad and 0.31 does not.
        return random.nextDouble() < SHOW_PROBABILITY;
    }

    // 全屏广告展示时增加展示次数
    public static void incrementShowCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Read-modify-write with a default of 0, so the first ad of a fresh file stores 1.
        int showCount = preferences.getInt(KEY_SHOW_COUNT, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SHOW_COUNT, showCount + 1);
        editor.apply();
    }

    // 每日0点重置广告展示次数
    public static void resetShowCountIfNewDay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String lastDate = preferences.getString(KEY_DATE, "");
        // The string uses the default time zone, so the day turns at local midnight, and any
        // change in the formatted string also counts as a new day.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        // On first run the stored date is the empty default, which never matches, so the file gets
        // today's date with a count of 0.
        if (!currentDate.equals(lastDate)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_SHOW_COUNT, 0);
            editor.putString(KEY_DATE, currentDate);
            editor.apply();
        }
    }

    // 用户获得激励时记录时间
    public static void recordRewardTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_REWARD_TIME, System.currentTimeMillis());
        editor.apply();
    }

    // 检查当前时间是否在奖励广告的30分钟时间内
    private static boolean isWithinRewardInterval(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A default of 0 means no reward was recorded: the difference is then the whole epoch
        // time, far above the interval, and the check is false.
        long rewardTime = preferences.getLong(KEY_REWARD_TIME, 0);
        // A reward 20 minutes ago gives 1,200,000 < 1,800,000, so true. If the clock is set back
        // before the stored time, the difference is negative and stays below the interval.
        return (System.currentTimeMillis() - rewardTime) < REWARD_INTERVAL;
    }

    // 获取当前的展示次数
    private static int getShowCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_SHOW_COUNT, 0);
    }


}
