/*
 * Image view that draws its image turned 5 degrees counter-clockwise about its own center and
 * always measures itself to a fixed size taken from the screen.
 */
package com.free.ads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class RotateImageView extends AppCompatImageView {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getTop();
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        // save and restore limit the rotation to this image, so later drawing on the canvas is not
        // tilted.
        canvas.save();
        //以下两个值确定旋转Canvas的时候的中心位置(即不动点)
        float rx = (right - left) / 2.0f;
        float ry = (bottom - top) / 2.0f;
        // A negative angle turns the canvas counter-clockwise.
        canvas.rotate(-5f, rx, ry);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces the size worked out by super. For example, on a 1080 px wide screen at
        // density 3, the view is 1080 - 180 = 900 px wide and 540 px tall.
        setMeasuredDimension(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(60), ConvertUtils.dp2px(180));
    }

}
