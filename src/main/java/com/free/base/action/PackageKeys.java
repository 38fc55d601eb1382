/*
 * Makes preference keys unique to the app by prepending the package name with no separator:
 * package "a.b" and key "x" give "a.bx".
 */
package com.free.base.action;

import android.support.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;

public class PackageKeys {

	@NonNull
	public static String prefixWithPackage(String key) {
		return AppUtils.getAppPackageName() + key;
	}
}
