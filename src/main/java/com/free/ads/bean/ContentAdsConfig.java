/*
 * fastjson parses this from an object with app_status and ads_list keys; each list entry is a
 * ContentAdsBean.
 */
package com.free.ads.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ContentAdsConfig {

    /**
     * Named values for appStatus; the field keeps whatever integer the JSON supplies and stays 0,
     * equal to APP_STATUS_NORMAL, unless it is set.
     */
    public static final int APP_STATUS_NORMAL = 0;
    public static final int APP_STATUS_PAUSED = 1;

    @JSONField(name = "app_status")
    private int appStatus;

    @JSONField(name = "ads_list")
    private List<ContentAdsBean> adsList;

    public List<ContentAdsBean> getAdsList() {
        return adsList;
    }

    public void setAdsList(List<ContentAdsBean> adsList) {
        this.adsList = adsList;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    @Override
    public String toString() {
        return "ContentAdsConfig{" +
                "appStatus=" + appStatus +
                ", adsList=" + adsList +
                '}';
    }

}
