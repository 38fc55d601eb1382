/*
 * Progress dialog whose dismiss is skipped while the owning Activity is finishing; the
 * constructor's context must be an Activity, or the cast throws.
 */
package com.free.base.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class SafeProgressDialog extends ProgressDialog {
    private Activity activity;

    public SafeProgressDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    @Override
    public void dismiss() {
        if (activity !=null && !activity.isFinishing())
            super.dismiss();
    }

}
