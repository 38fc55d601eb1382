/*
 * Fetches the server configuration, applies the first result that parses, then pings every server
 * and picks the fastest. A network load starts up to three HTTP requests at once and a watchdog on
 * the main-thread handler; after 5 s it also tries a Firebase read, and after 10 s it falls back
 * to the cached response. applyConfig spreads the parsed response over ServerConfigManager and
 * AdCacheManager, caches it, and hands off to loadServersFromCache. That method starts a ping run
 * on a fresh thread pool. Each PingTask reports back through the handler, and finishPing runs once
 * all pings have reported or the 10 s ping watchdog fires. finishPing selects the best normal and
 * VIP servers and notifies the listeners and the EventBus.
 */
package com.free.allconnect.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.free.ads.AdCacheManager;
import com.free.allconnect.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.diagnostics.ServerPinger;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.base.ReportHelper;
import com.free.base.action.HexCodec;
import com.free.base.action.TimeFormats;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;

/**
 * Clients that bind get the running instance through LocalBinder so they can register
 * RefreshListener callbacks; both start actions also reach this same instance through
 * onStartCommand.
 */
public class LoadDataService extends Service {

    /**
     * Only a network load sends onRefreshStart, and only a parsed result sends onConfigLoaded; a
     * refresh that uses the cache goes straight to onPingStart and onPingFinished.
     */
    public interface RefreshListener {
        /**
         * Called when the async refresh starts.
         */
        void onRefreshStart();

        /**
         * Called when the loaded config has been applied.
         */
        void onConfigLoaded();

        /**
         * Called when pinging of servers and vip servers starts.
         */
        void onPingStart();

        /**
         * Called when pinging has finished and the best servers have been selected.
         */
        void onPingFinished();
    }

    /**
     * Both lists are cleared and refilled in place by loadServersFromCache and handed to
     * ServerConfigManager in finishPing, so they always hold the servers of the latest ping run.
     */
    private List<ServerBean> servers = new ArrayList<>();
    private List<ServerBean> vipServers = new ArrayList<>();
    /**
     * pingCount is the number of tasks submitted in the current run. When both lists are empty it
     * stays 0, no completion ever arrives, and only the 10 s watchdog ends the run.
     */
    private int pingCount;
    /**
     * Counts only the completions whose message carries the current pingExecutor; onPingCompleted
     * compares it with pingCount.
     */
    private int pingDoneCount;
    private long pingStartTime;
    /**
     * A new pool is created for each run, and its identity serves as the run token that the
     * handler checks before it counts a completion.
     */
    private ExecutorService pingExecutor;

