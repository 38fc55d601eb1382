/*
 * Reads per-app allowance settings from the default SPUtils preferences.
 */
package com.free.base.action;

import android.support.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;

public class AllowedAppsPrefs {

	public static boolean isAllAppsAllowed() {
		// A flag that was never saved means all apps are allowed.
		return SPUtils.getInstance().getBoolean("key_if_allowed_all_apps", true);
	}

	@Nullable
	public static String getAllowedAppList() {
		return SPUtils.getInstance().getString("key_allow_app_list");
	}

}
