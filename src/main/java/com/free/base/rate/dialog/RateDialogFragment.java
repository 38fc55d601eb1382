/*
 * Shows a star-rating dialog with a hint dot that keeps flying to the last star until the dialog
 * is touched or destroyed. buildDialog posts a StarHintRunnable on a static handler. Each run
 * plays TipAnimator's sequence and, when it ends, posts the static dotRunnable again unless a
 * static flag says to stop. A rating sends a 5 to the store and anything lower to feedback,
 * reports through RateCallback and dismisses.
 */
package com.free.base.rate.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b.logging.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.free.base.R;
import com.free.base.rate.RateManager;
import com.free.base.rate.animation.TipAnimator;

import java.lang.ref.WeakReference;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "a";
    private RateCallback listener;
    /**
     * These flags are static, so they are shared by every instance and the repeating hint. A new
     * dialog resets both in buildDialog, so its hint loops until it is touched.
     */
    private static boolean userInteracted = false;
    private static boolean destroyed = false;
    private RatingBar ratingBar;
    private View dot;
    private static Runnable dotRunnable;
    /**
     * Created once per class load, so every dialog and every hint run share this queue.
     * removeCallbacksAndMessages(null) on it drops all pending hint runs, not only this
     * instance's.
     */
    private static Handler handler = new Handler();


    public static RateDialogFragment newInstance() {
        return newInstance(null);
    }

    public static RateDialogFragment newInstance(Fragment targetFragment) {
        RateDialogFragment fragment = new RateDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, 0);
        }
        return fragment;
    }

    /**
     * Set only by handleRating before it dismisses, so onDismiss can tell a rating apart from a
     * plain close.
     */
    boolean rated;

    /**
     * The caller truncates the float rating, so 4.5 becomes 4 and only a full five stars takes the
     * store branch. Every other value, including 0, starts the mask period and opens the feedback
     * email.
     */
    private void handleRating(int rating) {
        if(rating == 5) {
            RateManager.rateApp(getActivity());
            RateManager.recordRatedGood();
        } else {
            RateManager.startMaskPeriod();
            RateManager.sendFeedbackEmail(getActivity());
        }
        if(listener != null) {
            listener.onRated(rating);
        }
        // Set before dismiss(), so onDismiss sees it whenever it runs and skips onDismissed.
        rated = true;
        dismiss();
    }

    @SuppressLint("InflateParams")
    public AlertDialog buildDialog(Bundle savedInstanceState) {
        // The flags are static and stay true after a previous dialog's onDestroy or touch. They
        // must be cleared here, or the new hint stops after its first cycle.
        destroyed = false;
        userInteracted = false;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.rate_dialog_fragment_layout, null);

        dot = view.findViewById(R.id.rate_dot);
        ratingBar = view.findViewById(R.id.rate_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    userInteracted = true;
                    Logger.debug("rating = " + rating);
                    handleRating((int) rating);
                }
            }
        });

        TextView textView = view.findViewById(R.id.rate_star_title_text);
        textView.setText(getString(R.string.rate_us_title, AppUtils.getAppName()));
        // A click anywhere on the root view counts as interaction and ends the hint loop after its
        // current cycle.
        view.setOnClickListener(this);
        RateManager.recordPromptShown();
        dotRunnable = new StarHintRunnable(dot, ratingBar);
        // Clearing the shared handler first keeps a loop left by an earlier dialog from running
        // beside this one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dotRunnable, 400);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        AlertDialog dialog = builder.create();
        try {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rate_background_transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Holds only weak references, so a run queued on the static handler does not keep the views
     * alive. If either view has been collected, the run returns without posting again, which ends
     * the loop.
     */
    private static class StarHintRunnable implements Runnable {
        private final WeakReference<View> dotRef;
        private final WeakReference<RatingBar> barRef;

        public StarHintRunnable(View view, RatingBar bar) {
            dotRef = new WeakReference<>(view);
            barRef = new WeakReference<>(bar);
        }

        @Override
        public void run() {
            try {
                View dot = dotRef.get();
                if (dot == null) {
                    return;
                }
                Rect from = new Rect();
                dot.getGlobalVisibleRect(from);

                RatingBar ratingBar = barRef.get();
                if (ratingBar == null) {
                    return;
                }
                Rect stars = new Rect();
                ratingBar.getGlobalVisibleRect(stars);

                // Target the middle of the last star: one tenth of the bar's width left of its right edge
                int singleStarWidth = ((int) ((stars.right - stars.left) / 10d));
                int targetX = stars.right - singleStarWidth;
                int y = stars.centerY();
                int deltaX = from.centerX() - targetX;
                int deltaY = from.centerY() - y;

                dot.setVisibility(View.VISIBLE);
                AnimatorSet set = TipAnimator.createTipAnimation(dot, deltaX, deltaY);
                if (set == null) {
                    return;
                }
                set.cancel();
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The flags are read only when a cycle ends, so a touch or destroy lets
                        // the current 2300 ms cycle finish. The handler is then cleared so that no
                        // queued run restarts the loop.
                        if (userInteracted || destroyed) {
                            handler.removeCallbacksAndMessages(null);
                            return;
                        }
                        View dot1 = dotRef.get();
                        if (dot1 == null) {
                            return;
                        }
                        dot1.setVisibility(View.INVISIBLE);
                        // Posts through the static field, so the loop goes on with whatever
                        // runnable the latest buildDialog stored.
                        handler.postDelayed(dotRunnable, 300);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(RateCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        userInteracted = true;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The flag stops a running cycle from posting again. Clearing the handler drops a run that
        // is already queued.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!rated && listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onShown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setWindowAnimations(R.style.animation_slide_from_right);
    }


    /**
     * onShown fires on every resume, so it can fire more than once per dialog. For a given
     * dismissal, either onRated or onDismissed is reported, never both.
     */
    public interface RateCallback {
        void onShown();
        void onRated(int rating);
        void onDismissed();
    }
}
