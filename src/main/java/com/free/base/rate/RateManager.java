/*
 * Decides when a rating prompt may appear and carries out the prompt's follow-up actions: feedback
 * mail, store rating and sharing. State lives in RatePrefs: a good-rating flag that suppresses the
 * prompt for good, a total show counter, a mask flag with the counter value at which masking
 * began, and a last-shown time with a rolling daily count. shouldShowRatePrompt reads this state,
 * recordPromptShown advances the counters, and startMaskPeriod begins a suppression window
 * measured in prompts rather than time.
 */
package com.free.base.rate;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.free.base.R;
import com.free.base.rate.toast.GpTipToast;

public class RateManager {

    /**
     * 是否满足评分弹窗显示条件
     */
    public static boolean shouldShowRatePrompt() {
        if (RatePrefs.hasRatedGood()) {
            // 若用户已经对App评分，则不再显示评分弹窗
            return false;
        }
        // Masking lasts 20 recorded showings. If masking began at 5 tries, the prompt stays hidden
        // through 24 and returns at 25, when the flag is cleared. Tries rise only through
        // recordPromptShown, so the window never ends unless that method is called.
        boolean masked = RatePrefs.isMasked();
        int tries = RatePrefs.getTryShowTimes();
        long maskStartTries = RatePrefs.getMaskStartTryShowTimes();
        // 弹窗显示屏蔽期间不显示评分引导对话框
        if (masked && tries < maskStartTries + 20L) {
            return false;
        }
        // Cleared unconditionally, even when no mask was set.
        RatePrefs.setMasked(false);
        return true;
    }

    /**
     * 记录评分弹窗显示次数
     */
    public static void recordPromptShown() {
        // 累计显示次数
        RatePrefs.incrementTryShowTimes();
        // Read before it is overwritten, so the gap is measured from the previous showing. The
        // daily window therefore rolls from the last prompt, not the calendar day, and prompts 23
        // hours apart keep adding to today's count.
        long lastTime = RatePrefs.getLastShowTime();
        long lastShowTime = System.currentTimeMillis();
        RatePrefs.setLastShowTime(lastShowTime);
        long lastDiff = TimeUtils.getTimeSpanByNow(lastTime, TimeConstants.HOUR);
        // 记录当日显示次数
        if (lastTime != 0 && lastDiff >= 24) {
            // 超过24小时，重新初始化次数
            RatePrefs.setTodayShowTimes(0);
        } else {
            // 当日显示次数加1
            RatePrefs.incrementTodayShowTimes();
        }
    }

    /**
     * 发送邮件反馈
     *
     * @param context 上下文
     */
    public static void sendFeedbackEmail(Context context) {
        // The body holds the feedback hint followed by app version and device details. If no app
        // handles the send intent, a toast is shown and nothing starts.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        String email = "feedback@support.example";
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.rate_feedback_title));
        String str = "";
        str += "\n\n";
        //这里把APP相关信息带出来
        str += context.getString(R.string.rate_feedback_edit_hint);
        AppUtils.AppInfo packageInfo = AppUtils.getAppInfo();
        str += ("\nVersionCode : " + packageInfo.getVersionCode());
        str += ("\nVersionName : " + packageInfo.getVersionName());
        str += "\nDevice Manufacturer: " + DeviceUtils.getManufacturer(); // 设备制造商
        str += "\nDevice Brand/Model: " + DeviceUtils.getModel(); // 设备型号
        str += "\nSystem Version: " + Build.VERSION.RELEASE; // 系统版本
        Logger.debug("str = " + str);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, str);
        if (emailIntent.resolveActivity(Utils.getApp().getPackageManager()) == null) {
            Toast.makeText(context, "Operation failed.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent sender = Intent.createChooser(emailIntent, context.getString(R.string.rate_feedback_title));
        // NEW_TASK lets the chooser start even when context is not an Activity.
        sender.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sender);
    }

    /**
     * 开始弹窗显示屏蔽期间
     */
    public static void startMaskPeriod() {
        // Saves the current show count so shouldShowRatePrompt can measure 20 further tries from
        // it.
        RatePrefs.setMasked(true);
        RatePrefs.setMaskStartTryShowTimes(RatePrefs.getTryShowTimes());
    }

    /**
     * 去应用商店评分
     *
     * @param context 上下文
     */
    public static void rateApp(Context context) {
        GpTipToast.rateApp(context, AppUtils.getAppPackageName());
    }

    /**
     * 分享App
     *
     * @param context 上下文
     */
    public static void shareApp(Context context) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        share_intent.setType("text/plain");
        if (share_intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "Operation failed.", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(share_intent);
    }

    /**
     * 标记用户已给出好评
     */
    public static void recordRatedGood() {
        RatePrefs.setRatedGood();
    }
}
