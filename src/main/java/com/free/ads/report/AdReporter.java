/*
 * Builds report event names from ad identifiers and posts each one as a ReportEvent on the default
 * EventBus. An empty part drops the event without posting anything.
 */
package com.free.ads.report;

import android.text.TextUtils;

import com.free.base.event.ReportEvent;

import org.greenrobot.eventbus.EventBus;

public class AdReporter {

    public static void postEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        EventBus.getDefault().post(new ReportEvent(event));
    }

    public static void reportAdRequestSuccess(String adPlacementId, String adSource, String adPlaceId) {
        postAdEvent(adPlacementId, adSource, adPlaceId, "ReqAdsSuccess");
    }

    /**
     * The parts are joined with no separator; for example, "home", "admob", "p1" and "ShowAds"
     * become "homeadmobp1ShowAds".
     */
    public static void postAdEvent(String adPlacementId, String adSource, String adPlaceId, String suffix) {
        if (TextUtils.isEmpty(adPlacementId)) {
            return;
        }
        if (TextUtils.isEmpty(adSource)) {
            return;
        }
        if (TextUtils.isEmpty(adPlaceId)) {
            return;
        }
        postEvent(adPlacementId + adSource + adPlaceId + suffix);
    }

    /**
     * Posts "CanShowAds" plus the suffix, for example "CanShowAdsHome".
     */
    public static void reportCanShowAds(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return;
        }
        postEvent("CanShowAds" + suffix);
    }

    /**
     * Uses the "ReqAdsFailed" suffix under the same non-empty rules as postAdEvent.
     */
    public static void reportAdRequestFailed(String adPlacementId, String adSource, String adPlaceId) {
        if (TextUtils.isEmpty(adPlacementId)) {
            return;
        }
        if (TextUtils.isEmpty(adSource)) {
            return;
        }
        if (TextUtils.isEmpty(adPlaceId)) {
            return;
        }
        postAdEvent(adPlacementId, adSource, adPlaceId, "ReqAdsFailed");
    }

    public static void reportAdShown(String adPlacementId, String adSource, String adPlaceId) {
        postAdEvent(adPlacementId, adSource, adPlaceId, "ShowAds");
    }

    public static void reportAdClicked(String adPlacementId, String adSource, String adPlaceId) {
        postAdEvent(adPlacementId, adSource, adPlaceId, "ClickAds");
    }
}
