/*
 * Started service that refreshes the ads config JSON in SharedPreferences, first from Firebase
 * Remote Config and, if that is slow, from a CDN URL. startRefresh sends the refresh action, and
 * handleIntent passes it to refreshAdsConfig. That method does nothing while a fresh cached config
 * exists and uses the refreshing flag to allow one fetch at a time. loadFirebaseConfig starts a
 * fetch plus a handler poll, and the poll calls loadCdnConfig once 5 seconds pass without an
 * answer. A Firebase success cancels any CDN request by tag. Whichever source answers,
 * saveAdsConfig stores JSON that parses, records its time, reloads AdCacheManager and posts an
 * EventBus event.
 */
package com.free.ads.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.free.ads.AdCacheManager;
import com.free.ads.callback.AdClickCallback;
import com.free.ads.config.AdsConfigBean;
import com.free.ads.helper.AdParamHelper;
import com.free.ads.report.AdReporter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

public class AdIntentService extends Service implements Handler.Callback {

    /**
     * Kept in a field so the success callback can activate and read the fetched values.
     */
    private FirebaseRemoteConfig firebaseConfig;
    /**
     * Handler(this) routes messages to handleMessage on the thread that created the service.
     */
    protected Handler handler = new Handler(this);
    /**
     * Set once a source has answered, whether or not its JSON was saved; it stops the poll from
     * falling back to the CDN.
     */
    private boolean configLoaded;
    /**
     * True from the start of a refresh until a Firebase success, the end of the CDN request, or an
     * empty CDN URL. A Firebase failure alone does not clear it; the CDN fallback does.
     */
    private boolean refreshing;
    /**
     * Start time of the Firebase fetch; used for the logged duration and the 5 s fallback timeout.
     */
    private long requestStartTime;
    private long cdnRequestStartTime;


    /**
     * The loadStart event is posted even when a refresh is already running, because it comes
     * before the refreshing check.
     */
    private void refreshAdsConfig() {
        if (isCacheAvailable()) {
            return;
        }
        AdReporter.postEvent("loadStart");
        Logger.log(
                "handleActionRefreshData isRefreshingAdsConfig = " + refreshing);
        if (!refreshing) {
            refreshing = true;
            loadFirebaseConfig();
        }
    }

