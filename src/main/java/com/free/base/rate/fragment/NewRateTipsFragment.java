/*
 * Shows a star-rating prompt with a dot animation that repeats, moving from the dot toward the
 * rating bar, until the user taps or rates, and then leaves hiding to the host activity.
 * onCreateView records the prompt as shown, resets the shared flags and schedules a
 * DotAnimRunnable on the static handler after 400 ms. Each run animates the dot and, when that
 * animation ends, posts itself again after 300 ms unless a click, a rating or onDestroyView has
 * set a flag. A rating of exactly 5 goes to RateManager.rateApp and any lower value goes to the
 * feedback path. The host must implement HideListener, which onResume calls once a click or rating
 * has happened.
 */
package com.free.base.rate.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b.logging.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.free.base.R;
import com.free.base.rate.RateManager;
import com.free.base.rate.animation.TipAnimator;

import java.lang.ref.WeakReference;

public class NewRateTipsFragment extends Fragment implements View.OnClickListener {

    /**
     * These fields are static, so every instance shares one handler, one dot runnable and three
     * flags, and all of them outlive the fragment. onCreateView clears the click and destroy
     * flags, so each new view starts its own dot loop and is not hidden by an earlier click.
     */
    private static Handler handler = new Handler();
    /**
     * Chooses which end of the rating bar the dot aims at, and false aims one tenth of the width
     * in from the right end. Only DotAnimRunnable.run sets it, and only ever to true, so once
     * flipped it holds for later runs and later views in the process.
     */
    private static boolean rightToLeft = false;
    private static Runnable dotAnimRunnable;
    private static boolean clickSomething;
    private static boolean isDestroy;
    private View rateDot;
    private RatingBar ratingBar;
    /**
     * Host activity cast in onAttach and cleared in onDetach, so a late hideRateTIps call does
     * nothing.
     */
    private HideListener mListener;

    public NewRateTipsFragment() {
    }

    private void hideRateTIps() {
        if (mListener != null) {
            mListener.onHide();
        }
    }

    /**
     * The caller has already truncated the rating to int, so 4.5 stars arrives as 4 and takes the
     * feedback branch; only a full 5 opens rateApp and records a good rating.
     */
    private void openRatingAction(int rating) {
        if (rating == 5) {
            RateManager.rateApp(getActivity());
            RateManager.recordRatedGood();
        } else {
            RateManager.startMaskPeriod();
            RateManager.sendFeedbackEmail(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement HideListener, so mListener is
        // non-null for as long as the fragment is attached.
        if (context instanceof HideListener) {
            mListener = (HideListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap on the root view counts: the dot loop sees the flag when its current animation
        // ends and stops, and onResume later hides the prompt.
        clickSomething = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_rate_fragment_layout, container, false);

        rateDot = view.findViewById(R.id.rate_dot);
        ratingBar = view.findViewById(R.id.rate_bar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user act, so setting the rating from code starts
                // neither the rating nor the feedback path.
                if (fromUser) {
                    clickSomething = true;

                    Logger.log("rating = " + rating);
                    // The float is truncated, not rounded, so 4.9 becomes 4.
                    openRatingAction((int) rating);
                }
            }
        });
        ((TextView) view.findViewById(R.id.rate_star_title_text)).setText(
                getString(R.string.rate_us_title, AppUtils.getAppName()));

        view.setOnClickListener(this);

        RateManager.recordPromptShown();

        clickSomething = false;
        isDestroy = false;
        dotAnimRunnable = new DotAnimRunnable(rateDot, ratingBar);
        // Clears anything still queued on the shared handler, such as a loop posted for an earlier
        // view, before posting, so only the new runnable is queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dotAnimRunnable, 400);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Set before the queue is cleared, so an animation still running ends without posting
        // again and clears the handler instead.
        isDestroy = true;

        handler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after a click or rating, the host is asked to hide the prompt;
        // without either, nothing happens.
        if (clickSomething) {
            hideRateTIps();
        }
    }

    public interface HideListener {
        void onHide();
    }

    /**
     * Holds the dot and the bar weakly, so a queued or running loop does not keep a destroyed view
     * alive; a cleared reference ends the run without posting again.
     */
    private static class DotAnimRunnable implements Runnable {
        private final WeakReference<View> viewRef;
        private final WeakReference<RatingBar> barRef;

        public DotAnimRunnable(View view, RatingBar ratingBar) {
            viewRef = new WeakReference<>(view);
            barRef = new WeakReference<>(ratingBar);
        }

        @Override
        public void run() {
            View dot = viewRef.get();
            if (dot == null) {
                return;
            }

            final Rect fromRect = new Rect();
            dot.getGlobalVisibleRect(fromRect);

            final RatingBar bar = barRef.get();
            if (bar == null) {
                return;
            }

            final Rect toRect = new Rect();
            bar.getGlobalVisibleRect(toRect);

            // The target is one tenth of the bar width in from an end. For a bar from x=100 to
            // x=600, w=500 and oneW=50, so the left-to-right target is x=550; a dot centred at
            // x=300 gives dx=300-550=-250, within w. dy is the dot's centre y minus the bar's, for
            // example 200-800=-600.
            int w = toRect.right - toRect.left;

            int dx;
            int oneW = (int) (w / 10.0);

            if (rightToLeft) {
                dx = (toRect.left + oneW);
            } else {
                dx = (toRect.right - oneW);
            }

            int dy = toRect.centerY();

            dx = fromRect.centerX() - dx;
            dy = fromRect.centerY() - dy;

            // When the dot is more than a bar width from the right-end target, the loop switches
            // to the left-end target: with w=500 and a dot at x=1200, dx=650 is over 500, so the
            // target becomes 150 and dx=1050.
            if (Math.abs(dx) > w) {
                rightToLeft = true;

                dx = toRect.left + oneW;
                dx = fromRect.centerX() - dx;
            }

            // Made visible for the animation; the end listener hides it again before the 300 ms
            // wait.
            dot.setVisibility(View.VISIBLE);

            final AnimatorSet tipAnimatorSet = TipAnimator.createTipAnimation(dot, dx, dy);
            if (tipAnimatorSet != null) {
                tipAnimatorSet.cancel();
                tipAnimatorSet.start();

                tipAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A loop from an earlier view ends here, so it neither doubles nor clears
                        // the loop of the current view.
                        if (dotAnimRunnable != DotAnimRunnable.this) {
                            return;
                        }
                        if (!clickSomething && !isDestroy) {
                            View dot = viewRef.get();
                            if (dot == null) {
                                return;
                            }

                            dot.setVisibility(View.INVISIBLE);
                            // Posts the same runnable again, and it recomputes both rectangles, so
                            // a moved or resized bar is followed on the next pass.
                            handler.postDelayed(dotAnimRunnable, 300);
                        } else {
                            // After a click, a rating or onDestroyView the loop stops and anything
                            // left on the shared handler is dropped.
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                });
            }
        }
    }
}
