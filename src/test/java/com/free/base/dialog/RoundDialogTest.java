/*
 * Shows a RoundDialog and a SingleRoundDialog over an AboutUsActivity built by Robolectric. It
 * checks that tapping the first dialog's OK button and the second dialog's root view each dismiss
 * that dialog. Each tap must also reach the shared listener exactly once, OK first and cancel
 * second.
 */
package com.free.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.free.base.R;
import com.free.base.settings.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundDialogTest {

    @Test
    public void okAndBackgroundTapReachTheListener() {
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        CommonBaseSafeDialog.DialogButtonListener listener = new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOk() {
                calls.append("ok ");
            }

            @Override
            public void onCancel() {
                calls.append("cancel ");
            }
        };

        RoundDialog dialog = RoundDialog.showDialog(activity, R.string.rate_feedback_title, R.string.loading, true);
        // The listener is set only after showDialog has returned, so the click handlers must look
        // it up at tap time.
        dialog.setDialogButtonListener(listener);
        dialog.findViewById(R.id.action_ok_btn).performClick();
        assertFalse(dialog.isShowing());

        SingleRoundDialog single = SingleRoundDialog.showDialog(activity, R.string.rate_feedback_title);
        single.setDialogButtonListener(listener);
        // A tap on the background root view counts as cancel, which is why the expected record
        // ends with cancel.
        single.findViewById(R.id.dialog_root_view).performClick();
        assertFalse(single.isShowing());

        // The builder records calls in order, so this exact text proves one onOk followed by one
        // onCancel, with no extra callback from either tap.
        assertEquals("ok cancel ", calls.toString());
    }
}
