/*
 * Holds one text in four languages and returns the one that matches the app's current locale, with
 * English as the fallback.
 */
package pro.rennotec.onevpnandroid.object;

import java.util.Locale;

import pro.rennotec.onevpnandroid.manager.UtilManager;

public class Localizable {

    private String en;
    private String jp;
    private String sc;
    private String tc;

    /**
     * Locale.equals must match both language and country, so zh_TW gives tc, zh_CN gives sc, and
     * ja or ja_JP gives jp. Anything else, such as zh_HK or a bare zh, gives en. The chosen field
     * is returned as is, so it may be null.
     */
    public String displayString() {
        Locale currentLocale = UtilManager.getInstance().getCurrentLocale();
        //zh
        if (currentLocale.equals(Locale.TRADITIONAL_CHINESE) || currentLocale.equals(Locale.TAIWAN)) {
            return this.tc;
        } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE) || currentLocale.equals(Locale.CHINA)) {
            return this.sc;
        } else if (currentLocale.equals(Locale.JAPANESE) || currentLocale.equals(Locale.JAPAN)) {
            return this.jp;
        } else { //en
            return this.en;
        }
    }

    public String getEn() {
        return en;
    }

    public String getJp() {
        return jp;
    }

    public String getSc() {
        return sc;
    }

    public String getTc() {
        return tc;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }


}
