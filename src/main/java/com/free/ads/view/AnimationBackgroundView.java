/*
 * Draws a full-size rectangle filled with a repeating diagonal linear gradient and slides that
 * gradient a little on every frame to animate the background. onSizeChanged builds the shader for
 * the current size and attaches it to the paint. onDraw then advances gradientOffset, shifts the
 * shader's local matrix through shiftGradientMatrix and, while animating is true, schedules the
 * next frame. setAccelerateRatio changes how far each frame moves the gradient.
 */
package com.free.ads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AnimationBackgroundView extends View {


    private static int[] paletteColors = {
            -499359, -567431, -2075238, -4690478, -7899945, -10772263, -13772317,
            -10438754, -10699906, -6964874,
            -18917, -22528, -35072, -499359,
    }; //色值表1,颜色渲染方案

    private static int[] gradientColors = {
            -95414, -1361570, -3192693, -6399817, -8754498, -12416315,
            -13327447, -12336263, -7817375, -2245058,
            -95414,
    }; //色值表2,颜色渲染方案

    /**
     * Position of the gradient, measured in view sizes, kept in the range [0,
     * gradientColors.length - 1).
     */
    private float gradientOffset; //颜色渲染偏移量
    private LinearGradient gradient; //Shader类
    public boolean animating = true; //是否动画中
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG); //画笔
    /**
     * Speeds up the animation: each frame adds accelerateRatio * 0.09 + 0.01 to gradientOffset.
     */
    private float accelerateRatio = 0.01f;

    /**
     * The shader's local matrix is set from these five matrices in turn.
     */
    private final Matrix[] matrices = {new Matrix(), new Matrix(), new Matrix(), new Matrix(), new Matrix()}; //矩阵,用于渲染到View画布
    /**
     * Starts at -1 so that the first increment selects matrices[0].
     */
    private int matrixIndex = -1;


    public AnimationBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 渐变偏移
     */
    private void shiftGradientMatrix(int width, int height) {
        // This method relies on gradient having already been created in onSizeChanged.
        matrixIndex++;
        Matrix matrix = matrices[matrixIndex % matrices.length];
        matrix.reset(); //矩阵重置
        // An offset of k moves the gradient by k view widths and k view heights along its
        // diagonal.
        matrix.setTranslate(gradientOffset * width, gradientOffset * height); //渐变偏移
        gradient.setLocalMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //颜色渲染
        gradientOffset = (float) (gradientOffset + (accelerateRatio * 0.09 + 0.01f));
        // The gradient spans 10 view sizes. Wrapping at 10 moves it back by one full period, so
        // with REPEAT tiling the picture does not jump.
        gradientOffset %= gradientColors.length - 1;
        int width = getMeasuredWidth(); //View 宽度
        int height = getMeasuredHeight(); //View 高度
        shiftGradientMatrix(width, height);
        canvas.drawRect(0, 0, width, height, paint);//绘制背景

        // Calling invalidate from onDraw asks for another frame, which keeps the animation running
        // while the flag is true.
        if (animating) {
            invalidate();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        int colorSpaceLength = gradientColors.length - 1; //色值表2
        float[] stops = new float[gradientColors.length]; //渐变因子
        // The 11 colors give 10 steps, so fraction is 0.1 and the stops are 0, 0.1, …, 1.0.
        float fraction = 1.0f / colorSpaceLength;
        for (int i = 0; i < colorSpaceLength + 1; i++) {
            stops[i] = i * fraction;
        }

        //渐变
        gradient = new LinearGradient(
                0, 0, w * colorSpaceLength, colorSpaceLength * h, gradientColors, stops, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        shiftGradientMatrix(w, h);
        invalidate();
    }


    /**
     * For example, a ratio of 1.0 makes each frame add 0.1 to the offset.
     */
    public void setAccelerateRatio(float accelerateRatio) {
        this.accelerateRatio = accelerateRatio;
        invalidate();
    }

}