    private final IBinder binder = new LocalBinder();
    /**
     * Set at the start of each network load; the load watchdog measures elapsed time from it.
     */
    private long loadStartTime;
    private long firebaseStartTime;
    private DatabaseReference firebaseRef;
    /**
     * Keeps the 500 ms watchdog ticks between 5 s and 10 s from starting a second Firebase read
     * while one is still pending; onCancelled clears it, so a later tick inside that window can
     * try again.
     */
    private boolean firebaseLoading;
    /**
     * Set true by applyConfig before parsing and cleared again if parsing fails. The HTTP
     * callbacks, the Firebase callback and the load watchdog all check it, so only the first good
     * result takes effect.
     */
    private boolean configLoaded;

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Completions of an earlier run's pings carry that run's executor and are not
                    // counted in the current run.
                    if (msg.obj == pingExecutor) {
                        onPingCompleted();
                    }
                    break;
                case 2:
                    // Ticks start 500 ms after startPing, so with normal delivery the first tick
                    // past 10000 ms comes at about 10.5 s.
                    long pingCost = System.currentTimeMillis() - pingStartTime;
                    if (ServerConfigManager.getInstance().isPinging()) {
                        // Ping watchdog: if pinging is still running after 10 s, selection goes
                        // ahead with whatever ping times have been gathered so far. It stops
                        // re-posting once finishPing clears the pinging flag.
                        if (pingCost > 10000) {
                            Logger.debug("ping超时，从当前已ping服务器列表选择最快服务器...");
                            finishPing();
                        } else {
                            handler.sendEmptyMessageDelayed(2, 500);
                        }
                    }
                    break;
                case 1:
                    // Example: the first tick past 5000 ms (about 5.5 s) starts Firebase if no
                    // result has parsed. Ticks keep coming until one past 10000 ms loads the cache
                    // and stops re-posting. At exactly 10000 ms neither branch fires and the tick
                    // re-posts.
                    long loadCost = System.currentTimeMillis() - loadStartTime;
                    if (!configLoaded) {
                        if (loadCost > 5000 && loadCost < 10000 && !firebaseLoading) {
                            loadFromFirebase();
                        }
                        if (loadCost > 10000) {
                            loadFromLocalOnTimeout();
                        } else {
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                    }
                    break;
            }
        }
    };

    private List<RefreshListener> listeners = new ArrayList<>();

    /**
     * Refreshes only if the cached response has expired; otherwise it re-pings the servers from
     * the cache.
     */
    public static void startWithCache(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("com.example.vpnapp.action.refresh_data_use_cache");
        context.startService(intent);
    }

    /**
     * 全部刷新，强制刷新数据，不使用缓存
     */
    public static void startRefresh(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("com.example.vpnapp.action.refresh_data");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // A restarted service can receive a null intent here, and handleIntent ignores it; unknown
        // actions are ignored too.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.example.vpnapp.action.refresh_data_use_cache".equals(action)) {
                refreshIfCacheExpired(); //cache有效选择最快节点，cache过期从api获取服务器信息
            } else if ("com.example.vpnapp.action.refresh_data".equals(action)) {
                refresh(); //从api获取服务器信息
            }
        }
    }

    /**
     * 如果缓存过期,刷新缓存
     * 如果缓存未过期,重新选择服务器
     */
    private void refreshIfCacheExpired() {
        if (!isCacheValid()) {
            loadFromNetwork();
        } else {
            selectFromCache();
        }
    }

    /**
     * 从接口获取服务器数据
     */
    private void refresh() {
        loadFromNetwork();
    }

    /**
     * 判断缓存是否有效
     * <p>
     * 无缓存 或者 当前系统时间 - 缓存时间 >= 缓存有效时长 时缓存无效
     * <p>
     * 返回true表示缓存有效
     * 返回false表示缓存无效
     */
    private boolean isCacheValid() {
        // The cache is a pair of entries: the encoded response text and the time it was saved.
        // Only applyConfig with save=true writes them.
        long cacheTime = SPUtils.getInstance().getLong("pref_encode_response_cache_time_key_1");
        String serverData = SPUtils.getInstance().getString("pref_encode_server_response_key_1");
        // Elapsed milliseconds since the cache was saved. Example: saved 59 minutes ago it is
        // under TimeConstants.HOUR and still valid; at 60 minutes it is expired.
        long cachedTime = TimeUtils.getTimeSpanByNow(cacheTime, TimeConstants.MSEC);
        Logger.debug("cacheTime = " + TimeUtils.millis2String(cacheTime) + " cachedTime = " + cachedTime);
        if (TextUtils.isEmpty(serverData) || cachedTime >= TimeConstants.HOUR) {//1小时的缓存
            Logger.debug("服务器数据缓存无效");
            return false;
        } else {
            Logger.debug("服务器数据缓存有效");
            return true;
        }
    }


    private void loadUrl(final String url) {
        Logger.debug("url = " + url);
        // Each call is a separate request, so the requests from loadFromNetwork race and run their
        // callbacks in whatever order they finish.
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // A failed request only records its timing and log; the load watchdog
                        // falls back to Firebase and then the cache.
                        super.onError(response);
                        long loadEndTime = System.currentTimeMillis();
                        double costTime = (loadEndTime - loadStartTime) / 1000.0;
                        String costText = costTime + "s";
                        Logger.info(url + " 加载配置耗时 = " + costText);
                        saveLoadLog(response, url, false, loadStartTime, loadEndTime);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        long loadEndTime = System.currentTimeMillis();
                        double costTime = (loadEndTime - loadStartTime) / 1000.0;
                        String costText = costTime + "s";
                        Logger.info(url + " 加载配置耗时 = " + costText);
                        saveLoadLog(response, url, true, loadStartTime, loadEndTime);
                        // Any exception from recording or applying this result is caught here, so
                        // it never reaches OkGo.
                        try {
                            String dataSource;
                            //configLoaded为false表示配置信息尚未加载完成，使用该结果，否则使用其他结果
                            if (!configLoaded) {
                                // The GitHub URL is requested as-is and matches by equality. The
                                // API URLs were wrapped by buildInitUrl, so they match by
                                // contains. Any other URL is counted as api2.
                                if (TextUtils.equals(ServerConfigManager.getInstance().getGithubInitUrl(), url)) {
                                    dataSource = "data_load_from_github";
                                    // load_source and the timings are written before parsing, so a
                                    // result that then fails to parse still stays recorded until
                                    // another source writes over them.
                                    SPUtils.getInstance().put("load_source", "data_load_from_github");
                                    ReportHelper.report("data_load_from_github");
                                } else if (url.contains(ServerConfigManager.getInstance().getApiInitUrl())) {
                                    dataSource = "data_load_from_api";
                                    SPUtils.getInstance().put("load_source", "data_load_from_api");
                                    ReportHelper.report("data_load_from_api");
                                } else {
                                    dataSource = "data_load_from_api2";
                                    SPUtils.getInstance().put("load_source", "data_load_from_api2");
                                    ReportHelper.report("data_load_from_api2");
                                }

                                SPUtils.getInstance().put("load_time", loadEndTime);
                                SPUtils.getInstance().put("load_cost_time", costText);
                                applyConfig(response.body(), true, dataSource);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Clears the previous run's recorded sources and logs, marks the config as loading, starts the
     * requests, and begins the load watchdog that later drives the Firebase and cache fallbacks.
     */
    private void loadFromNetwork() {
        notifyRefreshStart();
        //清除加载配置相关log
        SPUtils.getInstance().remove("load_source");
        SPUtils.getInstance().remove("load_time");
        SPUtils.getInstance().remove("load_cost_time");
        SPUtils.getInstance().remove("ping_cost_time");

        SPUtils.getInstance().remove("load_github_logs");
        SPUtils.getInstance().remove("load_api_logs");
        SPUtils.getInstance().remove("load_api2_logs");
        SPUtils.getInstance().remove("load_firebase_logs");

        ServerConfigManager.getInstance().setLoadingConfig(true);
        Logger.debug("缓存超时，从网络加载配置信息");
        ReportHelper.report("data_load_start");

        // Reset so this run's results can be applied, even if an earlier run already loaded a
        // config.
        configLoaded = false;
        loadStartTime = System.currentTimeMillis();

        // 如果有github地址,加载github上的配置文件
        String url = ServerConfigManager.getInstance().getGithubInitUrl();
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }

        String apiUrl = ServerConfigManager.getInstance().getApiInitUrl();
        if (!TextUtils.isEmpty(apiUrl)) {
            // Unlike the GitHub URL, the API URLs go through buildInitUrl before the request;
            // loadUrl relies on this to tell the sources apart.
            loadUrl(ServerPinger.buildInitUrl(apiUrl));
        }

        String api2Url = ServerConfigManager.getInstance().getApi2InitUrl();
        if (!TextUtils.isEmpty(api2Url)) {
            loadUrl(ServerPinger.buildInitUrl(api2Url));
        }

        // First watchdog tick; without it there would be no Firebase or cache fallback when every
        // request fails or hangs.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Stores a plain-text record of one HTTP attempt (timing, status, headers, message and, on
     * failure, the exception message) under a key chosen by URL. Errors while building it are
     * swallowed.
     */
    private void saveLoadLog(Response<String> response, String url, boolean success, long loadStartTime, long loadEndTime) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("url:").append("\n")
                    .append(url).append("\n");

            builder.append("success:\t").append(String.valueOf(success)).append("\n");

            builder.append("loadStartTime:\t").append(TimeFormats.formatShanghaiMillis(loadStartTime)).append("\n")
                    .append("loadEndTime:\t").append(TimeFormats.formatShanghaiMillis(loadEndTime)).append("\n")
                    .append("loadTime:\t").append(TimeUtils.getTimeSpan(loadStartTime, loadEndTime, TimeConstants.MSEC)).append("ms").append("\n");

            builder.append("code:\t").append(response.code()).append("\n");

            builder.append("requestHeaders:").append("\n")
                    .append(response.getRawCall().request().headers())
                    .append("\n").append("\n");
            Headers headers = response.headers();
            if (headers != null) {
                builder.append("responseHeaders:").append("\n")
                        .append(headers)
                        .append("\n");
            }

            String message = response.message();
            if (!TextUtils.isEmpty(message)) {
                builder.append("message:\t").append(message).append("\n");

            }

            if (!success) {
                builder.append("exception:").append("\n").append(response.getException().getMessage()).append("\n");
            }

            String logText = builder.toString();
            // The API URL is checked before the GitHub URL, and anything matching neither is
            // stored as the api2 log.
            if (url.contains(getString(R.string.api_init_url))) {
                SPUtils.getInstance().put("load_api_logs", logText);
            } else if (url.contains(getString(R.string.github_init_url))) {
                SPUtils.getInstance().put("load_github_logs", logText);
            } else {
                SPUtils.getInstance().put("load_api2_logs", logText);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Firebase counterpart of saveLoadLog; it has no response object, so it records only the
     * resource URL, the outcome and the timing.
     */
    private void saveFirebaseLog(boolean success, long loadStartTime, long loadEndTime) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("url:").append("\n")
                    .append(Utils.getApp().getString(R.string.firebase_init_url)).append("\n");

            builder.append("success:\t").append(String.valueOf(success)).append("\n");

            builder.append("loadStartTime:\t").append(TimeFormats.formatShanghaiMillis(loadStartTime)).append("\n")
                    .append("loadEndTime:\t").append(TimeFormats.formatShanghaiMillis(loadEndTime)).append("\n")
                    .append("loadTime:\t").append(TimeUtils.getTimeSpan(loadStartTime, loadEndTime, TimeConstants.MSEC)).append("ms").append("\n");

            builder.append("\n");
            String logText = builder.toString();
            Logger.debug("firebase log = " + logText);

            SPUtils.getInstance().put("load_firebase_logs", logText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "init" node once. Its value is the same encoded text the HTTP sources return, and
     * it goes through the same applyConfig path.
     */
    private void loadFromFirebase() {

        firebaseLoading = true;
        firebaseStartTime = System.currentTimeMillis();
        Logger.debug("从firebase实时数据库加载...");
        firebaseRef = FirebaseDatabase.getInstance().getReference("init");
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long loadEndTime = System.currentTimeMillis();
                double costTime = (loadEndTime - firebaseStartTime) / 1000.0;
                String costText = costTime + "s";
                Logger.info("firebase 加载配置耗时 = " + costText);
                saveFirebaseLog(true, loadStartTime, loadEndTime);

                // Read as a String so it can be decoded and parsed like an HTTP body and stored in
                // the same cache entry.
                String result = dataSnapshot.getValue(String.class);
                Logger.debug("firebase result = " + HexCodec.decode(result));

                // Cleared before applyConfig so that a watchdog tick before 10 s could start a new
                // read if this result fails to parse.
                firebaseLoading = false;
                // If another source already won, this result is dropped without recording a load
                // source.
                if (!configLoaded) {
                    applyConfig(result, true, "data_load_from_firebase");

                    try {
                        SPUtils.getInstance().put("load_source", "data_load_from_firebase");
                        SPUtils.getInstance().put("load_time", loadEndTime);
                        SPUtils.getInstance().put("load_cost_time", costText);
                        ReportHelper.report("data_load_from_firebase");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    firebaseRef.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure only the log is written; the load watchdog's 10 s cache fallback
                // still applies.
                firebaseRef.removeEventListener(this);
                firebaseLoading = false;

                long loadEndTime = System.currentTimeMillis();

                saveFirebaseLog(false, loadStartTime, loadEndTime);
            }
        });
    }

    /**
     * Called once by the load watchdog after 10 s without a parsed result. It marks the load
     * source as local with cost "-1" and applies the cached text without saving it again.
     */
    private void loadFromLocalOnTimeout() {
        //网络请求超时从缓存选择最近服务器信息
        Logger.debug("处理服务器数据加载超时...从本地加载");
        // This may be empty when nothing was ever cached; applyConfig then fails to parse it and
        // leaves the config unloaded.
        String serverData = SPUtils.getInstance().getString("pref_encode_server_response_key_1");
        try {
            //保存数据来源
            SPUtils.getInstance().put("load_source", "data_load_from_local");
            SPUtils.getInstance().put("load_time", System.currentTimeMillis());
            SPUtils.getInstance().put("load_cost_time", "-1");
            ReportHelper.report("data_load_from_local");

        } catch (Exception e) {
            e.printStackTrace();
        }
        applyConfig(serverData, false, "data_load_from_local");
    }

    /**
     * 从缓存中选择服务器
     */
    private void selectFromCache() {
        Logger.debug("从缓存数据中选择最佳服务器");
        loadServersFromCache();
    }

    /**
     * Decodes the text and parses it as an InitResponse. It then pushes ports, tester list,
     * method, proxy settings, default servers and ad configs into the managers, caches the raw
     * text when save is set, and notifies listeners. On success it continues into a ping run; on
     * failure it returns with the flag cleared.
     */
    private void applyConfig(String result, boolean save, String source) {

        // The GitHub, API, API2, Firebase and local-timeout paths can all reach this method; the
        // first result that parses wins and every later result is dropped. A result that fails to
        // parse clears the flag again, so the other sources, or the cache at the timeout, still
        // apply.
        if (configLoaded) {
            return;
        }
        configLoaded = true;

        try {
            // A null parse result, for example from empty text, throws at the first getter and
            // takes the catch path below.
            String realResult = HexCodec.decode(result);
            Logger.debug("result = " + realResult);
            InitResponse infoResponse = JSON.parseObject(realResult, InitResponse.class);
            List<Integer> ssPorts = infoResponse.getTcpPorts();
            ServerConfigManager.getInstance().saveTcpPorts(ssPorts);
            List<Integer> udpPorts = infoResponse.getUdpPorts();
            ServerConfigManager.getInstance().saveUdpPorts(udpPorts);
            List<String> testerList = infoResponse.getTester();
            ServerConfigManager.getInstance().saveTesterList(testerList);
            String ssMethod = infoResponse.getMethod();
            ServerConfigManager.getInstance().saveSsMethod(ssMethod);
            Map<String, String> proxyPorts = infoResponse.getProxyPort();
            ServerConfigManager.getInstance().saveProxyPortMap(proxyPorts);
            Map<String, List<String>> defaultServers = infoResponse.getDefaultServers();
            ServerConfigManager.getInstance().setDefaultServers(defaultServers);

            List<String> proxyAllowCountries = infoResponse.getProxyAllow();
            ServerConfigManager.getInstance().saveProxyAllowCountries(proxyAllowCountries);
            // Reached only after every field above has been stored; if parsing fails the loading
            // flag stays set until a later result parses.
            ServerConfigManager.getInstance().setLoadingConfig(false);

            //内容页广告
            AdCacheManager.getInstance().setContentAdsConfig(infoResponse.getContentAdsConfig());

            //家长模式广告
            AdCacheManager.getInstance().setFamilyAdsConfig(infoResponse.getFamilyAdsConfig());

            // Only network results that parsed are saved; the local-timeout path passes false so
            // the stale cache keeps its old timestamp and still counts as expired on the next start.
            if (save) {
                //保存数据缓存
                SPUtils.getInstance().put("pref_encode_server_response_key_1", result);
                SPUtils.getInstance().put("pref_encode_response_cache_time_key_1", System.currentTimeMillis());
                SPUtils.getInstance().put("pref_current_config_load_source_key_1", source);
            }
            // Sent before loadServersFromCache, so listeners always see onConfigLoaded before
            // onPingStart.
            notifyConfigLoaded();
        } catch (Exception e) {
            e.printStackTrace();
            configLoaded = false;
            return;
        }

        // Servers are rebuilt from the response now in the cache.
        loadServersFromCache();
    }

    private void notifyRefreshStart() {
        for (RefreshListener listener : listeners) {
            listener.onRefreshStart();
        }
    }

    private void notifyConfigLoaded() {
        for (RefreshListener listener : listeners) {
            listener.onConfigLoaded();
        }
    }

    private void notifyPingStart() {
        for (RefreshListener listener : listeners) {
            listener.onPingStart();
        }
    }

    private void notifyPingFinished() {
        // Iterates a copy, so a listener may remove itself from inside onPingFinished; the other
        // notifiers iterate the live list and give no such allowance.
        for (RefreshListener listener : new ArrayList<>(listeners)) {
            listener.onPingFinished();
        }
    }

    /**
     * Shared by the cache-only refresh and applyConfig. It always reads the cached text rather
     * than a passed-in result, which is why applyConfig must save before calling it.
     */
    private void loadServersFromCache() {
        try {
            String response = SPUtils.getInstance().getString("pref_encode_server_response_key_1");
            response = HexCodec.decode(response);
            // 服务器信息列表
            InitResponse infoResponse = JSON.parseObject(response, InitResponse.class);
            // Nothing is cleared or pinged when the cache does not parse, so the previous server
            // lists stay as they were.
            if (infoResponse == null) {
                return;
            }
            servers.clear();
            // If the response has no server list, addAll throws, the catch below swallows it, and
            // no ping run starts.
            servers.addAll(infoResponse.getServers());

            vipServers.clear();
            if (infoResponse.getVipServerList() != null && !infoResponse.getVipServerList().isEmpty()) {
                vipServers.addAll(infoResponse.getVipServerList());
            }
            startPing();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPing() {
        Logger.debug("startPing...");
        // Set before notifying, so onPingStart listeners already see the pinging state; finishPing
        // clears it.
        ServerConfigManager.getInstance().setPinging(true);
        notifyPingStart();
        // Each PingTask created below captures this executor, which lets the handler ignore
        // completions from an earlier run's pool.
        pingExecutor = Executors.newCachedThreadPool();
        pingStartTime = System.currentTimeMillis();
        pingCount = 0;
        pingDoneCount = 0;
        synchronized (LoadDataService.class) {
            for (ServerBean server : servers) {
                pingCount++;
                pingExecutor.execute(new PingTask(server));
            }
            for (ServerBean vipServer : vipServers) {
                pingCount++;
                pingExecutor.execute(new PingTask(vipServer));
            }
        }
        // Starts the ping watchdog; without it a run with a hung ping or no servers would never
        // finish.
        handler.sendEmptyMessageDelayed(2, 500);
        Logger.debug("所有任务已加入线程池... isPinging = " + ServerConfigManager.getInstance().isPinging());
    }

    /**
     * Example: 20 servers and 3 VIP servers give pingCount 23, and the 23rd counted completion
     * calls finishPing.
     */
    private void onPingCompleted() {
        pingDoneCount++;
        if (pingDoneCount == pingCount) {
            finishPing();
        }
    }

    /**
     * Reached from the last counted completion or from the watchdog, whichever comes first; the
     * pinging check makes any later call a no-op.
     */
    private void finishPing() {
        if (!ServerConfigManager.getInstance().isPinging()) {
            return;
        }
        long pingEndTime = System.currentTimeMillis();
        double costTime = (pingEndTime - pingStartTime) / 1000.0;
        String costText = costTime + "s";
        Logger.debug("耗时 = " + costText + "  pingCount = " + pingCount);
        SPUtils.getInstance().put("ping_cost_time", costText);

        if (pingExecutor != null) {
            // shutdown does not interrupt pings that are still running; their later completion
            // messages only raise pingDoneCount, or are not counted once a new run has started,
            // and the flag check above turns their finishPing calls into no-ops.
            pingExecutor.shutdown();
        }
        try {
            // Published before selection so ServerConfigManager holds the latest lists when its
            // default-server rules run inside the selectors.
            ServerConfigManager.getInstance().setServers(servers);
            ServerConfigManager.getInstance().setVipServers(vipServers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each step has its own try, so a failure in one selection does not block the other
            // and the pinging flag below still gets cleared.
            selectBestServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectBestVipServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the notifications so listeners and EventBus subscribers see pinging as
        // finished; this also stops the watchdog re-posting.
        ServerConfigManager.getInstance().setPinging(false);
        notifyPingFinished();
        EventBus.getDefault().post(new PingFinishedEvent());

    }

    /**
     * Pings one server on the pool and reports back to the main-thread handler.
     */
    private class PingTask implements Runnable {
        private ServerBean server;
        /**
         * Initialised when the task is built inside startPing, after pingExecutor has been
         * assigned, so it holds that run's executor.
         */
        private ExecutorService executor = pingExecutor;

        public PingTask(ServerBean server) {
            this.server = server;
        }

        @Override
        public void run() {
            try {
                // Exceptions are swallowed so that the completion message below is sent for every
                // task.
                ServerPinger.pingServer(server);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The executor rides along as msg.obj so the handler can tell this run's completions
            // from an older run's.
            handler.obtainMessage(0, executor).sendToTarget();
        }
    }

    public class LocalBinder extends Binder {
        public LoadDataService getService() {
            return LoadDataService.this;
        }
    }

    /**
     * Sorts a copy of the servers by ping time, ascending, and takes the first. Example: a best
     * time of 850 ms is saved as the current server. At 1200 ms the default-server rule is tried
     * first, and the best server is saved only if that rule returns false.
     */
    public void selectBestServer() {
        if (servers != null) {
            if (servers.isEmpty()) {
                return;
            }

            List<ServerBean> sortedServers = new ArrayList<>();
            sortedServers.addAll(servers);
            Collections.sort(sortedServers, new Comparator<ServerBean>() {

                @Override
                public int compare(ServerBean server1, ServerBean server2) {
                    return (int) (server1.getPingTime() - server2.getPingTime());
                }

            });

            if (sortedServers.size() > 0) {
                ServerBean bestServer = sortedServers.get(0);
                long pingTime = bestServer.getPingTime();
                Logger.info("best server pingTime = " + pingTime);
                // Short-circuit: selectDefaultServer is only called when the fastest ping is 1000
                // ms or more.
                if (pingTime >= 1000 && ServerConfigManager.getInstance().selectDefaultServer()) {
                    Logger.debug("根据国家默认服务器规则选择默认服务器和备用默认服务器");
                } else {
                    ServerConfigManager.getInstance().saveCurrentServer(bestServer);
                }
            }

            // Marks the selection as automatic whichever branch chose the server.
            ServerConfigManager.getInstance().setAutoSelectKey("auto_select_server");
        }
    }

    /**
     * Null listeners are ignored.
     */
    public void addListener(RefreshListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same ranking as selectBestServer, but for VIP servers. It uses selectDefaultServerWithBackup
     * and saveVipCurrentServer and does not log the ping time.
     */
    public void selectBestVipServer() {
        if (vipServers != null) {
            if (vipServers.isEmpty()) {
                return;
            }

            List<ServerBean> sortedServers = new ArrayList<ServerBean>();
            sortedServers.addAll(vipServers);
            Collections.sort(sortedServers, new Comparator<ServerBean>() {

                @Override
                public int compare(ServerBean server1, ServerBean server2) {
                    return (int) (server1.getPingTime() - server2.getPingTime());
                }

            });

            if (sortedServers.size() > 0) {
                ServerBean bestVipServer = sortedServers.get(0);
                long pingTime = bestVipServer.getPingTime();
                if (pingTime >= 1000 && ServerConfigManager.getInstance().selectDefaultServerWithBackup()) {
                    Logger.debug("根据国家默认服务器规则选择默认VIP服务器");
                } else {
                    ServerConfigManager.getInstance().saveVipCurrentServer(bestVipServer);
                }
            }

            ServerConfigManager.getInstance().setAutoSelectKey("auto_select_server");
        }
    }

}
