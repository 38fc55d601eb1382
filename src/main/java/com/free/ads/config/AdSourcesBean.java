/*
 * Describes one ad source within a placement: the network it comes from, its format, the placement
 * it belongs to, whether it is on, its weight, and how and at what size it is shown. The string
 * constants are the values for adFormatType, adSourceName, adScreen and adSize, and the int
 * constants those for adStatus; the fields themselves are plain strings and ints that nothing
 * validates. AdPlaceBean keeps a list of these in its adSources field.
 */
package com.free.ads.config;

/**
 * 广告源bean
 */
public class AdSourcesBean {

    /**
     * 广告格式
     */
    public static final String FORMAT_TYPE_ADV_NAV = "adv_nav";//高级原生
    /**
     * The four format codes above and here are the values for adFormatType; each is a short
     * lowercase string compared as text.
     */
    public static final String FORMAT_TYPE_NAV = "nav";//原生
    public static final String FORMAT_TYPE_INT = "int";//插屏
    public static final String FORMAT_TYPE_BAN = "ban";//横幅

    /**
     * 广告源
     */
    //admob广告
    public static final String SOURCE_ADMOB = "admob";
    //facebook
    public static final String SOURCE_FB = "fb";

    /**
     * SCREEN_FULL and SCREEN_DIALOG are the two values named in the adScreen field comment, for
     * full-screen or dialog display.
     */
    public static final String SCREEN_FULL = "full";

    public static final String SCREEN_DIALOG = "dialog";

    /**
     * The three size constants are the values for adSize; adSize has no default, so it is null
     * until setAdSize runs.
     */
    public static final String NATIVE_AD_SIZE_SMALL = "small";

    public static final String NATIVE_AD_SIZE_MIDDLE = "middle";

    public static final String NATIVE_AD_SIZE_BIG = "big";

    /**
     * 广告状态 开
     */
    public static final int AD_STATUS_ON = 1;

    /**
     * 广告状态 关
     */
    public static final int AD_STATUS_OFF = 0;

    /**
     * 广告源名称
     */
    private String adSourceName;

    /**
     * 广告类型
     */
    private String adFormatType;

    /**
     * 广告位ID
     */
    private String adPlaceID;

    /**
     * 广告状态
     */
    private int adStatus;

    /**
     * 广告权重
     */
    private int adWeight;

    /**
     * 广告展示方式 full / dialog
     */
    private String adScreen;

    /**
     * 广告尺寸
     */
    private String adSize;

    public String getAdFormatType() {
        return adFormatType;
    }

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public String getAdScreen() {
        return adScreen;
    }

    public String getAdSize() {
        return adSize;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public int getAdStatus() {
        return adStatus;
    }

    /**
     * adWeight defaults to 0 when never set, and adStatus likewise to 0, which equals
     * AD_STATUS_OFF.
     */
    public int getAdWeight() {
        return adWeight;
    }

    public void setAdFormatType(String adFormatType) {
        this.adFormatType = adFormatType;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public void setAdScreen(String adScreen) {
        this.adScreen = adScreen;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdWeight(int adWeight) {
        this.adWeight = adWeight;
    }

    @Override
    public String toString() {
        // Every field is printed, so a placement's toString nests one of these per source in its
        // list.
        return "AdSourcesBean{" +
                "adSourceName='" + adSourceName + '\'' +
                ", adFormatType='" + adFormatType + '\'' +
                ", adPlaceID='" + adPlaceID + '\'' +
                ", adStatus=" + adStatus +
                ", adWeight=" + adWeight +
                ", adScreen='" + adScreen + '\'' +
                ", adSize='" + adSize + '\'' +
                '}';
    }
}
