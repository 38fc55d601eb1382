package com.free.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;

/**
 * Shows the app's name on the splash and reports the end of its countdown on the main thread.
 */
public class AppInfoView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (animListener != null) {
                animListener.onAnimEnd();
            }
        }
    };
    private AnimListener animListener;
    private long duration;

    public AppInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(AppUtils.getAppName());
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        startCountdown((int) duration);
    }

    /**
     * Restarts the countdown; the listener hears once, countdown milliseconds from now.
     */
    public void startCountdown(int countdown) {
        handler.removeCallbacks(endRunnable);
        handler.postDelayed(endRunnable, countdown);
    }

    public void stop() {
        handler.removeCallbacks(endRunnable);
    }

    public interface AnimListener {
        void onAnimEnd();
    }
}
