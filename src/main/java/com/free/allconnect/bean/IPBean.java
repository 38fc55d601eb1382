package com.free.allconnect.bean;

/**
 * The JSON object that ipinfo.io/json answers; only the IP and the country code are read.
 */
public class IPBean {
    private String ip;
    private String country;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
