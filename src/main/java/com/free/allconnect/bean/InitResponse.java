/*
 * Carries the whole init payload: a ConfigBean of settings, ad settings, ordinary and VIP server
 * lists of ServerBean, default server names by key, port lists and proxy settings. It has no logic
 * beyond getters, setters and toString, so callers read each part and must handle any field that
 * was never set and stays null.
 */
package com.free.allconnect.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Top-level init payload. The JSONField annotations map fields to JSON keys, and fields without one use
 * their own name as the key.
 */
public class InitResponse {
    private ConfigBean config;

    @JSONField(name = "ads_config")
    private ContentAdsConfig contentAdsConfig;

    /**
     * Maps each key to a list of strings, and this class does not check that those strings match
     * any host in servers or vipServerList.
     */
    @JSONField(name = "default_server2")
    private Map<String, List<String>> defaultServers;

    @JSONField(name = "family_config")
    private FamilyAdsConfig familyAdsConfig;

    private String method;

    /**
     * Unlike the other fields this one is protected, so subclasses and classes in this package can
     * reach it directly.
     */
    @JSONField(name = "proxy_allow")
    protected List<String> proxyAllow;

    @JSONField(name = "proxy_port")
    private Map<String, String> proxyPort;

    private List<ServerBean> servers;

    /**
     * Ports also arrive here as top-level tcp and udp arrays, separate from the tcp and udp lists
     * inside config.getPorts(), and nothing here merges the two. These fields are typed ArrayList
     * rather than List, so their setters need that concrete type.
     */
    @JSONField(name = "tcp")
    private ArrayList<Integer> tcpPorts;

    /**
     * test_url and tester have no annotation, so their JSON keys are these exact names, underscore
     * included.
     */
    private String test_url;

    private List<String> tester;

    @JSONField(name = "udp")
    private ArrayList<Integer> udpPorts;

    /**
     * VIP servers are kept in a list apart from servers, and nothing here sets isVip on their
     * entries.
     */
    @JSONField(name = "vip_servers")
    private List<ServerBean> vipServerList;

    public ConfigBean getConfig() {
        return config;
    }

    public ContentAdsConfig getContentAdsConfig() {
        return contentAdsConfig;
    }

    public Map<String, List<String>> getDefaultServers() {
        return defaultServers;
    }

    public FamilyAdsConfig getFamilyAdsConfig() {
        return familyAdsConfig;
    }

    public String getMethod() {
        return method;
    }

    public List<String> getProxyAllow() {
        return proxyAllow;
    }

    public Map<String, String> getProxyPort() {
        return proxyPort;
    }

    public List<ServerBean> getServers() {
        return servers;
    }

    public ArrayList<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public String getTest_url() {
        return test_url;
    }

    public List<String> getTester() {
        return tester;
    }

    public ArrayList<Integer> getUdpPorts() {
        return udpPorts;
    }

    public List<ServerBean> getVipServerList() {
        return vipServerList;
    }

    public void setConfig( ConfigBean config ) {
        this.config = config;
    }

    public void setContentAdsConfig( ContentAdsConfig contentAdsConfig ) {
        this.contentAdsConfig = contentAdsConfig;
    }

    public void setDefaultServers( Map<String, List<String>> defaultServers ) {
        this.defaultServers = defaultServers;
    }

    public void setFamilyAdsConfig( FamilyAdsConfig familyAdsConfig ) {
        this.familyAdsConfig = familyAdsConfig;
    }

    public void setMethod( String method ) {
        this.method = method;
    }

    public void setProxyAllow( List<String> proxyAllow ) {
        this.proxyAllow = proxyAllow;
    }

    public void setProxyPort( Map<String, String> proxyPort ) {
        this.proxyPort = proxyPort;
    }

    public void setServers( List<ServerBean> servers ) {
        this.servers = servers;
    }

    public void setTcpPorts( ArrayList<Integer> tcpPorts ) {
        this.tcpPorts = tcpPorts;
    }

    public void setTest_url( String test_url ) {
        this.test_url = test_url;
    }

    public void setTester( List<String> tester ) {
        this.tester = tester;
    }

    public void setUdpPorts( ArrayList<Integer> udpPorts ) {
        this.udpPorts = udpPorts;
    }

    public void setVipServerList( List<ServerBean> vipServerList ) {
        this.vipServerList = vipServerList;
    }

    /**
     * Leaves out contentAdsConfig and familyAdsConfig, so log output built from this shows no ad
     * settings.
     */
    @Override
    public String toString() {
        return "InitResponse{" +
                "test_url='" + test_url + '\'' +
                ", tester=" + tester +
                ", config=" + config +
                ", servers=" + servers +
                ", vipServerList=" + vipServerList +
                ", defaultServers=" + defaultServers +
                ", tcpPorts=" + tcpPorts +
                ", udpPorts=" + udpPorts +
                ", proxyPort=" + proxyPort +
                ", method='" + method + '\'' +
                ", proxyAllow=" + proxyAllow +
                '}';
    }
}
