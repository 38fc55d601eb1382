package com.free.base.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.free.base.BaseActivity;
import com.free.base.R;
import com.free.base.action.PackageKeys;

/**
 * First-run guide: shown once after the privacy screen; finishing it opens the main screen.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_GUIDE_SHOWN = "key_guide_shown";

    public GuideActivity() {
        super(R.layout.activity_guide);
    }

    public static boolean isShowGuide() {
        return !SPUtils.getInstance().getBoolean(KEY_GUIDE_SHOWN);
    }

    public static void startGuideActivity(Activity activity) {
        activity.startActivity(new Intent(activity, GuideActivity.class));
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btnGuideStart).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SPUtils.getInstance().put(KEY_GUIDE_SHOWN, true);
        Intent intent = new Intent();
        intent.setAction(PackageKeys.prefixWithPackage(".MAIN"));
        startActivity(intent);
        finish();
    }
}
