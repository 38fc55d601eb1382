package com.free.base.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.free.base.BaseActivity;
import com.free.base.R;

public class AboutUsActivity extends BaseActivity {

    public AboutUsActivity() {
        super(R.layout.activity_about_us);
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvAppVersion)).setText(
                AppUtils.getAppName() + " " + AppUtils.getAppInfo().getVersionName());
    }
}
