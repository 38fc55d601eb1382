// Stand-in for Umeng analytics: MobclickAgent under the obfuscated names the app calls
// (a = a page paused, b = a page resumed); each is written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void a(Context context) {
        Log.i("MobclickAgent", "pause " + context.getClass().getName());
    }

    public static void b(Context context) {
        Log.i("MobclickAgent", "resume " + context.getClass().getName());
    }
}
