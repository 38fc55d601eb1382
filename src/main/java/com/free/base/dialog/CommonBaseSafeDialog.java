/*
 * Dialog base class that guards show, dismiss and cancel against a missing or finishing Activity.
 * It stretches its window to fill the screen and slides in from the right by default. Subclasses
 * set their own content and call mListener's onOk or onCancel from their click handlers; the
 * Activity passed to the constructor is kept and checked on every show, dismiss and cancel.
 */
package com.free.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.free.base.R;

public class CommonBaseSafeDialog extends AppCompatDialog {

    /**
     * Set by setDialogButtonListener and may stay null, so subclasses check it before calling.
     */
    protected DialogButtonListener mListener;
    protected boolean showAnim = true;
    private boolean showExitAim = true;
    protected Activity activity;

    public CommonBaseSafeDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    public CommonBaseSafeDialog(Activity context, int resId) {
        super(context, resId);
        this.activity = context;
    }

    public void setDialogButtonListener(DialogButtonListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        try {
            // When the Activity is finishing the call is skipped silently; any exception from the
            // framework is printed and swallowed, the same as in dismiss and cancel.
            if (activity != null && !activity.isFinishing())
                super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (activity != null && !activity.isFinishing())
                super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        try {
            if (activity != null && !activity.isFinishing())
                super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Making both dimensions MATCH_PARENT lets the window cover the whole screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (showAnim)
            getWindow().setWindowAnimations(R.style.animation_slide_from_right);
    }

    public interface DialogButtonListener {
        void onOk();

        void onCancel();
    }

    /**
     * Passing false clears window animations with 0, but onStart sets the slide again if showAnim
     * is true, so call order matters.
     */
    public void showExitAnim(boolean showExitAim) {
        this.showExitAim = showExitAim;
        if (!showExitAim)
            getWindow().setWindowAnimations(0);// 0.no animation
    }
}
