/*
 * Holds the shared state and callback plumbing for one ad slot, generic over the network's ad type
 * T. Subclasses start a request in loadAd and route network events into onBaseAdLoadStart,
 * onBaseAdLoadSuccess, onBaseAdLoadError and onBaseAdClicked, which forward to the optional
 * listeners. They also route events into the report methods, which send analytics for one place id
 * only and show debug toasts. Subclasses whose loadAd uses adItem need setAdItem called first, and
 * that call also registers their listener through setAdListener.
 */
package com.free.ads.bean;

import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.free.ads.listener.AdClickListener;
import com.free.ads.listener.AdLoadListener;
import com.free.ads.report.AdReporter;
import com.free.ads.toast.ToastHelper;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public abstract class AdObject<T> {

    /**
     * Changes the caller's builder in place, so callers run it before build(); any status other
     * than NON_PERSONALIZED leaves the builder as it was.
     */
    protected void checkIfAddAdmobNPA(AdRequest.Builder builder) {
        // Request non-personalized ads when the consent status says so
        if (ConsentInformation.getInstance(Utils.getApp()).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes. For example, an ad with cacheTime
     * 1,000,000 counts as available until the clock reaches 2,800,000, exclusive.
     */
    protected static final int EXPIRED_TIME = 30 * 60 * 1000;

    /**
     * Set by subclass error callbacks; the Facebook subclasses read it in isLoading, so a failed
     * request stops counting as loading.
     */
    public boolean isLoadFailed;

    /**
     * Epoch milliseconds of the last successful load. It is zero until then, which makes every
     * expiry check fail because the gap from now far exceeds EXPIRED_TIME.
     */
    protected long cacheTime;

    protected long createTime;

    protected long startLoadTime;

    protected long loadFinishTime;

    protected int weight;

    protected T adItem;

    protected String adPlaceId;

    protected String adSize;

    public String adPlacementId;

    protected String sourceName;

    public String adFormatType;

    protected String adScreen;

    /**
     * Optional load listener; while null, load events are not forwarded.
     */
    public AdLoadListener adCallback;

    public AdClickListener adClickCallback;

    public AdObject() {
    }

    public String getAdScreen() {
        return adScreen;
    }

    public void setAdScreen(String adScreen) {
        this.adScreen = adScreen;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AdObject setAdCallback(AdLoadListener callback) {
        this.adCallback = callback;
        return this;
    }

    public void setAdClickCallback(AdClickListener adClickCallback) {
        this.adClickCallback = adClickCallback;
    }

    /**
     * Subclasses call this right after starting a request; it forwards to the listener's onAdShown
     * and then shows a debug toast tagged 0.
     */
    public void onBaseAdLoadStart() {
        if (adCallback != null) {
            adCallback.onAdShown();
        }

        ToastHelper.showDebugToast(this, 0);
    }

    /**
     * Only the "vpn_unlock2" placement is sent to AdReporter, but the debug toast, tagged 2 with
     * the error code as text, appears for every placement. Putting the constant first in equals
     * keeps a null place id from throwing.
     */
    public void reportAdLoadFailedEvent(int errorCode) {
        if ("vpn_unlock2".equals(getAdPlaceId())) {
            AdReporter.reportAdRequestFailed(getAdPlaceId(), getSourceName(), getAdFormatType());
        }

        ToastHelper.showDebugToastWithMessage(this, 2, String.valueOf(errorCode));
    }

    public void reportAdClickEvent() {
        if ("vpn_unlock2".equals(getAdPlaceId())) {
            AdReporter.reportAdClicked(getAdPlaceId(), getSourceName(), getAdFormatType());
        }
    }

    /**
     * Uses the same placement filter as the failure report; the debug toast here is tagged 1.
     */
    public void reportAdLoadSuccessEvent() {
        if ("vpn_unlock2".equals(getAdPlaceId())) {
            AdReporter.reportAdRequestSuccess(getAdPlaceId(), getSourceName(), getAdFormatType());
        }

        ToastHelper.showDebugToast(this, 1);
    }

    public void reportAdShowEvent() {
        if ("vpn_unlock2".equals(getAdPlaceId())) {
            AdReporter.reportAdShown(getAdPlaceId(), getSourceName(), getAdFormatType());
        }
    }

    public void onBaseAdLoadError() {
        if (adCallback != null) {
            adCallback.onAdFailed();
        }
    }

    public void onBaseAdLoadSuccess() {
        if (adCallback != null) {
            adCallback.onAdLoaded(this);
        }
    }

    public void onBaseAdClicked() {
        if (adClickCallback != null) {
            adClickCallback.onAdClicked();
        }
    }

    public String getAdPlaceId() {
        return adPlaceId;
    }

    public void setAdPlaceId(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getAdFormatType() {
        return adFormatType;
    }

    public void setAdFormatType(String adFormatType) {
        this.adFormatType = adFormatType;
    }

    public String getAdSize() {
        return adSize;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public String getAdPlacementId() {
        return adPlacementId;
    }

    public void setAdPlacementId(String adPlacementId) {
        this.adPlacementId = adPlacementId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public T getAdItem() {
        return adItem;
    }

    /**
     * Stores the item and at once registers the subclass's listener on it, so the item must be
     * non-null for subclasses whose setAdListener dereferences it.
     */
    public void setAdItem(T adItem) {
        this.adItem = adItem;
        setAdListener();
    }

    protected abstract void setAdListener();

    public long getStartLoadTime() {
        return startLoadTime;
    }

    public void setStartLoadTime(long startLoadTime) {
        this.startLoadTime = startLoadTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLoadFinishTime(long loadFinishTime) {
        this.loadFinishTime = loadFinishTime;
    }

    public long getLoadFinishTime() {
        return loadFinishTime;
    }

    public abstract void destroy();

    public abstract void loadAd();

    public abstract boolean isLoading();

    /**
     * Each subclass combines a loaded test with the EXPIRED_TIME window, and each showAd checks
     * this before displaying.
     */
    public abstract boolean isAdAvailable();

    public abstract boolean showAd();

    @Override
    public String toString() {
        return "AdObject{" +
                "isLoadFailed=" + isLoadFailed +
                ", cacheTime=" + cacheTime +
                ", createTime=" + createTime +
                ", startLoadTime=" + startLoadTime +
                ", loadFinishTime=" + loadFinishTime +
                ", weight=" + weight +
                ", adPlaceId='" + adPlaceId + '\'' +
                ", adSize='" + adSize + '\'' +
                ", adPlacementId='" + adPlacementId + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", adFormatType='" + adFormatType + '\'' +
                '}';
    }
}
