/*
 * Shows a star-rating prompt in one of two layouts, chosen by the arguments from newInstance, with
 * a dot animation that repeats, pointing from the dot toward the rating bar until the user taps or
 * rates. onCreate reads the layout type; onCreateView inflates that layout, records the prompt as
 * shown, resets the shared flags and schedules DotAnimRunnable on the static handler after 400 ms.
 * Each run posts itself again 300 ms after its animation ends until a click, a rating or
 * onDestroyView sets a flag. A rating of exactly 5 goes to RateManager.rateApp and any lower one
 * to the feedback path, and then an optional RateListener receives the rating. On resume the
 * fragment removes itself with a slide transaction once RateManager no longer wants the prompt or
 * the user has clicked.
 */
package com.free.base.rate.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class RateTipsFragment extends Fragment implements View.OnClickListener {

    /**
     * Layout choices for newInstance; any value other than LAYOUT_TYPE_CARD, such as 5, picks the
     * common layout.
     */
    public static final int LAYOUT_TYPE_CARD = 0;
    public static final int LAYOUT_TYPE_COMMON = 1;
    private static final String RATE_LAYOUT_TYPE = "rate_layout_type";
    /**
     * These fields are static, so every instance shares one handler, one dot runnable and three
     * flags, and all of them outlive the fragment. onCreateView clears the click and destroy
     * flags, so each new view starts its own dot loop and is not hidden by an earlier click.
     */
    private static Handler handler = new Handler();
    private static Runnable dotAnimRunnable;
    private static boolean clickSomething;
    private static boolean isDestroy;
    /**
     * Chooses which end of the rating bar the dot aims at. Only DotAnimRunnable.run sets it, and
     * only to true, so once flipped it holds for later runs and later views in the process.
     */
    private static boolean rightToLeft = false;
    private View rateRootView;
    private View rateDot;
    private RatingBar ratingBar;

    /**
     * Stays the card layout when the fragment is created without arguments.
     */
    private int layoutType = LAYOUT_TYPE_CARD;
    private RateListener rateFragmentListener;

    public RateTipsFragment() {

    }

    /**
     * Removes this fragment through the host activity's support FragmentManager, using slide
     * animations. It returns without effect when the fragment is not added or has no activity, and
     * any exception from building or committing the transaction is printed, not thrown.
     */
    private void hideRateTIps() {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }
        try {
            // Begin fragment transaction
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fab_slide_in_from_right_slow, R.anim.fab_slide_out_to_left,
                    R.anim.fab_slide_in_from_right, R.anim.fab_slide_out_to_left);
            transaction.remove(RateTipsFragment.this);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the layout type in the arguments bundle, which onCreate reads back, so the choice
     * survives when the fragment is recreated from its arguments.
     */
    public static RateTipsFragment newInstance(int layoutType) {
        RateTipsFragment fragment = new RateTipsFragment();

        Bundle args = new Bundle();
        args.putInt(RATE_LAYOUT_TYPE, layoutType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The rating arrives truncated, so 4.5 stars becomes 4 and takes the feedback branch; only 5
     * opens rateApp. When the fragment is no longer added, nothing happens, including the listener
     * call, and the listener is told only after RateManager has acted.
     */
    private void openRatingAction(int rating) {
        FragmentActivity activity = getActivity();

        if (!isAdded() || activity == null) {
            return;
        }

        if (rating == 5) {
            RateManager.rateApp(activity);
            RateManager.recordRatedGood();
        } else {
            RateManager.startMaskPeriod();
            RateManager.sendFeedbackEmail(activity);
        }

        if (rateFragmentListener != null) {
            rateFragmentListener.onRated(rating);
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap on the root view counts: the dot loop stops when its current animation ends, and
        // the next onResume removes the fragment.
        clickSomething = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            layoutType = getArguments().getInt(RATE_LAYOUT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId;
        if (layoutType == LAYOUT_TYPE_CARD) {
            layoutId = R.layout.rate_fragment_layout_card;
        } else {
            layoutId = R.layout.rate_fragment_layout;
        }
        View view = inflater.inflate(layoutId, container, false);

        rateRootView = view.findViewById(R.id.rateRootView);
        rateDot = view.findViewById(R.id.rate_dot);
        ratingBar = view.findViewById(R.id.rate_bar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user act, so setting the rating from code triggers no
                // rating or feedback.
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
        // Clears anything still queued on the shared handler, such as a loop from an earlier view,
        // so only the new runnable is queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dotAnimRunnable, 400);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Set before the queue is cleared, so an animation still running ends without posting
        // again.
        isDestroy = true;

        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view is hidden at once, so it disappears even when the removal returns early or
        // its transaction throws. While the prompt stays, onDismissed is called on every resume.
        if (!RateManager.shouldShowRatePrompt() || clickSomething) {
            rateRootView.setVisibility(View.GONE);
            hideRateTIps();
        } else if (rateFragmentListener != null) {
            rateFragmentListener.onDismissed();
        }
    }

    /**
     * Kept only in this instance and not in the arguments, so a recreated fragment has no listener
     * until this is called again.
     */
    public void setRateFragmentListener(RateListener rateFragmentListener) {
        this.rateFragmentListener = rateFragmentListener;
    }

    public interface RateListener {
        void onDismissed();

        void onRated(int rating);
    }

    /**
     * Holds the dot and the bar weakly, so a queued or running loop does not keep a destroyed view
     * alive; a cleared reference ends the run.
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
            // x=600, w=500 and oneW=50, so the left-to-right target is x=550, and a dot at x=300
            // gives dx=-250. dy is the dot's centre y minus the bar's, for example 200-800=-600.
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

            // Beyond one bar width the loop switches to the left-end target: with w=500 and a dot
            // at x=1200, dx=650 is over 500, so the target becomes 150 and dx=1050.
            if (Math.abs(dx) > w) {
                rightToLeft = true;

                dx = toRect.left + oneW;
                dx = fromRect.centerX() - dx;
            }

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
                            // Posts the same runnable again after 300 ms, and it recomputes both
                            // rectangles on each pass.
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
