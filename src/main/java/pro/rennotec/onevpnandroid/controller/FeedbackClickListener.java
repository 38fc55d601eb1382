/*
 * Handles the button of the alert that RatingChangeListener builds for ratings below 4. It records
 * the user as rated, opens FeedbackActivity, and then calls MainActivity.showInfoHeader on the
 * same activity.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;
import android.content.Intent;

import pro.rennotec.onevpnandroid.manager.UtilManager;

final class FeedbackClickListener implements DialogInterface.OnClickListener {
    final RatingChangeListener parent;

    FeedbackClickListener(RatingChangeListener parentListener) {
        parent = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Disable show up ratting alert
        UtilManager.getInstance().setIsUserRated(true);

        // Feedback scene
        Intent intent = new Intent(parent.activity, FeedbackActivity.class);
        // The Intent takes its context from parent.activity, but it is started from
        // parent.mainActivity; both are the MainActivity references given to RatingChangeListener.
        parent.mainActivity.startActivity(intent);

        MainActivity.showInfoHeader(parent.mainActivity);
    }
}
