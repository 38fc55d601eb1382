/*
 * Shows a confirm/cancel dialog whose title and tips depend on the type string given at
 * construction. onCreate picks the texts and wires both buttons, and onClick forwards the choice
 * to the inherited mListener. The back key and outside touches go through the cancel listener set
 * in onCreate, so the listener hears onCancel from either a button or a cancel.
 */
package com.free.allconnect.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.free.allconnect.R;
import com.free.base.dialog.CommonBaseSafeDialog;

public class SelectServerPingTimeoutDialog extends CommonBaseSafeDialog implements View.OnClickListener {
    public static final String TYPE_SERVER = "type_server";
    public static final String TYPE_COUNTRY = "type_country";
    /**
     * Read only in onCreate, so a change after the dialog is first created does not alter the
     * shown texts.
     */
    public String type = SelectServerPingTimeoutDialog.TYPE_SERVER;

    public SelectServerPingTimeoutDialog(Activity activity) {
        super(activity, R.style.dialog_untran);
    }

    public SelectServerPingTimeoutDialog(Activity activity, String type) {
        super(activity, R.style.dialog_untran);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_server_ping_timeout_layout);

        TextView title = findViewById(R.id.tv_dialog_title);
        TextView sub_title = findViewById(R.id.tv_dialog_sub_title);

        // Both views must be present before either text is set, so a layout lacking one keeps its
        // default texts.
        if (title != null && sub_title != null) {
            // Only an exact TYPE_SERVER match gets the server texts; TYPE_COUNTRY, null or any
            // other string falls to the country texts.
            if (TextUtils.equals(type, TYPE_SERVER)) {
                title.setText(R.string.selected_server_ping_timeout_title);
                sub_title.setText(R.string.selected_server_ping_timeout_tips);
            } else {
                title.setText(R.string.selected_country_ping_timeout_title);
                sub_title.setText(R.string.selected_country_ping_timeout_tips);
            }
        }

        View okButton = findViewById(R.id.action_ok_btn);
        if (okButton != null)
            okButton.setOnClickListener(this);

        View cancelButton = findViewById(R.id.action_cancel_btn);
        if (cancelButton != null)
            cancelButton.setOnClickListener(this);

        // The back key and outside touches report onCancel to the listener; the buttons dismiss
        // and report their own choice.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both button cases act only when a listener is set; with no listener the tap neither
            // dismisses nor reports.
            case R.id.action_ok_btn:
                if (mListener != null) {
                    showExitAnim(false);
                    // Dismissal comes before the callback, so the listener runs with the dialog
                    // already closing.
                    dismiss();
                    mListener.onOk();
                }
                break;
            case R.id.action_cancel_btn:
                if (mListener != null) {
                    // dismiss(), unlike cancel(), does not fire the OnCancelListener, so this path
                    // reports onCancel to the listener once, not twice.
                    dismiss();
                    mListener.onCancel();
                }
                break;
        }
    }
}
