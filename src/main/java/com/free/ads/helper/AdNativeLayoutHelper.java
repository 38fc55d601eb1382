/*
 * Sizes and decorates the views of an AdMob native ad from an AdPlaceBean, looking each view up by
 * a fixed id inside contentView. The image helpers keep the first ad image's aspect ratio across
 * the screen width minus a margin. For the close-on-big-image style, both setup methods clear the
 * media layout's side and top margins. They then show either a close icon at once, when the show
 * time is 0, or a skip label that counts down from the show time and only gets the real click
 * listener when the countdown ends. setupNativeAdLayout also sizes the static image when no media
 * view is used.
 */
package com.free.ads.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.b.logging.Logger;
import com.free.ads.R;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.listener.AdOnClickListener;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

/**
 * admob 广告布局帮助类
 */
public class AdNativeLayoutHelper {

    /**
     * 设置Admob 原生广告中的图片的高度，宽度根据广告分辨率，计算高度
     */
    public static void setNativeImageHeightDefault(View contentView, List<NativeAd.Image> images) {
        // Uses a 16 dp margin.
        setNativeImageHeight(contentView, images, 16);
    }

    /**
     * 设置Admob 原生广告中的图片的高度，宽度根据广告分辨率，计算高度
     */
    public static void setNativeImageHeight(View contentView, List<NativeAd.Image> images, int dpWidth) {
        View imageView = contentView.findViewById(R.id.ad_native_image_view);
        if (images != null && images.size() > 0) {
            // Only the first image is measured.
            Bitmap bitmap = ImageUtils.drawable2Bitmap(images.get(0).getDrawable());
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            double ratio = width * 1.0 / height;
            // The cast to int drops the fraction.
            int realHeight = (int) ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(dpWidth)) / ratio);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = realHeight;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据配置参数，设置Admob 原生广告样式
     */
    public static void setupNativeMediaView(AdPlaceBean placeBean, View contentView, AdOnClickListener onClickListener) {
        // Every style other than AD_STYLE_CLOSE_ON_BIG_IMAGE returns without changing anything.
        int showStyle = placeBean.getAdStyle();
        if (showStyle == AdPlaceBean.AD_STYLE_CLOSE_ON_BIG_IMAGE) {
            /**
             * MediaView media显示全屏
             */
            View mediaView = contentView.findViewById(R.id.ad_native_media_view);
            TextView textView = contentView.findViewById(R.id.ad_native_skip);
            ImageView imageView = contentView.findViewById(R.id.ad_native_close);
            FrameLayout mediaLayout = contentView.findViewById(R.id.ad_native_media_view_layout);
            // RelativeLayout params, so the media layout's parent must be a RelativeLayout. The
            // only margin kept is the ad_dp16 dimension at the bottom.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            Resources resources = Utils.getApp().getResources();
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.ad_dp16);
            mediaLayout.setLayoutParams(layoutParams);
            // Lets the media view fill the frame's width while its height follows its content.
            FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaView.setLayoutParams(mediaLayoutParams);
            // A show time of 0 makes the close icon clickable at once; any other value starts the
            // skip countdown.
            if (placeBean.getShowTime() == 0) {
                imageView.setVisibility(View.VISIBLE);
                // The close icon is a square whose side is getShowCloseSize dp. Its background
                // must be a GradientDrawable, and Color.parseColor throws IllegalArgumentException
                // on a color string it does not recognise.
                int dpSize = ConvertUtils.dp2px(placeBean.getShowCloseSize());
                GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground();
                gradientDrawable.setColor(Color.parseColor(placeBean.getBackGroundColor()));
                FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(dpSize, dpSize);
                imageView.setLayoutParams(closeLayoutParams);
                imageView.setOnClickListener(onClickListener);
            } else {
                textView.setVisibility(View.VISIBLE);
                int dpSize2xp = ConvertUtils.dp2px(placeBean.getShowCloseSize());
                GradientDrawable gradientDrawable1 = (GradientDrawable) textView.getBackground();
                gradientDrawable1.setColor(Color.parseColor(placeBean.getBackGroundColor()));
                FrameLayout.LayoutParams skipLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpSize2xp);
                skipLayoutParam.topMargin = SizeUtils.dp2px(2);
                textView.setLayoutParams(skipLayoutParam);
                // Seconds become milliseconds: a show time of 5 animates from 5000 down to 0 over
                // 5000 ms.
                int realShowTimeMill = placeBean.getShowTime() * 1000;
                ValueAnimator valueAnimator = ObjectAnimator.ofInt(realShowTimeMill, 0);
                valueAnimator.setDuration(realShowTimeMill);
                // While the countdown runs, a click on the label is only logged, so it cannot
                // close the ad yet.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log("click skip btn...");
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Swaps in the final text and the caller's click listener. ValueAnimator
                        // also calls onAnimationEnd after a cancel, so a cancelled countdown
                        // unlocks the label as well.
                        textView.setText(R.string.ad_skip_ads_msg);
                        textView.setOnClickListener(onClickListener);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        // Integer division shows whole seconds: 5000 shows 5, but 4999 already
                        // shows 4, so each number is shown for up to one second before it drops.
                        textView.setText(Utils.getApp().getString(R.string.ad_skip_ads_count_msg, animatedValue / 1000));
                    }
                });
                valueAnimator.start();

            }
        }
    }

    /**
     * 根据配置参数，设置Admob 原生广告样式
     */
    public static void setupNativeAdLayout(AdPlaceBean placeBean, View contentView, boolean showMediaView, List<NativeAd.Image> adImages, AdOnClickListener onClickListener) {
        int showStyle = placeBean.getAdStyle();
        if (showStyle == AdPlaceBean.AD_STYLE_CLOSE_ON_BIG_IMAGE) {
            TextView textView = contentView.findViewById(R.id.ad_native_skip);
            ImageView imageView = contentView.findViewById(R.id.ad_native_close);
            FrameLayout mediaLayout = contentView.findViewById(R.id.ad_native_media_view_layout);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            Resources resources = Utils.getApp().getResources();
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.ad_dp16);
            mediaLayout.setLayoutParams(layoutParams);
            // The image is sized only when no media view is shown and at least one image is
            // present.
            if (!showMediaView) {
                View imageView1 = contentView.findViewById(R.id.ad_native_image_view);
                if (adImages != null && adImages.size() > 0) {
                    Bitmap bitmap = ImageUtils.drawable2Bitmap(adImages.get(0).getDrawable());
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    double ratio = width * 1.0 / height;
                    // Uses the full screen width with no margin: 1080 / 1.911 ≈ 565 px for a
                    // 1200×628 image.
                    int realHeight = (int) (ScreenUtils.getScreenWidth() / ratio);
                    ViewGroup.LayoutParams layoutParams1 = imageView1.getLayoutParams();
                    layoutParams1.height = realHeight;
                    imageView1.setLayoutParams(layoutParams1);
                }
            }
            if (placeBean.getShowTime() == 0) {
                imageView.setVisibility(View.VISIBLE);
                int dpSize = ConvertUtils.dp2px(placeBean.getShowCloseSize());
                GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground();
                gradientDrawable.setColor(Color.parseColor(placeBean.getBackGroundColor()));
                FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(dpSize, dpSize);
                imageView.setLayoutParams(closeLayoutParams);
                imageView.setOnClickListener(onClickListener);
            } else {
                textView.setVisibility(View.VISIBLE);
                int dpSize2xp = ConvertUtils.dp2px(placeBean.getShowCloseSize());
                GradientDrawable gradientDrawable1 = (GradientDrawable) textView.getBackground();
                gradientDrawable1.setColor(Color.parseColor(placeBean.getBackGroundColor()));
                FrameLayout.LayoutParams skipLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpSize2xp);
                skipLayoutParam.topMargin = SizeUtils.dp2px(2);
                textView.setLayoutParams(skipLayoutParam);
                int realShowTimeMill = placeBean.getShowTime() * 1000;
                ValueAnimator valueAnimator = ObjectAnimator.ofInt(realShowTimeMill, 0);
                valueAnimator.setDuration(realShowTimeMill);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log("click skip btn...");
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textView.setText(R.string.ad_skip_ads_msg);
                        textView.setOnClickListener(onClickListener);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        textView.setText(Utils.getApp().getString(R.string.ad_skip_ads_count_msg, animatedValue / 1000));
                    }
                });
                valueAnimator.start();

            }
        } else {
            // For every other style only the image height is set, with 16 dp taken off each side.
            if (!showMediaView) {
                View imageView1 = contentView.findViewById(R.id.ad_native_image_view);
                if (adImages != null && adImages.size() > 0) {
                    Bitmap bitmap = ImageUtils.drawable2Bitmap(adImages.get(0).getDrawable());
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    double ratio = width * 1.0 / height;
                    // Example: 1080 − 96 px at density 3 = 984, and 984 / 1.911 ≈ 514 px.
                    int imageWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16 + 16);
                    int realHeight = (int) (imageWidth / ratio);
                    Logger.log("imageWidth = " + imageWidth + "ratio = " + ratio + " imageHeight = " + realHeight);
                    ViewGroup.LayoutParams layoutParams1 = imageView1.getLayoutParams();
                    layoutParams1.height = realHeight;
                    imageView1.setLayoutParams(layoutParams1);
                }
            }
        }
    }
}
