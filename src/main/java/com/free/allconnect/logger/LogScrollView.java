/*
 * Keeps a log view pinned to its newest line until the user touches it. A touch-down clears
 * stickToBottom, and scrolling back to the exact bottom sets it again. scrollToBottom jumps down
 * only while the flag is set, so callers can call it after each append without pulling the view
 * away from where the user is reading.
 */
package com.free.allconnect.logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LogScrollView extends ScrollView {
    private boolean stickToBottom = true;

    public LogScrollView(Context context) {
        super(context);
    }

    public LogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogScrollView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public void scrollToBottom() {
        if (stickToBottom) {
            fullScroll(FOCUS_DOWN);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Assumes at least one child; the last child's height is the full scrollable content
        // height.
        View view = getChildAt(getChildCount() - 1);
        // Bottom means an exact match: with a 1000px child in a 400px view, only t == 600 restores
        // sticking.
        if (t == view.getHeight() - getHeight()) {
            stickToBottom = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stickToBottom = false;
        }
        return super.onTouchEvent(ev);
    }
}
