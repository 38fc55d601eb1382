/*
 * Dialog click handler that opens the Google Play page and marks the user as rated, so later
 * connected states show the info panel instead of the rating panel. It then switches the header to
 * the info panel through the parent listener's activity.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;

import pro.rennotec.onevpnandroid.manager.UtilManager;

final class RateUsClickListener implements DialogInterface.OnClickListener {
    final RatingChangeListener parent;

    RateUsClickListener(RatingChangeListener parentListener) {
        parent = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int value) {

        //open google play to leave feedback
        UtilManager.getInstance().openGooglePlay();
        UtilManager.getInstance().setIsUserRated(true);

        //show info header
        MainActivity.showInfoHeader(parent.mainActivity);
    }
}
