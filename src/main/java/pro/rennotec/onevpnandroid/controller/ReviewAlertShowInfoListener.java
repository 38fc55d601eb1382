/*
 * Dialog click handler that switches the main screen's header to the info panel whichever button
 * fired it. It keeps the parent RatingChangeListener only to reach that listener's activity.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;

final class ReviewAlertShowInfoListener implements DialogInterface.OnClickListener {
    final RatingChangeListener parent;

    ReviewAlertShowInfoListener(RatingChangeListener parentListener) {
        parent = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int value) {

        //show info header
        MainActivity.showInfoHeader(parent.mainActivity);
    }
}