    /**
     * The action string must match the one handleIntent checks. Exceptions from startService are
     * printed and not passed on.
     */
    public static void startRefresh(Context context) {
        Intent intent = new Intent(context, AdIntentService.class);
        intent.setAction("com.free.ads.service.action.refresh_data");
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or unparsable JSON is ignored entirely: no event, no write, no reload. On success the
     * timestamp is stored next to the JSON, and isCacheAvailable later uses it to decide whether
     * the cache is still fresh.
     */
    private void saveAdsConfig(String adParamName, String adParamJson, String loadType) {
        if (!TextUtils.isEmpty(adParamJson) && isValidConfig(adParamJson)) {
            AdReporter.postEvent(loadType);
            SPUtils.getInstance()
                    .put(
                            "key_ads_config_1",
                            adParamJson);
            SPUtils.getInstance()
                    .put("key_ads_config_cache_time_1",
                            System.currentTimeMillis());

            saveAdParamInfo(adParamName);

            Logger.log("update local adsConfig cache");

            AdCacheManager.getInstance().reloadConfig();

            EventBus.getDefault().post(new AdClickCallback());
        }
    }

    /**
     * Only checks that fastjson yields a non-null AdsConfigBean; no field is inspected. Parse
     * exceptions count as invalid.
     */
    private boolean isValidConfig(String json) {
        try {
            AdsConfigBean adsConfigBean = JSON.parseObject(json, AdsConfigBean.class);
            if (adsConfigBean != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadFirebaseConfig() {
        // configLoaded is reset and the start time recorded before the first poll message, so
        // handleMessage measures the timeout from this request.
        configLoaded = false;
        requestStartTime = System.currentTimeMillis();
        Logger.log("开始加载firebase广告远程配置");
        handler.sendEmptyMessage(10000);
        try {
            firebaseConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setDeveloperModeEnabled(AdCacheManager.getInstance().isDebugMode())
                            .build();
            // Developer mode follows AdCacheManager's debug flag.
            firebaseConfig.setConfigSettings(configSettings);
            firebaseConfig
                    .fetch()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Activation makes the fetched values visible to getString.
                            firebaseConfig.activateFetched();

                            String remoteConfigName = AdParamHelper.getAdParamKey();
                            String adParam
                                    = firebaseConfig.getString(remoteConfigName);
                            Logger.log(
                                    "firebase remoteConfigName = "
                                            + remoteConfigName
                                            + " adparam = "
                                            + adParam);

                            // Cancels by tag any CDN request already started by the fallback.
                            OkGo.getInstance().cancelTag(AdIntentService.this);

                            Logger.log(
                                    "firebase广告配置加载耗时 = "
                                            + (System.currentTimeMillis() - requestStartTime) / 1000.0
                                            + "s");
                            saveAdsConfig(remoteConfigName, adParam, "loadFromFirebase");
                            // Set even when saveAdsConfig rejected the JSON, so the poll stops and
                            // no CDN fallback follows.
                            configLoaded = true;
                            refreshing = false;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failure is only logged; the poll goes on and switches to the CDN
                            // once 5 s have passed.
                            Logger.log(
                                    "firebase请求出错， 已耗时 = "
                                            + (System.currentTimeMillis() - requestStartTime) / 1000f
                                            + "s");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the param name, the install time, the install age in whole days, and a flag that the
     * config came from the network.
     */
    private void saveAdParamInfo(String adParamName) {
        SPUtils.getInstance().put("key_ad_param_name_1", adParamName);
        SPUtils.getInstance().put("key_load_ads_install_time_1", AdParamHelper.getInstallTime());
        SPUtils.getInstance().put("key_load_ads_install_days_1", TimeUtils.getTimeSpanByNow(AdParamHelper.getInstallTime(), TimeConstants.DAY));
        SPUtils.getInstance().put("key_load_ads_from_network_1", true);
    }

    /**
     * Only clears the refreshing flag if no server URL is configured. The URL template is filled
     * with the age group through String.format, so it needs exactly one matching placeholder.
     */
    private void loadCdnConfig() {
        cdnRequestStartTime = System.currentTimeMillis();
        String urlTemplate = AdCacheManager.getInstance().getAudienceServerUrl();
        if (TextUtils.isEmpty(urlTemplate)) {
            refreshing = false;
            return;
        }
        String urlTarget =
                String.format(
                        urlTemplate,
                        AdParamHelper.getAgeGroup());
        Logger.log("开始加载CDN广告配置 url = " + urlTarget);
        // tag(this) is what the Firebase success path cancels.
        OkGo.<String>get(urlTarget)
                .tag(this)
                .execute(
                        new StringCallback() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // onFinish runs after success or error, so refreshing is cleared
                                // either way.
                                refreshing = false;
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                Logger.log(
                                        "CDN广告配置加载耗时 = "
                                                + (System.currentTimeMillis() - cdnRequestStartTime)
                                                / 1000.0
                                                + "s");
                                // The age group, the same value formatted into the URL, is saved
                                // as the param name.
                                saveAdsConfig(String.valueOf(AdParamHelper.getAgeGroup()), response.body(), "loadFromGithub");
                                configLoaded = true;
                            }
                        });
    }

    /**
     * The cache needs a non-empty JSON, a stored timestamp, which is -1 when absent, and an age
     * within the limit of 3 hours. The age is measured in milliseconds.
     */
    private boolean isCacheAvailable() {
        long startCacheTime =
                SPUtils.getInstance()
                        .getLong("key_ads_config_cache_time_1", -1);
        String cache =
                SPUtils.getInstance()
                        .getString("key_ads_config_1");
        // With the -1 default the span is still computed, but the -1 check below rejects the
        // cache. Example: saved 2 hours ago gives 7,200,000 ≤ 10,800,000, so the cache is used; 4
        // hours ago gives 14,400,000, so a fetch starts.
        long cachedTime = TimeUtils.getTimeSpanByNow(startCacheTime, TimeConstants.MSEC);
        if (!TextUtils.isEmpty(cache)
                && startCacheTime != -1
                && cachedTime <= 10800000L) {
            Logger.log(
                    "adsConfig cache available..."
                            + "startCacheTime = "
                            + startCacheTime + (startCacheTime > 0 ? (" cachedTime = " + cachedTime) : ""));
            return true;
        } else {
            Logger.log("adsConfig cache unavailable... startCacheTime = " + startCacheTime + (startCacheTime > 0 ? (" cachedTime = " + cachedTime) : ""));
        }
        return false;
    }

    /**
     * handle various intent.
     *
     * @param intent intent.
     */
    protected void handleIntent(Intent intent) {
        // A null intent or any other action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.free.ads.service.action.refresh_data".equals(action)) {
                refreshAdsConfig();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Poll once a second; fall back to the CDN config if Firebase has not answered within 5 seconds.
        if (msg.what == 10000 && !configLoaded) {
            // Example: if Firebase answers at 3.5 s, the messages at 0 to 3 s reschedule and the
            // one at 4 s sees configLoaded and stops. With no answer, the message near 5 s calls
            // loadCdnConfig once, and the chain ends there.
            if (System.currentTimeMillis() - requestStartTime < 5000 && !configLoaded) {
                handler.sendEmptyMessageDelayed(10000, 1000);
            } else {
                loadCdnConfig();
            }
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // The return value is the superclass default.
        return super.onStartCommand(intent, flags, startId);
    }

}
