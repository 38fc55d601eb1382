/*
 * Application entry point that registers a keystore provider when the class loads. On creation it
 * sets up crash reporting, an event bus subscription, a log filter that rejects every priority and
 * tag, and a one-time certificate import. HTTP client, server config, help desk, ad cache and VPN
 * log cache setup run only in the process named after the app package, so the app's other
 * processes skip them. ReportEvent messages posted on the default bus are forwarded to
 * FbReportLogger.
 */
package com.drarilia.barandovpn.app;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.b.logging.LogFilter;
import com.b.logging.Logger;
import com.blankj.utilcode.util.SPUtils;
import com.drarilia.barandovpn.R;
import com.drarilia.barandovpn.logger.FbReportLogger;
import com.crashlytics.android.Crashlytics;
import com.free.ads.AdCacheManager;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.zendesk.ZendeskHelper;
import com.free.base.BaseApplication;
import com.free.base.action.AssetReader;
import com.free.base.event.ReportEvent;
import com.lzy.okgo.OkGo;

import de.blinkt.openvpn.core.VpnStatus;

import io.fabric.sdk.android.Fabric;

import java.security.Security;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.strongswan.android.security.CertificateUtils;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class App extends BaseApplication {

    /**
     * 证书导入KeyStore后的标识
     */
    public static final String HAS_IMPORT_CER = "has_import_cer";

    static {
        // Runs once when the class loads, so the provider is already registered by the time
        // onCreate runs.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // Pairs with onReportEvent below. This class has no unregister call, so events keep
        // arriving for the life of the process.
        EventBus.getDefault().register(this);

        // suppress all log output
        Logger.addFilter(new LogFilter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        // The flag is written only after importMyCertificate returns, so an import that throws is
        // tried again on the next launch. Once the flag is set, the import is skipped.
        if (!SPUtils.getInstance().getBoolean(HAS_IMPORT_CER, false)) {
            // import client certificate to app's keystore
            CertificateUtils.importMyCertificate(this);
            SPUtils.getInstance().put(HAS_IMPORT_CER, true);
        }

        String curProcessName = getCurProcessName(getApplicationContext());

        // Android uses the package name as the default name of the main process, so other
        // processes of the app skip the setup below.
        if (TextUtils.equals(curProcessName, "com.drarilia.barandovpn")) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //全局的读取超时时间
            builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
            //全局的写入超时时间
            builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
            //全局的连接超时时间
            builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);

            // A retry count of 1 and the client built above, with 10-second read, write and
            // connect timeouts, become the defaults for OkGo requests.
            OkGo.getInstance()
                    .init(this)
                    .setRetryCount(1)
                    .setOkHttpClient(builder.build())
            ;

            ServerConfigManager.getInstance().initConfig(false, AssetReader.readAsset("server"));

            ZendeskHelper.initZendesk(this);

            AdCacheManager.getInstance().init(false, AssetReader.readAsset("audience_init.json"), 0, ContextCompat.getColor(this, R.color.block_bg_color));

            //log write file.
            VpnStatus.initLogCache(this.getCacheDir());
        }
    }

    /**
     * No thread mode is given, so EventBus uses its default POSTING mode and calls this on the
     * thread that posted the event. Only the event's message text is forwarded.
     */
    @Subscribe
    public void onReportEvent(ReportEvent event) {
        FbReportLogger.reportEvent(event.getMessage());
    }
}
