/*
 * Reacts to a rating bar change by building an alert on the stored activity. Ratings of 4 or more
 * get the review text and a rate-us button backed by RateUsClickListener, and lower ratings get
 * the feedback text and a button backed by FeedbackClickListener. Each branch also picks a
 * matching show-info listener, which is passed to the builder before the dialog is built.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;
import android.support.v7.app.d;
import android.widget.RatingBar;

import com.drarilia.barandovpn.R;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    final MainActivity mainActivity;
    final MainActivity activity;

    RatingChangeListener(MainActivity mainActivity, MainActivity activity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    /**
     * Runs on every change, whether or not fromUser is set.
     */
    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        d.a alertBuilder;
        DialogInterface.OnClickListener listener;

        // The threshold is inclusive, so a rating of 4.0 takes the review branch and 3.5 takes the
        // feedback branch.
        if (rating >= 4) {
            alertBuilder = new d.a(
                    activity)
                    .a(R.string.rating_alert_title)
                    .b(R.string.rating_alert_review_content)
                    .a(false)
                    .a(R.string.menu_rate_us, new RateUsClickListener(this));
            listener = new ReviewAlertShowInfoListener(this);

        } else {

            alertBuilder = new d.a(
                    activity)
                    .a(R.string.rating_alert_title)
                    .b(R.string.rating_alert_feedback_content)
                    .a(false)
                    .a(R.string.menu_feedback, new FeedbackClickListener(this));
            listener = new FeedbackAlertShowInfoListener(this);


        }

        alertBuilder.a(listener).b();
    }
}
