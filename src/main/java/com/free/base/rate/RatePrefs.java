/*
 * Thin static wrapper over a private SharedPreferences file named rate_lib, with typed getters and
 * setters for the rating prompt's counters and flags. Every write uses apply, which queues the
 * disk write while updating the in-memory value at once, so an immediate read sees it. Missing
 * keys read as 0 or false, which RateManager treats as never shown, never rated and not masked.
 */
package com.free.base.rate;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

public class RatePrefs {

    public static void setTodayShowTimes(int times) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("today_rate_show_times_key", times);
        editor.apply();
    }

    public static int getTodayShowTimes() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("today_rate_show_times_key", 0);
    }

    public static void setLastShowTime(long time) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_show_time_key", time);
        editor.apply();
    }

    public static long getLastShowTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("last_show_time_key", 0);
    }

    public static void setMasked(boolean masked) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_mask_key", masked);
        editor.apply();
    }

    public static boolean isMasked() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("is_mask_key", false);
    }

    public static boolean hasRatedGood() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("has_rate_good_key", false);
    }

    /**
     * One-way: nothing here clears the rated flag, so once it is set the prompt stays suppressed.
     */
    public static void setRatedGood() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_rate_good_key", true);
        editor.apply();
    }

    /**
     * Takes a long although the try counter it snapshots is stored as an int; RateManager compares
     * the two directly.
     */
    public static void setMaskStartTryShowTimes(long times) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("mask_start_times_key", times);
        editor.apply();
    }

    /**
     * This holds an attempt count, not a timestamp.
     */
    public static long getMaskStartTryShowTimes() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("mask_start_times_key", 0);
    }

    public static int getTryShowTimes() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("rate_try_show_times_key", 0);
    }

    /**
     * Reads, then writes through separate preference calls; starting from the default, the first
     * call stores 1.
     */
    public static void incrementTryShowTimes() {
        int times = getTryShowTimes() + 1;
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rate_try_show_times_key", times);
        editor.apply();
    }

    public static void incrementTodayShowTimes() {
        int times = getTodayShowTimes() + 1;
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("today_rate_show_times_key", times);
        editor.apply();
    }

    /**
     * Opened through the application context on each call; the platform caches the instance per
     * file name.
     */
    private static SharedPreferences getPrefs() {
        return Utils.getApp().getSharedPreferences("rate_lib", Context.MODE_PRIVATE);
    }
}
