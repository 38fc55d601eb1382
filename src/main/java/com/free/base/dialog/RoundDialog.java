/*
 * Confirmation dialog with a title, a subtitle, an OK button and an optional cancel button, built
 * on the safe base dialog. Each constructor ends in the String form, which inflates the layout and
 * wires every clickable view to onClick. The static showDialog helpers construct and show in one
 * call and return the dialog, so a listener can be attached afterwards. Clicks on cancel or on the
 * root view cancel and report onCancel; OK dismisses and reports onOk.
 */
package com.free.base.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.free.base.R;

public class RoundDialog extends CommonBaseSafeDialog implements View.OnClickListener {

    public RoundDialog(Activity context, int titleId, int subTitleId) {
        // Strings are read from the application context through Utils, and the cancel button is
        // shown.
        this(context, Utils.getApp().getString(titleId), Utils.getApp().getString(subTitleId), true);
    }

    public RoundDialog(Activity context, int titleId, int subTitleId, boolean showCancelButton) {
        this(context, context.getString(titleId),
                context.getString(subTitleId), showCancelButton);
    }

    public RoundDialog(Activity context, String title, String subTitle) {
        // String titles default to no cancel button, unlike the two-argument resource-id
        // constructor.
        this(context, title, subTitle, false);
    }

    public RoundDialog(Activity context, String title, String subTitle, boolean showCancelButton) {
        super(context, R.style.dialog_untran);
        setCancelable(true);
        setContentView(R.layout.base_dialog_layout);
        TextView titleTextView = findViewById(R.id.tv_dialog_title);
        TextView subTitleTextView = findViewById(R.id.tv_dialog_sub_title);

        // If any view is missing from the layout, the exception is printed and the dialog is
        // dismissed.
        try {
            titleTextView.setText(title);
            subTitleTextView.setText(subTitle);

            View cancelBtn = findViewById(R.id.action_cancel_btn);
            cancelBtn.setOnClickListener(this);
            if (!showCancelButton) {
                cancelBtn.setVisibility(View.GONE);
            }
            findViewById(R.id.action_ok_btn).setOnClickListener(this);
            // Tapping the root view counts as cancel, as handled in onClick.
            findViewById(R.id.dialog_root_view).setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            dismiss();
        }
    }

    public static RoundDialog showDialog(Activity context, int titleId, int subTitleId) {
        RoundDialog dialog = new RoundDialog(context, titleId, subTitleId);
        dialog.show();
        return dialog;
    }

    public static RoundDialog showDialog(Activity context, int titleId, int subTitleId, boolean showCancelButton) {
        RoundDialog dialog = new RoundDialog(context, titleId, subTitleId, showCancelButton);
        dialog.show();
        return dialog;
    }

    public static RoundDialog showDialog(Activity context, String title, String subTitle) {
        RoundDialog dialog = new RoundDialog(context, title, subTitle);
        dialog.show();
        return dialog;
    }

    public static RoundDialog showDialog(Activity context, String title, String subTitle, boolean showCancelButton) {
        RoundDialog dialog = new RoundDialog(context, title, subTitle, showCancelButton);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_cancel_btn || id == R.id.dialog_root_view) {
            // Both branches close the dialog before calling the listener, so a listener that opens
            // another dialog does so after this one is closed.
            cancel();
            if (mListener != null)
                mListener.onCancel();
        } else if (id == R.id.action_ok_btn) {
            dismiss();
            if (mListener != null)
                mListener.onOk();
        }
    }

}
