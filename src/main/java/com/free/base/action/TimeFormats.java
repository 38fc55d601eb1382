/*
 * Formats instants as Shanghai wall-clock text. It shifts the millis so that the shared formatter,
 * which works in the device's default zone, prints the target zone's local time.
 */
package com.free.base.action;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormats {
	@SuppressLint("SimpleDateFormat")
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	public static String formatShanghaiMillis(long millis) {
		Calendar calendar = getCalendarInZone(millis, "Asia/Shanghai");
		return TimeUtils.millis2String(calendar.getTimeInMillis(), dateFormat);
	}

	public static Calendar getCalendarInZone(long millis, String timeZoneId) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		// An unknown zone id yields GMT.
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		int defaultOffset = TimeZone.getDefault().getOffset(calendar.getTimeInMillis());
		int zoneOffset = timeZone.getOffset(calendar.getTimeInMillis());

		// Adds the target offset and removes the default one, both taken at the original instant:
		// on a UTC device, Shanghai at +8h adds 28,800,000 ms. The returned calendar no longer
		// holds the true instant, so use it only for display.
		calendar.setTimeInMillis(calendar.getTimeInMillis() - defaultOffset + zoneOffset);

		return calendar;
	}

}
