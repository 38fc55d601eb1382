/*
 * Top level of the ad configuration: a lastUpdated string kept as given and the list of
 * AdPlaceBean placements, both null until set.
 */
package com.free.ads.config;

import java.util.List;

/**
 * 广告配置bean
 */
public class AdsConfigBean {

    private String lastUpdated;

    private List<AdPlaceBean> ads;

    public List<AdPlaceBean> getAds() {
        return ads;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setAds(List<AdPlaceBean> ads) {
        this.ads = ads;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
