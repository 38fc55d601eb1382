/*
 * Sorts the app's install age into three buckets and maps them to an ad-parameter config key and a
 * 1-based group number; the install time comes from AppInstallTimeHelper.
 */
package com.free.ads.helper;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;

public class AdParamHelper {
    /**
     * A time of 0 is treated as now and so falls into bucket 0. Less than 2 days gives 0, 2 to
     * under 6 days gives 1, and anything longer gives 2; for example, 3 days gives 1.
     */
    public static int getAgeBucket(long time) {
        long sec = TimeUtils.getTimeSpanByNow(time == 0 ? System.currentTimeMillis() : time, TimeConstants.SEC);
        if (sec < 2 * 24 * 60 * 60) {
            return 0;
        }
        if (sec < 6 * 24 * 60 * 60) {
            return 1;
        }
        return 2;
    }

    /**
     * Buckets 0–2 map to adparam1–adparam3; any other value falls back to adparam1.
     */
    public static String getAdParamKey() {
        int ageBucket = getAgeBucket(getInstallTime());
        switch (ageBucket) {
            case 0:
                return "adparam1";
            case 1:
                return "adparam2";
            case 2:
                return "adparam3";
            default:
                break;
        }
        return "adparam1";
    }

    /**
     * 获取安装时长分组（1~3）
     */
    public static int getAgeGroup() {
        // Shifts the 0–2 bucket to 1–3.
        return getAgeBucket(getInstallTime()) + 1;
    }

    /**
     * 获取app安装时间
     */
    public static long getInstallTime() {
        return AppInstallTimeHelper.getFirstInstallTime(Utils.getApp(), AppUtils.getAppPackageName());
    }
}
