/*
 * Represents one server row at level 1 of an expandable list, under a CountryBean. It holds
 * connection details (host, port, password, UDP flag) plus probe results that other code writes
 * back through setters. Equality rests on host, clone copies only part of the state, and the ping,
 * reachable and socket timings start at 1000 until a probe sets them.
 */
package com.free.allconnect.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.base.action.FlagImages;

/**
 * 服务器节点
 */
public class ServerBean extends AbstractExpandableItem implements MultiItemEntity {
    /**
     * Item types returned by getItemType: 0 for a CountryBean row and 1 for a ServerBean row,
     * which is how the list adapter tells the two kinds of row apart.
     */
    public static final int TYPE_CITY = 1;
    public static final int TYPE_COUNTRY = 0;
    @JSONField(name = "alisa_name")
    private String aliaName;
    private String country;
    /**
     * serialize = false keeps the bitmap out of JSON handling. The getter ignores this field and loads the
     * flag again from country on each call.
     */
    @JSONField(serialize = false)
    private Bitmap countryFlag;
    @JSONField(name = "country_name")
    private String countryName;
    private String host;
    private boolean isUdp;
    private boolean isVip;
    private int load;

    private String password;
    /**
     * Also returned by getDelayTime, so delay and ping are the same number for a server, and 1000
     * is what callers see before a ping result is stored.
     */
    private long pingTime = 1000;
    private long pingTimestamp;
    private int port;
    /**
     * reachable starts false and the two timing fields below start at 1000, so an unprobed server
     * reads as unreachable with times of 1000.
     */
    private boolean reachable = false;
    private long reachableTime = 1000;
    private boolean socketCanConnected;

    private long socketConnectTime = 1000;

    /**
     * Copies only country, host, load, pingTime, port and isUdp into a fresh instance. Password,
     * aliaName, countryName, isVip, pingTimestamp and the probe results go back to their defaults,
     * and super.clone() is not used, so the parent class's list state is not copied either.
     */
    @Override
    public ServerBean clone() {
        ServerBean server = new ServerBean();
        server.setCountry( country );
        server.setHost( host );
        server.setLoad( load );
        server.setPingTime( pingTime );
        server.setPort( port );
        server.setUdp( isUdp );
        return server;
    }

    /**
     * Any two ServerBean objects with the same host are equal whatever their port or password, and
     * otherwise this falls back to the parent equals. For example, beans for one host with ports
     * 443 and 8388 compare equal, so List.indexOf or remove matches either one.
     */
    @Override
    public boolean equals( Object obj ) {
        if ( obj instanceof ServerBean ) {
            ServerBean server = (ServerBean) obj;
            if ( server.getHost().equals( getHost() ) ) {
                return true;
            }
        }
        return super.equals( obj );
    }

    public String getAliaName() {
        return aliaName;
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

    public long getDelayTime() {
        return pingTime;
    }

    public String getHost() {
        return host;
    }

    @Override
    public int getItemType() {
        return ServerBean.TYPE_CITY;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    public int getLoad() {
        return load;
    }

    public String getPassword() {
        return password;
    }

    public long getPingTime() {
        return pingTime;
    }

    public long getPingTimestamp() {
        return pingTimestamp;
    }

    public int getPort() {
        return port;
    }

    public long getReachableTime() {
        return reachableTime;
    }

    public long getSocketConnectTime() {
        return socketConnectTime;
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean isSocketCanConnected() {
        return socketCanConnected;
    }

    public boolean isUdp() {
        return isUdp;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setAliaName( String aliaName ) {
        this.aliaName = aliaName;
    }

    public void setCountry( String country ) {
        this.country = country;
    }

    public void setCountryName( String countryName ) {
        this.countryName = countryName;
    }

    public void setHost( String host ) {
        this.host = host;
    }

    public void setLoad( int load ) {
        this.load = load;
    }

    public void setPassword( String password ) {
        this.password = password;
    }

    public void setPingTime( long pingTime ) {
        this.pingTime = pingTime;
    }

    public void setPingTimestamp( long pingTimestamp ) {
        this.pingTimestamp = pingTimestamp;
    }

    public void setPort( int port ) {
        this.port = port;
    }

    public void setReachable( boolean reachable ) {
        this.reachable = reachable;
    }

    public void setReachableTime( long reachableTime ) {
        this.reachableTime = reachableTime;
    }

    public void setSocketCanConnected( boolean socketCanConnected ) {
        this.socketCanConnected = socketCanConnected;
    }

    public void setSocketConnectTime( long socketConnectTime ) {
        this.socketConnectTime = socketConnectTime;
    }

    public void setUdp( boolean isUdp ) {
        this.isUdp = isUdp;
    }

    public void setVip( boolean isVip ) {
        this.isVip = isVip;
    }

    /**
     * Leaves out password, aliaName and the probe results, and wraps the text in newlines so a
     * logged list prints one server per block.
     */
    @Override
    public String toString() {
        return "\nServerBean{" +
                "load=" + load +
                ", country='" + country + '\'' +
                ", countryName='" + countryName + '\'' +
                ", countryFlag=" + countryFlag +
                ", host='" + host + '\'' +
                ", pingTime=" + pingTime +
                ", pingTimestamp=" + pingTimestamp +
                ", port='" + port + '\'' +
                ", isUdp=" + isUdp +
                "}\n";
    }
}
