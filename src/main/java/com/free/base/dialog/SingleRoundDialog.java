/*
 * Single-title confirmation dialog with OK and cancel buttons, wired the same way as the two-line
 * round dialog but using a layout without a subtitle.
 */
package com.free.base.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.free.base.R;

public class SingleRoundDialog extends CommonBaseSafeDialog implements View.OnClickListener {
    public SingleRoundDialog(Activity context, int titleId) {
        this(context, context.getString(titleId));
    }

    public SingleRoundDialog(Activity context, String title) {
        super(context, R.style.dialog_untran);
        setCancelable(true);
        setContentView(R.layout.base_single_title_dialog_layout);
        TextView titleTextView = findViewById(R.id.tv_dialog_title);

        // A view missing from the layout makes the handler print the error and dismiss the dialog.
        try {
            titleTextView.setText(title);

            findViewById(R.id.action_cancel_btn).setOnClickListener(this);
            findViewById(R.id.action_ok_btn).setOnClickListener(this);
            findViewById(R.id.dialog_root_view).setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            dismiss();
        }
    }

    /**
     * Returns a dialog that is already showing; a listener set afterwards still receives the later
     * clicks.
     */
    public static SingleRoundDialog showDialog(Activity context, int titleId) {
        SingleRoundDialog dialog = new SingleRoundDialog(context, titleId);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the root view cancels just like the cancel button, and listener callbacks run
        // after the dialog is closed.
        if (id == R.id.action_cancel_btn || id == R.id.dialog_root_view) {
            cancel();
            if (mListener !=null)
                mListener.onCancel();
        } else if (id == R.id.action_ok_btn) {
            dismiss();
            if (mListener !=null)
                mListener.onOk();
        }
    }

}
