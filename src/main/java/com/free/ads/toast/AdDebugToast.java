/*
 * Builds a custom debug toast from an AdObject. It fills the app name, place id, source, placement
 * id and a format label chosen by the ad's class. Mode 1 adds load start, finish and duration
 * rows; mode 2 adds those plus an error row. ToastHelper creates and shows it only in debug mode.
 */
package com.free.ads.toast;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.free.ads.R;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobIntAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.FbIntAd;
import com.free.ads.bean.FbNativeAd;

/**
 * Debug toast listing an ad's app, place, source, placement and format; the mode selects
 * detail level and position, not display time.
 */
public class AdDebugToast extends Toast {

    /**
     * adObject must not be null; text and inflation both use the application context.
     */
    public AdDebugToast(AdObject adObject, int mode, String errorMsg) {
        super(Utils.getApp());
        // Inflated with a null parent because the toast, not a view group, owns this view.
        View toastView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_debug_toast_view, null);
        TextView appName = toastView.findViewById(R.id.ad_debug_app_name);
        appName.setText(Utils.getApp().getString(R.string.ad_debug_ad_app_name, AppUtils.getAppName()));
        TextView adPlaceId = toastView.findViewById(R.id.ad_debug_ad_place_id);
        adPlaceId.setText(Utils.getApp().getString(R.string.ad_debug_ad_place_id, adObject.getAdPlaceId()));
        TextView adSource = toastView.findViewById(R.id.ad_debug_ad_source);
        adSource.setText(Utils.getApp().getString(R.string.ad_debug_ad_source, adObject.getSourceName()));
        TextView adPlacementId = toastView.findViewById(R.id.ad_debug_ad_placement_id);
        adPlacementId.setText(Utils.getApp().getString(R.string.ad_debug_ad_placement_id, adObject.getAdPlacementId()));
        TextView adFormat = toastView.findViewById(R.id.ad_debug_ad_format);
        // The first matching class wins; any other AdObject is labelled "Unknown Format".
        if (adObject instanceof AdmobIntAd) {
            adFormat.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Admob Int"));
        } else if (adObject instanceof AdmobNativeAd) {
            adFormat.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Admob Native"));
        } else if (adObject instanceof FbIntAd) {
            adFormat.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Fb Int"));
        } else if (adObject instanceof FbNativeAd) {
            adFormat.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Fb Native"));
        } else if (adObject instanceof AdmobAdvanceAd) {
            adFormat.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Admob Advance"));
        } else {
            adFormat.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Unknown Format"));
        }
        // The three timing rows are made visible only in modes 1 and 2.
        if (mode == 2 || mode == 1) {
            TextView adStartLoadTime = toastView.findViewById(R.id.ad_debug_ad_start_load_time);
            adStartLoadTime.setVisibility(View.VISIBLE);
            adStartLoadTime.setText(Utils.getApp().getString(R.string.ad_debug_ad_start_load_time, TimeUtils.millis2String(adObject.getStartLoadTime())));
            TextView adFinishLoadTime = toastView.findViewById(R.id.ad_debug_ad_finish_load_time);
            adFinishLoadTime.setVisibility(View.VISIBLE);
            adFinishLoadTime.setText(Utils.getApp().getString(R.string.ad_debug_ad_finish_load_time, TimeUtils.millis2String(adObject.getLoadFinishTime())));
            TextView adLoadConsumeTime = toastView.findViewById(R.id.ad_debug_ad_load_consume_time);
            adLoadConsumeTime.setVisibility(View.VISIBLE);
            // The load duration is shown as a whole number of seconds between start and finish.
            adLoadConsumeTime.setText(Utils.getApp().getString(R.string.ad_debug_ad_consume_time, TimeUtils.getTimeSpan(adObject.getStartLoadTime(), adObject.getLoadFinishTime(), TimeConstants.SEC)));
        }
        // The error row needs both mode 2 and a non-empty message; mode 2 with no message shows
        // only the timing rows.
        if (mode == 2 && !TextUtils.isEmpty(errorMsg)) {
            TextView adLoadErrorMsg = toastView.findViewById(R.id.ad_debug_ad_error_msg);
            adLoadErrorMsg.setVisibility(View.VISIBLE);
            adLoadErrorMsg.setText(errorMsg);
        }
        setView(toastView);
        // Mode 0 shows the toast at the top, mode 1 in the center, and any other value at the
        // bottom.
        setGravity(mode == 0 ? Gravity.TOP : mode == 1 ? Gravity.CENTER : Gravity.BOTTOM, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }
}
