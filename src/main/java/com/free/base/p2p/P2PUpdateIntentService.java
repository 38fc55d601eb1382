/*
 * Refreshes the forbidden-package list in the background. start() sends the UPDATE action, and
 * onHandleIntent checks a one-hour cache age stored in preferences; only a stale or missing cache
 * triggers an HTTP GET. A successful response writes the raw body and the current time to the same
 * keys that P2PAppUtils.getForbiddenPackages reads.
 */
package com.free.base.p2p;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.free.base.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 从服务器拉取最新的P2P软件包名列表
 */
public class P2PUpdateIntentService extends IntentService {

    public P2PUpdateIntentService() {
        super("P2PUpdateIntentService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, P2PUpdateIntentService.class);
        intent.setAction("com.free.p2p.action.UPDATE");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.free.p2p.action.UPDATE".equals(action)) {
                refreshIfExpired();
            }
        }
    }

    private void refreshIfExpired() {
        long time = SPUtils.getInstance().getLong("key_p2p_cache_time");
        // A stored time of -1 is treated as never fetched. Otherwise the span to now is taken in
        // seconds: 7200 (two hours) exceeds 3600 and refetches, while 1800 does not.
        long diff = TimeUtils.getTimeSpanByNow(time, TimeConstants.SEC);
        // 缓存的P2P名单有效期为1小时，超过1小时则再次拉取
        if (time == -1 || diff > 3600L) {
            Logger.debug("P2P缓存配置失效，重新加载");
            fetchConfig();
        }
    }

    private void fetchConfig() {
        String p2pConfigUrl = getString(R.string.p2p_config_url);
        Logger.debug("p2pConfigUrl = " + p2pConfigUrl);
        // 从服务器加载P2P禁止列表
        OkGo.<String>get(p2pConfigUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.debug("更新本地P2P禁止列表");
                String json = response.body();
                // 记录下最近更新缓存的时间
                SPUtils.getInstance().put("key_p2p_cache_time", System.currentTimeMillis());
                SPUtils.getInstance().put("key_p2p_pkgs", json);
            }
        });
    }
}
