/*
 * Dialog click handler that ignores which button fired it and switches the main screen's header to
 * the info panel, reaching the activity through the parent listener.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;

final class FeedbackAlertShowInfoListener implements DialogInterface.OnClickListener {
    final RatingChangeListener parent;

    FeedbackAlertShowInfoListener(RatingChangeListener parentListener) {
        parent = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int value) {
        //show info header
        MainActivity.showInfoHeader(parent.mainActivity);
    }
}
