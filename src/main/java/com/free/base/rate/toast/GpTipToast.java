/*
 * Opens a package's store page and, when the store app itself starts, shows a full-screen toast
 * whose inner layout fades in, rises and fades out. rateApp tries an explicit store activity first
 * and queues the toast only if that starts. Otherwise it falls back to a market URI and then a web
 * URL, with no toast. show attaches the view and starts a two-pass animator on translationLayout,
 * and cancel stops that animator.
 */
package com.free.base.rate.toast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.free.base.R;

public class GpTipToast extends Toast {

    private final ViewGroup translationLayout;
    private final View view;
    private final Context context;
    private ValueAnimator animator;
    Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public GpTipToast(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.rate_gp_tip_toast_layout, null);
        translationLayout = view.findViewById(R.id.rate_translation_layout);
        setGravity(Gravity.FILL, 0, 0);
        setDuration(Toast.LENGTH_LONG);
    }

    private static void showWithDelay(final Context context) {
        if(context == null) return;
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GpTipToast(context).show();
            }
        }, 1200);
    }

    public static void rateApp(Context context, String packageName) {
        if(openVendingApp(context, packageName)) {
            showWithDelay(context);
            return;
        }
        openMarket(context, packageName);
    }

    /**
     * Any exception from startActivity, such as no matching activity, is swallowed and returned as
     * false, which drives the fallbacks.
     */
    public static boolean tryStart(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openMarket(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The market URI is tried first. Only if it fails to start is the same page opened over
        // https, and that result is ignored.
        if (!tryStart(context, marketIntent)) {
            marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            tryStart(context, marketIntent);
        }
    }

    public static boolean openVendingApp(Context context, String packageName) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rateIntent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        rateIntent.setData(Uri.parse(new StringBuilder("market://details?id=").append(packageName).toString()));
        return tryStart(context, rateIntent);
    }

    public void applyView() {
        super.setView(view);
    }

    public void startAnimation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The two quarter terms cancel, so height is half the display height: for 1920 px, 960 +
        // 480 - 480 = 960.
        int height = wm.getDefaultDisplay().getHeight() / 2 + wm.getDefaultDisplay().getHeight() / 4 - wm.getDefaultDisplay().getHeight() / 4;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = (float) valueAnimator.getAnimatedValue();
                float scale = 1;
                float alpha = 1;
                // In the first quarter, scale falls from 1.5 to 1 and alpha rises from 0 to 1; at
                // 0.1, scale is 1.3 and alpha 0.4. In the last quarter, alpha fades from 1 to 0,
                // and between the two both stay at 1.
                if (animatedFraction <= 0.25) {
                    scale = 1.5f - animatedFraction * 4 * 0.5f;
                    alpha = animatedFraction * 4;
                }
                if (animatedFraction >= 0.75) {
                    alpha = (1 - animatedFraction) * 4;
                }
                // Movement waits out the first quarter, then eases over the remaining three. At
                // 0.625 the input is 0.5 and the ease gives 0.5, so with height 960 the layout
                // sits 480 px up. It reaches the full height at 1.
                float t = interpolator.getInterpolation(Math.max(animatedFraction - .25f, 0) / .75f);
                int offset = (int) ((height) * t);
                translationLayout.setAlpha(alpha);
                translationLayout.setScaleX(scale);
                translationLayout.setScaleY(scale);
                translationLayout.setTranslationY(-offset);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                GpTipToast.this.animator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // 1500 ms of linear time, repeated once with RESTART, so the rise plays twice over 3000 ms
        // and jumps back to the start between passes.
        animator.setDuration(1500);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void cancel() {
        // Nulling the field makes the next startAnimation build a fresh animator.
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        super.cancel();
    }

    @Override
    public void show() {
        // The view is attached here, just before super.show, because a Toast without a view cannot
        // be shown.
        applyView();
        super.show();
        startAnimation();
    }
}
