/*
 * Gives ad screens a base activity whose helper paints a root view with one of ten gradient
 * drawables, picked at random on each call.
 */
package com.free.ads.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.free.ads.R;

import java.util.Random;

public class BaseAdActivity extends AppCompatActivity {

    /**
     * Does nothing for a null view. Otherwise a fresh Random picks the background, so repeated
     * calls on the same view may give different gradients.
     */
    protected void setRandomColorBackground(View mRootView) {
        if (mRootView == null) {
            return;
        }
        int backgroundId;
        // nextInt(10) yields 0 to 9 with equal chance, one value per case below, so each gradient
        // is picked about one time in ten; for example 6 selects the orange drawable.
        int randomInt = new Random().nextInt(10);
        switch (randomInt) {
            case 0:
                backgroundId = R.drawable.ad_bg_gradient_blue;
                break;
            case 1:
                backgroundId = R.drawable.ad_bg_gradient_green;
                break;
            case 2:
                backgroundId = R.drawable.ad_bg_gradient_green_blue;
                break;
            case 3:
                backgroundId = R.drawable.ad_bg_gradient_light_blue;
                break;
            case 4:
                backgroundId = R.drawable.ad_bg_gradient_light_green;
                break;
            case 5:
                backgroundId = R.drawable.ad_bg_gradient_dark_purple;
                break;
            case 6:
                backgroundId = R.drawable.ad_bg_gradient_orange;
                break;
            case 7:
                backgroundId = R.drawable.ad_bg_gradient_purple;
                break;
            case 8:
                backgroundId = R.drawable.ad_bg_gradient_red;
                break;
            case 9:
                backgroundId = R.drawable.ad_bg_gradient_yellow;
                break;
            default:
                return;
        }
        mRootView.setBackgroundResource(backgroundId);
    }
}
