/*
 * Holds the settings of one ad placement: its ID, on/off status, how sources are prioritised and
 * cached, display limits and intervals, back-key behaviour, style, background colour and its list
 * of AdSourcesBean sources. Its int fields take the values of the paired constants declared at the
 * top, such as AD_STATUS_ON/OFF or PRIOR_MODE_COMPLEMENT/WEIGHT, but the setters accept any int
 * and nothing checks them. A freshly built bean has adStatus, priorMode and cacheMode at 0, which
 * equal AD_STATUS_OFF, PRIOR_MODE_COMPLEMENT and CACHE_MODE_NO_CACHE, until setters run. Only
 * getInterval and getShowCloseSize substitute defaults for bad values.
 */
package com.free.ads.config;

import java.util.List;

/**
 * 广告位bean
 */
public class AdPlaceBean {

    /**
     * 广告位ID
     */
    public static final String TYPE_VPN_QIDONG = "vpn_qidong";//启动

    /**
     * These string IDs are the keys for looking up a placement, as ContentIntAd does when it
     * passes TYPE_VPN_QIDONG to AdCacheManager.getAdPlaceBean.
     */
    public static final String TYPE_VPN_CAIDAN = "vpn_caidan";//菜单

    public static final String TYPE_VPN_UNLOCK = "vpn_unlock";//解锁

    public static final String TYPE_VPN_UNLOCK2 = "vpn_unlock2";//解锁2

    public static final String TYPE_VPN_IP_INFO = "vpn_ipinfo";//IP信息

    public static final String TYPE_VPN_CLOSE = "vpn_close";//关闭

    public static final String TYPE_VPN_CHANGE = "vpn_change";//切换

    public static final String TYPE_VPN_SHOUYE = "vpn_shouye";//首页

    public static final String TYPE_VPN_CONN = "vpn_conn";//连接

    public static final String TYPE_VPN_PROXY_APP = "vpn_proxyapp";//代理应用

    public static final String TYPE_VPN_SHOUYE2 = "vpn_shouye2";//首页2

    public static final String TYPE_VPN_START_PAGE = "vpn_startpage";//启动页

    /*--------------------------------------------------------------------------------------------*/

    /**
     * 广告状态 开
     */
    public static final int AD_STATUS_ON = 1;

    /**
     * 广告状态 关
     */
    public static final int AD_STATUS_OFF = 0;

    /**
     * 缓存模式 不缓存
     */
    public static final int CACHE_MODE_NO_CACHE = 0;

    /**
     * 缓存模式 缓存
     */
    public static final int CACHE_MODE_CACHE = 1;

    /**
     * 优先级模式 补位
     */
    public static final int PRIOR_MODE_COMPLEMENT = 0;

    /**
     * 优先级模式 权重
     */
    public static final int PRIOR_MODE_WEIGHT = 1;

    /**
     * 返回键不允许正常返回
     */
    public static final int BACK_MASK = 0;

    /**
     * 返回键允许正常返回
     */
    public static final int BACK_NOT_MASK = 1;

    /**
     * DEFAULT_INTERVAL (30) is the fallback both for interval and, in getShowCloseSize, for the
     * close button setting, so changing it changes both.
     */
    public static final int DEFAULT_INTERVAL = 30;

    /**
     * 广告样式 正常
     */
    public static final int AD_STYLE_NORMARL = 0;

    /**
     * 广告样式 大图，点击关闭
     */
    public static final int AD_STYLE_CLOSE_ON_BIG_IMAGE = 1;

    /**
     * 显示广告次数
     */
    private int limit = 3;

    /**
     * 广告刷新间隔
     */
    private int interval = DEFAULT_INTERVAL;

    /**
     * 广告展示间隔
     */
    private int showInterval = 3;

    /**
     * 是否允许返回
     */
    private int isBack = BACK_NOT_MASK;

    /**
     * adStyle takes AD_STYLE_NORMARL or AD_STYLE_CLOSE_ON_BIG_IMAGE and starts as the normal style
     * until setAdStyle runs.
     */
    private int adStyle = AD_STYLE_NORMARL;

    /**
     * 广告位ID
     */
    private String adPlaceID;

    /**
     * 广告状态
     */
    private int adStatus;

    /**
     * 优先级模式 0 补位 1 权重
     */
    private int priorMode;

    /**
     * 缓存模式 0 不缓存 1 缓存
     */
    private int cacheMode;

    /**
     * 缓存数量
     */
    private int cacheCount;

    /**
     * 关闭按钮设置，未设置时为 30
     */
    private int showCloseSize;

    /**
     * 背景色
     */
    private String backGroundColor;

    /**
     * 广告数据源
     */
    private List<AdSourcesBean> adSources;

    /**
     * isLoading starts false and only setLoading changes it; showTime likewise starts at 0 and has
     * no default constant.
     */
    private boolean isLoading;

    private int showTime;

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public List<AdSourcesBean> getAdSources() {
        return adSources;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    /**
     * A zero or negative interval is replaced by DEFAULT_INTERVAL and written back to the field,
     * so after setInterval(-5) this returns 30 and a later toString prints interval=30, while a
     * toString before the first call still prints -5.
     */
    public int getInterval() {
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL;
        }
        return interval;
    }

    public int getIsBack() {
        return isBack;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriorMode() {
        return priorMode;
    }

    /**
     * Unlike getInterval, the substitute here is not stored: with showCloseSize 0 this returns 30
     * while the field, and toString, stay at 0.
     */
    public int getShowCloseSize() {
        if (showCloseSize <= 0) {
            return DEFAULT_INTERVAL;
        }
        return showCloseSize;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getShowTime() {
        return showTime;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public void setAdSources(List<AdSourcesBean> adSources) {
        this.adSources = adSources;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setIsBack(int isBack) {
        this.isBack = isBack;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setPriorMode(int priorMode) {
        this.priorMode = priorMode;
    }

    public void setShowCloseSize(int showCloseSize) {
        this.showCloseSize = showCloseSize;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        // limit and adStyle are not printed, and interval and showCloseSize are printed raw rather
        // than through their defaulting getters; adSources prints each source through
        // AdSourcesBean.toString.
        return "AdPlaceBean{" +
                "adPlaceID='" + adPlaceID + '\'' +
                ", adStatus=" + adStatus +
                ", priorMode=" + priorMode +
                ", cacheMode=" + cacheMode +
                ", cacheCount=" + cacheCount +
                ", interval=" + interval +
                ", showInterval=" + showInterval +
                ", showCloseSize=" + showCloseSize +
                ", backGroundColor='" + backGroundColor + '\'' +
                ", isBack=" + isBack +
                ", adSources=" + adSources +
                ", isLoading=" + isLoading +
                ", showTime=" + showTime +
                '}';
    }
}
