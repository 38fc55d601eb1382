/*
 * Shows a connection-failure screen with three HTML-formatted tips and two buttons, and each click
 * leaves the screen by its own route. Tip one opens the system Wi-Fi settings, tip two opens the
 * server list, and tip three closes with RESULT_OK so a caller that used startActivityForResult
 * can retry. The report button keeps the screen open until the error-report dialog is dismissed. A
 * page-show statistic is sent on each resume.
 */
package com.drarilia.barandovpn.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.drarilia.barandovpn.R;
import com.drarilia.barandovpn.config.ServerListActivity;
import com.free.allconnect.report.StatsReporter;
import com.free.allconnect.zendesk.ReportErrorDialog;
import com.free.base.BaseActivity;

public class ConnectFailedActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Request code the caller matches in onActivityResult; ConnectFragment retries the connection
     * when this screen returns RESULT_OK under it.
     */
    public static final int REQUEST_CODE_START_CONNECT_FAILED = 30000;

    public ConnectFailedActivity() {
        super(R.layout.activity_connect_failed);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ConnectFailedActivity.class);
        // A context that is not an activity has no task to start into, so the new-task flag is
        // added; without it startActivity would throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, ConnectFailedActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_START_CONNECT_FAILED);
    }

    @Override
    protected void initViews() {
        TextView tvTips1 = findViewById(R.id.tv_dialog_tips1);
        TextView tvTips2 = findViewById(R.id.tv_dialog_tips2);
        TextView tvTips3 = findViewById(R.id.tv_dialog_tips3);
        // Each tip view is filled and made clickable only when the layout has it; the two buttons
        // are looked up without a null check.
        if (tvTips1 != null) {
            tvTips1.setText(Html.fromHtml(getString(R.string.connection_failed_tips_1)));
            tvTips1.setOnClickListener(this);
        }
        if (tvTips2 != null) {
            tvTips2.setText(Html.fromHtml(getString(R.string.connection_failed_tips_2)));
            tvTips2.setOnClickListener(this);
        }

        if (tvTips3 != null) {
            tvTips3.setText(Html.fromHtml(getString(R.string.connection_failed_tips_3)));
            tvTips3.setOnClickListener(this);
        }

        findViewById(R.id.btnBackToHome).setOnClickListener(this);
        findViewById(R.id.btnReportLog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_tips1:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                // falls through to finish()
            case R.id.btnBackToHome:
                finish();
                break;
            case R.id.tv_dialog_tips2:
                ServerListActivity.startActivity(this);
                finish();
                break;
            case R.id.btnReportLog:
                reportConnectLog();
                break;
            case R.id.tv_dialog_tips3:
                // RESULT_OK is what the caller reads as "try again"; the other exits finish with
                // the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * The screen finishes once the dialog is dismissed, whichever way it was closed.
     */
    private void reportConnectLog() {
        ReportErrorDialog dialog = new ReportErrorDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportPageShow("ConnectFail");
    }
}
