/*
 * Sends named events to the Facebook app events logger, which is built once from the application
 * context. The three-argument form formats the pattern with the country code first and the country
 * name second. An empty resulting name is dropped.
 */
package com.drarilia.barandovpn.logger;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.facebook.appevents.AppEventsLogger;

public class FbReportLogger {
    public static AppEventsLogger eventsLogger = AppEventsLogger.newLogger(Utils.getApp());
    public static void reportEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            eventsLogger.logEvent(eventName);
        }
    }

    public static void reportEvent(String countryCode, String countryName, String reportBasePageShow) {
        reportEvent(String.format(reportBasePageShow, countryCode, countryName));
    }
}
