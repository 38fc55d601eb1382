/*
 * Shows an exit dialog with a native ad for the "vpn_shouye2" place. It uses a cached ad when one
 * exists and otherwise starts a TimedAdLoader. onCreate binds the views, widens the info layout
 * and calls showHomeNativeAd. That method schedules a 3-second message on the handler; if no ad
 * has been inflated when it arrives, handleMessage replaces the spinner with the failure layout.
 * doInflateAd hides both and renders the ad into the card. Clicking exit dismisses the dialog and
 * notifies the OnExitListener; clicking cancel only dismisses.
 */
package com.free.ads.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.TimedAdLoader;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.helper.AdmobAdRenderer;
import com.free.ads.listener.AdLoadListener;
import com.free.base.dialog.CommonBaseSafeDialog;

public class ExitAdDialog extends CommonBaseSafeDialog implements Handler.Callback, View.OnClickListener {

    private TimedAdLoader noCacheSyncAdLoader;
    private AdPlaceBean adPlaceBean;
    private AdObject nativeAdObject;
    private CardView adContainer;
    /**
     * Uses this dialog as its callback, so every delayed message posted below ends up in
     * handleMessage; msg.what is never checked.
     */
    private Handler handler = new Handler(this);
    private ProgressBar progressBar;
    private View adLoadFailedLayout;
    private FrameLayout loadInfoLayout;
    private OnExitListener onExitListener;

    public ExitAdDialog(Activity context) {
        super(context, R.style.dialog_untran);
    }

    /**
     * Does nothing until nativeAdObject is set. It expects that object to be an AdmobAdvanceAd
     * because of the cast below.
     */
    private void doInflateAd() {
        if (nativeAdObject != null) {
            progressBar.setVisibility(View.GONE);
            adLoadFailedLayout.setVisibility(View.GONE);
            AdmobAdvanceAd admobAdvanceAd = (AdmobAdvanceAd) nativeAdObject;
            AdmobAdRenderer.showExitDialog(admobAdvanceAd, 1, adContainer);
            // The exit view inside the rendered container gets its own listener, which dismisses
            // first and then notifies; the onClick path notifies first.
            View exitView = adContainer.findViewById(R.id.ad_native_dialog_exit);
            exitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onExitListener != null) {
                        onExitListener.onExit();
                    }
                }
            });
        }
    }

    /**
     * 展示退出广告
     */
    public static ExitAdDialog showExitDialogAd(Activity context) {
        ExitAdDialog adDialog = new ExitAdDialog(context);
        adDialog.show();
        return adDialog;
    }

    /**
     * 显示广告
     */
    private void showHomeNativeAd() {
        // Scheduled before every early return, so when ads are disabled, the user is VIP, the
        // place is missing or its status is off, the failure layout still appears after 3 seconds.
        handler.sendEmptyMessageDelayed(0, 3000L);
        adPlaceBean = AdCacheManager.getInstance().getAdPlaceBean("vpn_shouye2");
        if (!AdCacheManager.isAdsEnabled()) {
            return;
        }
        boolean aBoolean = SPUtils.getInstance().getBoolean("is_vip");
        if (aBoolean) {
            return;
        }
        if (adPlaceBean == null) {
            return;
        }
        if (adPlaceBean.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }
        //状态为0，无广告数据，不显示广告
        try {
            //尝试获取预加载 广告
            nativeAdObject = AdCacheManager.getInstance().getAdObject("vpn_shouye2");
            // The cached ad is taken out of the cache before it is shown; the call is made even
            // when getAdObject returned null.
            AdCacheManager.getInstance().removeCacheAd(nativeAdObject);
            if (nativeAdObject != null) {
                doInflateAd();
            } else {
                //无预加载 广告
                noCacheSyncAdLoader = new TimedAdLoader(this.getContext(), adPlaceBean).setCallback(new AdLoadListener() {
                    @Override
                    public void onAdShown() {
                        // Queues a second 3-second timeout. handleMessage only acts while the
                        // spinner is visible, so after doInflateAd has run it changes nothing.
                        handler.sendEmptyMessageDelayed(0, 3000L);
                    }

                    @Override
                    public void onAdLoaded(AdObject ad) {
                        nativeAdObject = ad;
                        doInflateAd();
                    }

                    @Override
                    public void onAdFailed() {

                    }
                }).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            adLoadFailedLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_native_dialog_exit) {
            if (onExitListener != null) {
                onExitListener.onExit();
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_dialog_native_ad);
        adContainer = findViewById(R.id.ad_native_container);
        progressBar = findViewById(R.id.progressBar);
        adLoadFailedLayout = findViewById(R.id.adLoadFailedLayout);
        loadInfoLayout = findViewById(R.id.load_info_layout);
        View exitView = findViewById(R.id.ad_native_dialog_exit);
        if (exitView != null) {
            exitView.setOnClickListener(this);
        }
        View cancelView = findViewById(R.id.ad_native_dialog_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        ViewGroup.LayoutParams layoutParams = loadInfoLayout.getLayoutParams();
        // Example: a 1080 px screen at density 3 gives 1080 − 36 = 1044 px.
        layoutParams.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(12.0f);
        loadInfoLayout.setLayoutParams(layoutParams);
        // Must come after the view lookups, because doInflateAd and handleMessage both use
        // progressBar and adLoadFailedLayout.
        showHomeNativeAd();
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    public interface OnExitListener {
        void onExit();
    }
}
