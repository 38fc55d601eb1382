/*
 * Builds one AnimatorSet that carries a view out to an offset and back in three phases, all
 * started together and kept apart only by start delays. From 0 to 700 ms the view grows from
 * nothing while moving to (-deltaX, -deltaY). From 700 to 1600 ms its scale and alpha pulse in
 * place. From 1600 to 2300 ms it shrinks back to nothing while returning to zero translation.
 */
package com.free.base.rate.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class TipAnimator {

    public static AnimatorSet createTipAnimation(View dot, float deltaX, float deltaY) {
        long duration = 700;
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(dot, View.SCALE_X, 0f, 1f).setDuration(duration);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(dot, View.SCALE_Y, 0f, 1f).setDuration(duration);
        ObjectAnimator translateXIn = ObjectAnimator.ofFloat(dot, View.TRANSLATION_X, 0, -deltaX).setDuration(duration);
        ObjectAnimator translateYIn = ObjectAnimator.ofFloat(dot, View.TRANSLATION_Y, 0, -deltaY).setDuration(duration);

        // The pulse keyframes are spread evenly over 900 ms, dipping twice to 0.85 scale and 0.75
        // alpha. They end at 1, so the out phase starts from full size.
        ObjectAnimator scaleXAttention = ObjectAnimator.ofFloat(dot, View.SCALE_X, 1f, 0.85f, 0.9f, 0.95f, 1f, 0.95f, 0.9f, 0.85f, 1f).setDuration(900);
        ObjectAnimator scaleYAttention = ObjectAnimator.ofFloat(dot, View.SCALE_Y, 1f, 0.85f, 0.9f, 0.95f, 1f, 0.95f, 0.9f, 0.85f, 1f).setDuration(900);
        ObjectAnimator alphaAttention = ObjectAnimator.ofFloat(dot, View.ALPHA, 1f, 0.75f, 0.8f, 0.85f, 1f, 0.85f, 0.8f, 0.75f, 1f).setDuration(900);

        scaleXAttention.setStartDelay(duration);
        scaleYAttention.setStartDelay(duration);
        alphaAttention.setStartDelay(duration);

        // 700 + 900 = 1600 ms, the point where the pulse ends and the return begins.
        long startDelay = duration + 900;
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(dot, View.SCALE_X, 1f, 0f).setDuration(duration);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(dot, View.SCALE_Y, 1f, 0f).setDuration(duration);
        ObjectAnimator translateXOut = ObjectAnimator.ofFloat(dot, View.TRANSLATION_X, -deltaX, 0).setDuration(duration);
        ObjectAnimator translateYOut = ObjectAnimator.ofFloat(dot, View.TRANSLATION_Y, -deltaY, 0).setDuration(duration);
        scaleXOut.setStartDelay(startDelay);
        scaleYOut.setStartDelay(startDelay);
        translateXOut.setStartDelay(startDelay);
        translateYOut.setStartDelay(startDelay);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXIn, scaleYIn, translateXIn, translateYIn,
                scaleXAttention, scaleYAttention, alphaAttention,
                scaleXOut, scaleYOut, translateXOut, translateYOut);
        return set;
    }
}
