// Stand-in for HelloDaemon's IntentWrapper: onBackPressed sends the user to the home screen.
package com.xdandroid.hellodaemon;

import android.app.Activity;
import android.content.Intent;

public class IntentWrapper {
    public static void onBackPressed(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
