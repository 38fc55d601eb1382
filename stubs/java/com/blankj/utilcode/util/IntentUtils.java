// Stand-in for blankj utilcode 1.x: IntentUtils, the launch intent of a package.
package com.blankj.utilcode.util;

import android.content.Intent;

public final class IntentUtils {
    private IntentUtils() {
    }

    public static Intent getLaunchAppIntent(String packageName) {
        Intent intent = Utils.getApp().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
