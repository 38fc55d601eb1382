/*
 * Shows a two-button error dialog whose buttons forward the choice to the inherited mListener and
 * then close it. onCreate wires both buttons to this class's onClick, which tells them apart by
 * view id.
 */
package com.free.allconnect.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.free.allconnect.R;
import com.free.base.dialog.CommonBaseSafeDialog;

/**
 * Dialog shown when the tunnel cannot be opened. The report button maps to onOk and the
 * reboot button to onCancel.
 */
public class OpenTunErrorDialog extends CommonBaseSafeDialog implements View.OnClickListener {
    public OpenTunErrorDialog(Activity activity) {
        super(activity, R.style.dialog_untran);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tun_error_layout);
        // Each button is wired only if the inflated layout contains it, so a layout without one of
        // the ids still opens without error.
        View report_btn = findViewById(R.id.action_report_error_btn);
        if (report_btn != null)
            report_btn.setOnClickListener(this);

        View reboot_btn = findViewById(R.id.action_go_reboot_btn);
        if (reboot_btn != null)
            reboot_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_report_error_btn:
                if (mListener != null) {
                    mListener.onOk();
                }
                break;
            case R.id.action_go_reboot_btn:
                if (mListener != null) {
                    mListener.onCancel();
                }
                break;
        }
        // Dismissal happens for any click, including when mListener is null.
        dismiss();
    }
}
