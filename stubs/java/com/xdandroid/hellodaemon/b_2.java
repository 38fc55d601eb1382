// Stand-in for HelloDaemon (its obfuscated class name, as called): a() sends the user to the
// home screen.
package com.xdandroid.hellodaemon;

import android.app.Activity;
import android.content.Intent;

public class b_2 {
    public static void a(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
