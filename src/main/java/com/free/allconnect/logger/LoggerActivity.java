package com.free.allconnect.logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts NewOpenLogFragment, whose menu needs this activity's action bar.
 */
public class LoggerActivity extends AppCompatActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoggerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NewOpenLogFragment()).commit();
        }
    }
}
