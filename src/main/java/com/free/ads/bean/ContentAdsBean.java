/*
 * Holds one promoted app's title, description, icon, large image and package name. fastjson fills
 * it, using snake_case keys where annotated, and it travels between components as a Parcelable.
 * The parcel constructor reads the five strings in exactly the order writeToParcel writes them.
 */
package com.free.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ContentAdsBean implements Parcelable {

    private String title;
    private String desc;
    private String icon;
    /**
     * Maps the JSON key big_image onto this field; the fields without annotations use their own
     * names as keys.
     */
    @JSONField(name = "big_image")
    private String bigImage;
    @JSONField(name = "package_name")
    private String packageName;

    public ContentAdsBean() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ContentAdsBean{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", bigImage='" + bigImage + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    /**
     * The read order must match writeToParcel exactly, because Parcel strings carry no names;
     * swapping two reads, such as desc and icon, would swap their values.
     */
    protected ContentAdsBean(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        this.icon = in.readString();
        this.bigImage = in.readString();
        this.packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.icon);
        dest.writeString(this.bigImage);
        dest.writeString(this.packageName);
    }

    /**
     * Parcelable needs this static field. createFromParcel delegates to the parcel constructor,
     * and newArray allocates an array of nulls of the given size.
     */
    public static final Creator<ContentAdsBean> CREATOR = new Creator<ContentAdsBean>() {
        @Override
        public ContentAdsBean createFromParcel(Parcel source) {
            return new ContentAdsBean(source);
        }

        @Override
        public ContentAdsBean[] newArray(int size) {
            return new ContentAdsBean[size];
        }
    };
}
