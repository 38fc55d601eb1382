/*
 * Keeps the app's connection configuration in one lazily created singleton, which caches server
 * lists, the chosen server and connection flags in memory and persists most of them through
 * SPUtils preferences. Most getters follow the same pattern: they return the in-memory or stored
 * value, and when it is missing they fall back to a hex-decoded init response and write the result
 * back. That response comes either from the body stored by initConfig under
 * pref_encode_server_response_key_1 or from the bundled "server" asset. The user's country comes
 * from the ipinfo.io body cached by loadIpInfo, or from a locale when nothing is cached, and it
 * drives region restriction, proxy permission and default server choice. Connection state, timing
 * and loading flags are plain fields set by callers and are not persisted.
 */
package com.free.allconnect;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.free.ads.AdCacheManager;
import com.free.ads.bean.ContentAdsConfig;
import com.free.allconnect.bean.IPBean;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.diagnostics.AdsDialogHelper;
import com.free.allconnect.diagnostics.DeviceIdUtils;
import com.free.allconnect.diagnostics.ServerSelector;
import com.free.allconnect.event.IpInfoUpdateEvent;
import com.free.allconnect.service.AllStateService;
import com.free.base.action.AssetReader;
import com.free.base.action.HexCodec;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServerConfigManager {
    /**
     * Starts empty, so the first loadDefaultServers call reads the pref. If the stored JSON parses
     * to null the field becomes null, and that triggers the fallback to the stored init response.
     * The cast is unchecked, so the value types are not verified when the map is read back.
     */
    private Map<String, List<String>> defaultServers = new HashMap<>(); // 按国家代码保存的默认服务器列表
    /**
     * Double-checked locking. It relies on the instance field being volatile, so that no thread
     * can see a reference to a partly constructed object.
     */
    public static ServerConfigManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                if (instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the cached IP country when an IP bean exists, even if its country is null; in that case
     * the exact match with "CN" is false. Locale.getDefault is used only when nothing is cached.
     */
    private boolean isInChina() {
        IPBean ipInfoBean = loadIpInfoBean();
        String country = ipInfoBean != null ? ipInfoBean.getCountry() : Locale.getDefault().getCountry();
        return TextUtils.equals(country, "CN");
    }

    private ServerConfigManager() {
    }

    /**
     * Resolves the map in two stages: first the pref JSON, then, only if that yields null, the
     * stored init response. setDefaultServers persists the second result, so later calls hit the
     * pref. The method returns null when both stages fail, and an empty map when the pref holds an
     * empty object.
     */
    private Map<String, List<String>> loadDefaultServers() {
        // The pref is read again only while the map is null or empty, so a map already installed
        // by setDefaultServers is reused without parsing.
        if (defaultServers == null || defaultServers.isEmpty()) {
            try {
                String json = SPUtils.getInstance().getString("pref_default_server_key_1");
                defaultServers = (Map) JSON.parse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only null triggers the init-response fallback. An empty map parsed from the pref is
        // returned as is.
        if (defaultServers == null) {
            try {
                String decode = HexCodec.decode(SPUtils.getInstance().
                        getString("pref_encode_server_response_key_1"));
                InitResponse initResponse = JSON.parseObject(decode, InitResponse.class);
                setDefaultServers(initResponse.getDefaultServers());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultServers;
    }

    /**
     * A null map is ignored, so neither memory nor the pref is cleared by it. Otherwise the given
     * map object itself becomes the cache and is written as JSON, so later changes to the caller's
     * map show in memory but not in the pref.
     */
    public void setDefaultServers(Map<String, List<String>> defaultServers) {
        if (defaultServers == null) {
            return;
        }
        try {
            this.defaultServers = defaultServers;
            String json = JSON.toJSONString(this.defaultServers);
            SPUtils.getInstance().put("pref_default_server_key_1", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the country's entry and falls back to the "A" entry when that entry is missing or
     * empty. For example, "DE" with no "DE" key returns the list under "A". The result is null if
     * "A" is also absent.
     */
    private List<String> getServerListForCountry(String country) {
        // 根据国家代码返回默认服务器列表
        List<String> serverList = loadDefaultServers().get(country);
        if (serverList == null || serverList.isEmpty()) {
            serverList = loadDefaultServers().get("A"); // 默认使用 "A" 系列
        }
        return serverList;
    }

    /**
     * Both lists are synchronized wrappers that setServers and setVipServers refill in place.
     * References handed out by getServers and getVipServers therefore stay current.
     */
    private List<ServerBean> servers = Collections.synchronizedList(new ArrayList<>()); //免费服务器
    private List<ServerBean> vipServers = Collections.synchronizedList(new ArrayList<>()); //VIP服务器

    /**
     * In-memory copy of the selected free server. getCurrentServer restores it from the pref when
     * it is null, and saveCurrentServer replaces it.
     */
    private ServerBean currentServer;
    /**
     * Set only through saveVipCurrentServer, which refuses to change it while a connection is in
     * progress or established.
     */
    private ServerBean currentVipServer;
    private static volatile ServerConfigManager instance;
    private String autoSelectKey = "auto_select_server";
    /**
     * Starts as DISABLED and is changed only through setConnectState. isConnected and the guard in
     * saveVipCurrentServer read it.
     */
    private AllStateService.ConnectState connectState = AllStateService.ConnectState.DISABLED;
    /**
     * Millisecond timestamps supplied by callers. getConnectDuration turns them into whole
     * seconds.
     */
    private long connectStartTime;
    private long connectEndTime;
    private boolean connectingVpn;
    private boolean reconnecting;
    private boolean proxyEnabled;
    /**
     * loadingConfig and pinging are combined by isLoadingData, so either flag makes the data count
     * as busy.
     */
    private boolean loadingConfig;
    private boolean pinging;
    /**
     * Set by every initConfig call. It exempts the user from the region restriction and permits
     * proxy mode on API 21 and above.
     */
    private boolean offlineMode;

    public void setConnectEndTime(long connectEndTime) {
        this.connectEndTime = connectEndTime;
    }

    /**
     * Returns 0 unless the end time is after the start time. The unit SEC gives whole seconds;
     * for example, start 10000 and end 75000 give 65.
     */
    public long getConnectDuration() {
        if (connectEndTime > connectStartTime) {
            return TimeUtils.getTimeSpan(connectEndTime, connectStartTime, TimeConstants.SEC);
        }
        return 0L;
    }

    public String getAutoSelectKey() {
        return autoSelectKey;
    }

    public void setAutoSelectKey(String key) {
        autoSelectKey = key;
    }

    /**
     * Mirrors the flag into AdCacheManager. Ad cache loading is paused while a VPN connection is
     * being made and resumed when the flag is set back to false.
     */
    public void setConnectingVpn(boolean connectingVpn) {
        this.connectingVpn = connectingVpn;

        // 同时控制广告缓存的加载
        AdCacheManager adCacheManager = AdCacheManager.getInstance();
        adCacheManager.setLoadingPaused(connectingVpn);
    }

    public boolean isConnectingVpn() {
        return connectingVpn;
    }

    public String getGithubInitUrl() {
        return Utils.getApp().getString(R.string.github_init_url);
    }

    public String getApiInitUrl() {
        return Utils.getApp().getString(R.string.api_init_url);
    }

    /**
     * Returns null rather than the placeholder resource text, so callers must check for null
     * before using the URL.
     */
    public String getApi2InitUrl() {
        String url = Utils.getApp().getString(R.string.api2_init_url);
        if (TextUtils.equals(url, Utils.getApp().getString(R.string.placeholder))) {
            url = null;
        }
        return url;
    }

    /**
     * The stored flag makes only the first call on a fresh install, or after the prefs are
     * cleared, store defaultEncodeBody and mark the load source as local. Later calls only update
     * offlineMode. getServers, getVipServers and loadDefaultServers fall back to that stored body,
     * so this must run before them on first launch.
     */
    public void initConfig(boolean offlineMode, String defaultEncodeBody) {
        this.offlineMode = offlineMode;
        boolean firstInit = SPUtils.getInstance().getBoolean("pref_config_first_init_1", true);
        if (firstInit) {
            Logger.info("从内置服务器文件加载...");
            SPUtils.getInstance().put("pref_encode_server_response_key_1", defaultEncodeBody);
            SPUtils.getInstance().put("pref_config_first_init_1", false);
            SPUtils.getInstance().put("load_source", "data_load_from_local");
            SPUtils.getInstance().put("load_time", System.currentTimeMillis());
        }
    }

    /**
     * 判断当前用户是否受地区限制
     *
     * @return 是否受限制
     */
    public boolean isRestrictedRegion() {
        // All conditions must hold for a restriction. For example, with no unblock flag, online
        // mode, tester list ["abc"], device id "xyz" and country "CN", the result is true. An
        // empty tester list, or a device id found in the list, lifts the restriction.
        String deviceId = DeviceIdUtils.getDeviceId();
        List<String> test = ServerConfigManager.getInstance().loadTesterList();
        Logger.debug("test = " + test);
        boolean unblockBan = SPUtils.getInstance().getBoolean("key_unblock_ban");
        boolean inChina = ServerConfigManager.getInstance().isInChina();

        boolean restrictedRegion =
                //未解除限制
                !unblockBan
                        //非离线模式
                        && !offlineMode
                        //测试列表不为空且当前设备不在其中
                        && test != null && !test.isEmpty()
                        && test.indexOf(deviceId) == -1
                        //仅限中国
                        && inChina;
        return restrictedRegion;
    }

    //加载Tester列表
    private List<String> loadTesterList() {
        // Returns an empty list when the pref is empty or parsing throws, so callers get a list in
        // those cases.
        try {
            String json = SPUtils.getInstance().getString("pref_tester_key");
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseArray(json, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Reads the bundled asset rather than the stored response, hex-decodes it and parses it.
     * Exceptions are not caught here, so they reach getProxyPortMap and getSsMethod.
     */
    private InitResponse loadInitResponse() {
        String defaultJsonResponse = AssetReader.readAsset("server");
        String decode = HexCodec.decode(defaultJsonResponse);
        return JSON.parseObject(decode, InitResponse.class);
    }

    /**
     * Each call parses the pref into a new list. When the pref is missing or empty, the defaults
     * 443 and 8080 are added and saved, so the next call reads them from the pref.
     */
    public List<Integer> getTcpPorts() {
        String tcpJson = SPUtils.getInstance().getString("pref_tcp_list_key_1");
        List<Integer> tcpPorts = JSON.parseArray(tcpJson, Integer.class);
        if (tcpPorts == null) {
            tcpPorts = new ArrayList<>();
        }
        if (tcpPorts.isEmpty()) {
            tcpPorts.add(443);
            tcpPorts.add(8080);
            saveTcpPorts(tcpPorts);
        }
        return tcpPorts;
    }

    /**
     * Same pattern as getTcpPorts, with the defaults 800 and 119.
     */
    public List<Integer> getUdpPorts() {
        String udpJson = SPUtils.getInstance().getString("pref_udp_list_key_1");
        List<Integer> udpPorts = JSON.parseArray(udpJson, Integer.class);
        if (udpPorts == null) {
            udpPorts = new ArrayList<>();
        }
        if (udpPorts.isEmpty()) {
            udpPorts.add(800);
            udpPorts.add(119);
            saveUdpPorts(udpPorts);
        }
        return udpPorts;
    }

    /**
     * Whether the config is loading or the servers are being pinged
     */
    public boolean isLoadingData() {
        return loadingConfig || pinging;
    }

    public boolean isPinging() {
        return pinging;
    }

    /**
     * The map is stored as hex-encoded JSON. When the pref is empty or decoding or parsing throws,
     * the map comes from the bundled asset and is saved, so the asset is read once until the pref
     * is lost.
     */
    public Map<String, String> getProxyPortMap() {
        String json = SPUtils.getInstance().getString("pref_ss_encode_proxy_port_1");
        Map<String, String> proxyPortMap = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                json = HexCodec.decode(json);
                proxyPortMap = JSON.parseObject(json, (Type) Map.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (proxyPortMap == null) {
            InitResponse initResponse = loadInitResponse();
            saveProxyPortMap(initResponse.getProxyPort());
            proxyPortMap = initResponse.getProxyPort();
        }
        return proxyPortMap;
    }

    /**
     * An empty stored method falls back to the asset's method, which is saved for later calls.
     */
    public String getSsMethod() {
        String method = SPUtils.getInstance().getString("pref_ss_method_1");
        if (TextUtils.isEmpty(method)) {
            InitResponse initResponse = loadInitResponse();
            saveSsMethod(initResponse.getMethod());
            method = initResponse.getMethod();
        }
        return method;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    /**
     * 是否允许 Proxy（需 Android 5.0 及以上）
     * 离线模式 或 手动允许 或 用户国家在允许列表中
     */
    public boolean isProxyAllowed() {
        // Three checks run in order, and each one also requires API 21 or higher: offline mode,
        // the manual key_proxy_allow flag, then the country allow list. For example, the list
        // ["IR","RU"] with user country "RU" returns true.
        boolean allowed = offlineMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (allowed) {
            return true;
        }
        allowed = SPUtils.getInstance().getBoolean("key_proxy_allow") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (allowed) {
            return true;
        }
        List<String> proxyAllow = getProxyAllowCountries();
        String userCountry = getUserCountry();
        Logger.debug("proxyAllow = " + proxyAllow +
                "userCountry = " + userCountry);
        return !proxyAllow.isEmpty() && proxyAllow.contains(userCountry)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Falls back to Locale.getDefault, whereas getCountryCode falls back to the app resources'
     * configuration locale. The two can differ when no IP info is cached.
     */
    public String getUserCountry() {
        IPBean ipInfoBean = loadIpInfoBean();
        if (ipInfoBean != null) {
            return ipInfoBean.getCountry();
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Always returns a new non-null list, which is empty when the pref is empty, fails to parse or
     * parses to nothing.
     */
    public List<String> getProxyAllowCountries() {
        List<String> proxyAllow = new ArrayList<>();
        try {
            String json = SPUtils.getInstance().getString("pref_proxy_allow_1");
            if (!TextUtils.isEmpty(json)) {
                List<String> list = JSON.parseArray(json, String.class);
                if (list != null && !list.isEmpty()) {
                    proxyAllow.addAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxyAllow;
    }

    /**
     * 是否Vip用户
     *
     * @return 是否Vip
     */
    public boolean isVip() {
        boolean vip = SPUtils.getInstance().getBoolean("is_vip");
        Logger.debug("isVip = " + vip);
        return vip;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    /**
     * 获取当前连接模式
     *
     * @return 连接模式
     */
    public String getCurrentConnectMode() {
        // A stored mode always wins. Otherwise the default depends on isProxyAllowed and is not
        // saved, so it can change between calls. isProxyAllowed is evaluated even when a stored
        // mode exists.
        String currentConnectMode = SPUtils.getInstance().getString("pref_current_connect_mode_1");
        boolean allowed = ServerConfigManager.getInstance().isProxyAllowed();
        if (TextUtils.isEmpty(currentConnectMode)) {
            currentConnectMode = allowed ? "connect_mode_ss_auto_vpn" : "connect_mode_auto_vpn";
        }
        return currentConnectMode;
    }

    /**
     * 设置当前连接模式
     *
     * @param connectMode 连接模式
     */
    public void saveCurrentConnectMode(String connectMode) {
        SPUtils.getInstance().put("pref_current_connect_mode_1", connectMode);
    }

    /**
     * 设置实际连接时协议
     *
     * @param protocol 实际连接协议
     */
    public void saveFinalConnectProtocol(String protocol) {
        SPUtils.getInstance().put("pref_final_connect_protocol", protocol);
    }

    /**
     * 获取实际连接时协议
     *
     * @return 实际连接协议
     */
    public String getFinalConnectProtocol() {
        return SPUtils.getInstance().getString("pref_final_connect_protocol");
    }

    /**
     * 设置实际连接时端口
     *
     * @param port 实际连接端口
     */
    public void setFinalConnectPort(int port) {
        SPUtils.getInstance().put("pref_final_connect_port", port);
    }

    /**
     * 获取实际连接时端口
     *
     * @return 实际连接端口
     */
    public int getFinalConnectPort() {
        return SPUtils.getInstance().getInt("pref_final_connect_port");
    }

    /**
     * 基于"国家"来选择服务器
     */
    public boolean selectDefaultServer() {
        // Only the first entry of the country's default list is used as the filter for the free
        // servers. ServerSelector picks one server from the filtered set, and that server is
        // saved. Any exception, such as a null or empty default list, leaves the result false.
        // True means a server was saved.
        boolean selectServerSuccess = false;
        try {
            Logger.debug("根据默认国家设置服务器");
            String country = getCountryCode();
            List<String> defaultServerCountries = getServerListForCountry(country);
            List<ServerBean> allServers = getServers();

            // 过滤并选择默认国家的服务器
            ServerBean defaultServer = ServerSelector.pickLowestLoad(ServerSelector.filterByCountry(defaultServerCountries.get(0), allServers));

            if (defaultServer != null) {
                saveCurrentServer(defaultServer);
            }
            selectServerSuccess = defaultServer != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectServerSuccess;
    }

    /**
     * 基于"国家"来选择服务器和备用服务器
     */
    public boolean selectDefaultServerWithBackup() {
        // Despite the backup wording, this selects from the VIP list and saves through
        // saveVipCurrentServer. That save does nothing while connecting or connected, yet this
        // method still returns true when a server was found.
        boolean selectServerSuccess = false;
        try {
            Logger.debug("根据默认国家设置服务器和备用服务器");
            String country = getCountryCode();
            List<String> defaultServerCountries = getServerListForCountry(country);
            List<ServerBean> allServers = getVipServers();

            // 过滤并选择默认国家的服务器
            ServerBean defaultServer = ServerSelector.pickLowestLoad(ServerSelector.filterByCountry(defaultServerCountries.get(0), allServers));

            if (defaultServer != null) {
                saveVipCurrentServer(defaultServer);
            }
            selectServerSuccess = defaultServer != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectServerSuccess;
    }

    /**
     * Parses the raw ipinfo body cached by loadIpInfo. Returns null when nothing is cached or
     * parsing throws.
     */
    public IPBean loadIpInfoBean() {
        IPBean ipInfoBean = null;
        try {
            String ipInfo = SPUtils.getInstance().getString("pref_last_ip_info_key_1");
            if (!TextUtils.isEmpty(ipInfo)) {
                ipInfoBean = JSON.parseObject(ipInfo, IPBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipInfoBean;
    }

    /**
     * 优先使用缓存中的IpInfo，没有缓存时返回本机IP
     *
     * @return 缓存中的IpInfo或本机IP
     */
    public String getIpAddressFromCache() {
        // When a cached entry exists, the whole cached JSON body is returned, not only its ip
        // field. The device's IPv4 address is used only when nothing is cached.
        String ipInfo = SPUtils.getInstance().getString("pref_last_ip_info_key_1");
        if (!TextUtils.isEmpty(ipInfo)) {
            return ipInfo;
        }
        return NetworkUtils.getIPAddress(true);
    }

    /**
     * Returns the ip field of the cached bean, or the device's IPv4 address when no bean can be
     * parsed.
     */
    public String getIp() {
        IPBean ipInfoBean = loadIpInfoBean();
        if (ipInfoBean != null) {
            return ipInfoBean.getIp();
        }
        return NetworkUtils.getIPAddress(true);
    }

    /**
     * The locale fallback reads the app resources' configuration, unlike getUserCountry and
     * isInChina, which use Locale.getDefault.
     */
    public String getCountryCode() {
        String country;
        IPBean ipInfoBean = loadIpInfoBean();
        if (ipInfoBean != null) {
            country = ipInfoBean.getCountry();
        } else {
            Resources resources = Utils.getApp().getResources();
            Configuration configuration = resources.getConfiguration();
            country = configuration.locale.getCountry();
        }
        return country;
    }

    /**
     * Restores in this order: a non-empty memory list is returned at once; otherwise the
     * hex-encoded pref list is used; otherwise the stored init response's servers go through
     * setServers, which also saves them. If the pref exists but decodes to an empty list, the list
     * stays empty and the init response is not consulted. The live shared list is returned.
     */
    public List<ServerBean> getServers() {
        if (servers == null) {
            servers = new ArrayList<>();
        }
        try {
            if (servers.isEmpty()) {
                Logger.debug("服务器列表为空，需要从本地持久化中还原...");
                String json = SPUtils.getInstance().getString("pref_server_list_key_1");
                if (!TextUtils.isEmpty(json)) {
                    json = HexCodec.decode(json);
                    List<ServerBean> serverBeans = JSON.parseArray(json, ServerBean.class);
                    if (serverBeans != null && !serverBeans.isEmpty()) {
                        servers.clear();
                        servers.addAll(serverBeans);
                    }
                } else {
                    String body = SPUtils.getInstance().getString("pref_encode_server_response_key_1");
                    String decode = HexCodec.decode(body);
                    InitResponse initResponse = JSON.parseObject(decode, InitResponse.class);
                    setServers(initResponse.getServers());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servers;
    }

    /**
     * Same restore order as getServers, using the VIP keys and the response's VIP list.
     */
    public List<ServerBean> getVipServers() {
        if (vipServers == null) {
            vipServers = new ArrayList<>();
        }
        try {
            if (vipServers.isEmpty()) {
                Logger.debug("服务器列表为空，需要从本地持久化中还原...");
                String json = SPUtils.getInstance().getString("pref_vip_server_list_key_1");
                if (!TextUtils.isEmpty(json)) {
                    json = HexCodec.decode(json);
                    List<ServerBean> serverBeans = JSON.parseArray(json, ServerBean.class);
                    if (serverBeans != null && !serverBeans.isEmpty()) {
                        vipServers.clear();
                        vipServers.addAll(serverBeans);
                    }
                } else {
                    String body = SPUtils.getInstance().getString("pref_encode_server_response_key_1");
                    String decode = HexCodec.decode(body);
                    InitResponse initResponse = JSON.parseObject(decode, InitResponse.class);
                    setVipServers(initResponse.getVipServerList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vipServers;
    }

    /**
     * When no server is in memory, the hex pref is decoded. If that pref is empty,
     * selectDefaultServer runs, and its saveCurrentServer call fills the field before it is
     * returned. The result is still null if the selection fails or decoding throws.
     */
    public ServerBean getCurrentServer() {
        if (currentServer == null) {
            try {
                Logger.debug("当前服务器需要还原...");
                String json = SPUtils.getInstance().getString("pref_encode_current_server_key_1");
                if (!TextUtils.isEmpty(json)) {
                    currentServer = JSON.parseObject(HexCodec.decode(json), ServerBean.class);
                } else {
                    getInstance().selectDefaultServer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentServer;
    }

    /**
     * Asynchronous request. On success the raw body replaces the cache read by loadIpInfoBean,
     * getIp, getCountryCode and getIpAddressFromCache, and IpInfoUpdateEvent tells listeners to
     * read it again. On error nothing is stored, so the previous cache stays in use.
     */
    public void loadIpInfo() {
        Logger.debug("开始加载IpInfo...");
        OkGo.<String>get("https://ipinfo.io/json").execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                SPUtils.getInstance().put("pref_last_ip_info_key_1", response.body());
                Logger.debug("IpInfo加载成功 response.body = " + response.body());
                EventBus.getDefault().post(new IpInfoUpdateEvent());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.debug("IpInfo加载失败 response = " + response);
            }
        });
    }

    /**
     * The existing synchronized list is cleared and refilled rather than replaced, so callers
     * holding the list returned by getServers see the new contents. A null argument leaves both
     * memory and the pref unchanged.
     */
    public void setServers(List<ServerBean> servers) {
        if (this.servers == null) {
            return;
        }
        if (servers == null) {
            return;
        }
        this.servers.clear();
        this.servers.addAll(servers);
        saveServers();
    }

    /**
     * Mirrors setServers for the VIP list: a null argument changes nothing, otherwise the list is
     * refilled in place and saved under the VIP key.
     */
    public void setVipServers(List<ServerBean> vipServers) {
        if (this.vipServers == null) {
            return;
        }
        if (vipServers == null) {
            return;
        }
        this.vipServers.clear();
        this.vipServers.addAll(vipServers);
        saveVipServers();
    }

    /**
     * A null server is ignored. Memory is updated before encoding, so the in-memory choice stands
     * even if persisting throws. The selection time is stored with it. Unlike the VIP variant,
     * there is no connect-state guard.
     */
    public void saveCurrentServer(ServerBean currentServer) {
        if (currentServer == null) {
            return;
        }
        this.currentServer = currentServer;
        try {
            String jsonString = JSON.toJSONString(this.currentServer);
            String encode = HexCodec.encode(jsonString);
            SPUtils.getInstance().put("pref_encode_current_server_key_1", encode);
            SPUtils.getInstance().put("pref_current_server_select_time_key_1",
                    System.currentTimeMillis());
            Logger.debug("保存当前服务器成功 = " + this.currentServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes whatever the memory list holds, including an empty list. getServers treats a
     * non-empty pref as authoritative, so a saved empty list stops it from falling back to the
     * init response.
     */
    public void saveServers() {
        try {
            String jsonString = JSON.toJSONString(servers);
            String encode = HexCodec.encode(jsonString);
            SPUtils.getInstance().put("pref_server_list_key_1", encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveVipServers() {
        try {
            String jsonString = JSON.toJSONString(vipServers);
            String encode = HexCodec.encode(jsonString);
            SPUtils.getInstance().put("pref_vip_server_list_key_1", encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public void setConnectStartTime(long connectStartTime) {
        this.connectStartTime = connectStartTime;
    }

    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public boolean isConnected() {
        return connectState == AllStateService.ConnectState.CONNECTED;
    }

    public long getConnectStartTime() {
        return connectStartTime;
    }

    /**
     * A null or empty list is ignored, so the stored ports cannot be cleared through this method.
     */
    public void saveTcpPorts(List<Integer> ports) {
        if (ports == null || ports.isEmpty()) return;
        String tcpJson = JSON.toJSONString(ports);
        SPUtils.getInstance().put("pref_tcp_list_key_1", tcpJson);
    }

    public void setLoadingConfig(boolean loadingConfig) {
        this.loadingConfig = loadingConfig;
    }

    public void saveUdpPorts(List<Integer> ports) {
        if (ports == null || ports.isEmpty()) return;
        String udpJson = JSON.toJSONString(ports);
        SPUtils.getInstance().put("pref_udp_list_key_1", udpJson);
    }

    public void setPinging(boolean pinging) {
        this.pinging = pinging;
    }

    public void saveProxyAllowCountries(List<String> countries) {
        String json = JSON.toJSONString(countries);
        SPUtils.getInstance().put("pref_proxy_allow_1", json);
    }

    public void saveTesterList(List<String> list) {
        String json = JSON.toJSONString(list);
        SPUtils.getInstance().put("pref_tester_key", json);
    }

    public void saveSsMethod(String method) {
        SPUtils.getInstance().put("pref_ss_method_1", method);
    }

    public void saveProxyPortMap(Map<String, String> proxyPortMap) {
        try {
            String json = JSON.toJSONString(proxyPortMap);
            String encode = HexCodec.encode(json);
            SPUtils.getInstance().put("pref_ss_encode_proxy_port_1", encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastConnectMode() {
        return SPUtils.getInstance().getString("pref_last_connect_success_mode_1");
    }

    public void saveLastConnectMode(String connectMode) {
        Logger.debug("保存成功连接模式 mode = %s", connectMode);
        SPUtils.getInstance().put("pref_last_connect_success_mode_1", connectMode);
    }

    /**
     * The state guard runs before the null check. During CONNECTING or CONNECTED every call is
     * silently dropped, so the VIP server in use cannot change mid-connection.
     */
    public void saveVipCurrentServer(ServerBean currentVipServer) {
        AllStateService.ConnectState connectState = getConnectState();
        if (connectState == AllStateService.ConnectState.CONNECTING
                || connectState == AllStateService.ConnectState.CONNECTED) {
            Logger.debug("VPN处于连接中或者已连接装填，不更新当前服务器");
            return;
        }

        if (currentVipServer == null) {
            return;
        }
        this.currentVipServer = currentVipServer;
        try {
            String jsonString = JSON.toJSONString(this.currentVipServer);
            String encode = HexCodec.encode(jsonString);
            SPUtils.getInstance().put("pref_encode_vip_current_server_key_1", encode);
            SPUtils.getInstance().put("pref_current_vip_server_select_time_key_1",
                    System.currentTimeMillis());
            Logger.debug("保存VIP当前服务器成功 = " + this.currentVipServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the VIP or free list from the given server's own flag and compares country names
     * with TextUtils.equals, so null names match each other. The given server must be non-null. It
     * is included in the result when it is in the list.
     */
    public List<ServerBean> getServersInSameCountry(ServerBean serverBean) {
        List<ServerBean> list = new ArrayList<>();
        String countryName = serverBean.getCountryName();
        if (serverBean.isVip()) {
            List<ServerBean> vipServerList = getVipServers();
            for (ServerBean bean : vipServerList) {
                if (TextUtils.equals(bean.getCountryName(), countryName)) {
                    list.add(bean);
                }
            }
        } else {
            List<ServerBean> serverList = getServers();
            for (ServerBean bean : serverList) {
                if (TextUtils.equals(bean.getCountryName(), countryName)) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Ads are shown only when a content ads config exists and its app status equals 1. A null
     * config shows nothing.
     */
    public void showContentAdsIfAllowed(Context context) {
        AdCacheManager acm = AdCacheManager.getInstance();
        ContentAdsConfig contentAdsConfig = acm.getContentAdsConfig();
        boolean adsStatusOn = contentAdsConfig != null && contentAdsConfig.getAppStatus() == 1;
        if (adsStatusOn) {
            AdsDialogHelper.showContentAds(context);
        }
    }
}
