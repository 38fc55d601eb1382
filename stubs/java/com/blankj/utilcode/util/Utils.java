// Stand-in for blankj utilcode 1.x: Utils, the application context (the running Application,
// else the one given to init).
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;

public final class Utils {
    private static Application app;

    private Utils() {
    }

    public static void init(Context context) {
        app = (Application) context.getApplicationContext();
    }

    public static Application getApp() {
        try {
            Object current = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (current != null) {
                return (Application) current;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        if (app == null) {
            throw new IllegalStateException("no Application yet");
        }
        return app;
    }
}
