/*
 * Represents a country row at level 0 of an expandable list, with ServerBean children, and takes
 * its ping and delay from whichever server ServerSelector returns. Identity rests only on
 * countryName, and the flag bitmap is loaded again on each call rather than stored.
 */
package com.free.allconnect.bean;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.diagnostics.ServerSelector;
import com.free.base.action.FlagImages;

/**
 * 国家节点
 */
public class CountryBean extends AbstractExpandableItem<ServerBean> implements MultiItemEntity {

    private String country;
    private String countryName;
    private int load;
    /**
     * Fallback for both getPingTime and getDelayTime when ServerSelector returns no server, so
     * setPingTime changes only this fallback.
     */
    private long pingTime = 1000;

    /**
     * Two beans with the same countryName are equal even if country differs. hashCode below uses
     * the same field, so equal beans always share a hash in sets and maps.
     */
    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        CountryBean other = (CountryBean) obj;
        if ( countryName == null ) {
            return other.countryName == null;
        } else {
            return countryName.equals( other.countryName );
        }
    }

    public String getCountry() {
        return country;
    }

    public Bitmap getCountryFlag() {
        return FlagImages.loadFlag( country );
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * There is no separate delay field, so when no server is picked this returns the same pingTime
     * fallback (1000 by default) as getPingTime.
     */
    public long getDelayTime() {
        ServerBean server = ServerSelector.pickLowestDelay( this );
        return server != null ? server.getDelayTime() : pingTime;
    }

    @Override
    public int getItemType() {
        return ServerBean.TYPE_COUNTRY;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public int getLoad() {
        return load;
    }

    public long getPingTime() {
        ServerBean server = ServerSelector.pickLowestPing( this );
        return server != null ? server.getPingTime() : pingTime;
    }

    @Override
    public int hashCode() {
        return countryName != null ? countryName.hashCode() : 0;
    }

    public void setCountry( String country ) {
        this.country = country;
    }

    public void setCountryName( String countryName ) {
        this.countryName = countryName;
    }

    public void setLoad( int load ) {
        this.load = load;
    }

    public void setPingTime( long pingTime ) {
        this.pingTime = pingTime;
    }
}
