/*
 * Wraps non-empty text in a ReportEvent and posts it on the default EventBus for its subscribers.
 */
package com.free.base;

import android.text.TextUtils;

import com.free.base.event.ReportEvent;

import org.greenrobot.eventbus.EventBus;

public class ReportHelper {
	public static boolean enabled;

	public static void reportFormatted(String name, String value, String format) {
		// name fills the first placeholder and value the second: "%s=%s" with "a" and "1" posts
		// "a=1".
		report(String.format(format, name, value));
	}

	public static void report(String message) {
		if (!TextUtils.isEmpty(message)) {
			EventBus.getDefault().post(new ReportEvent(message));
		}
	}
}
