/*
 * Checks whether the internet is reachable by requesting the generate_204 endpoint, timing the
 * request and reporting the result through a callback. Two variants exist, one through OkGo and
 * one through HttpURLConnection. Both treat a 204, or a 200 with an empty body, as success and
 * pass the elapsed milliseconds into localized messages. Both block the calling thread until the
 * request finishes or times out. The static client is built once, when the class loads.
 */
package com.free.allconnect.diagnostics;

import android.os.SystemClock;

import com.blankj.utilcode.util.Utils;
import com.free.allconnect.R;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 连接测试，请求google generate_204
 */
public class ConnectionTester {

    /**
     * Built in the static initializer with 5-second connect and read timeouts, and it does not
     * retry after a connection failure.
     */
    public static OkHttpClient client;

    static {
        initClient();
    }

    private static void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);
        // With retry off, a failed route fails once, so a failure is reported after a single
        // attempt instead of after a second try.
        builder.retryOnConnectionFailure(false);
        client = builder.build();
    }

    /**
     * A blocking call that must not run on the main thread. Success requires a 204, or a 200 with
     * an empty body, as in testConnection.
     */
    public static void testConnectionOkGo(ConnectionTestCallback callback) {
        try {
            long start = SystemClock.elapsedRealtime();
            Response response = OkGo.get("https://www.google.com/generate_204").execute();
            long end = SystemClock.elapsedRealtime();
            // The time covers the whole blocking execute call; for example, start 1000 and end
            // 1180 give 180 ms.
            long time = end - start;
            // 校验结果是否为204或200
            int code = response.code();
            // The length is read before close releases the body; OkHttp returns -1 when the length
            // is unknown, so a chunked 200 counts as failure.
            long length = response.body().contentLength();
            response.close();
            com.b.logging.Logger.debug("response = " + code + " elapsed = " + time + "ms");
            // A 200 is accepted only without content, so a portal page that answers 200 fails.
            if (code == 204 || (code == 200 && length == 0)) {
                if (callback != null) {
                    callback.onSuccess(time, Utils.getApp().getString(R.string.connection_test_available, time));
                }
            } else {
                if (callback != null) {
                    callback.onFailure(Utils.getApp().getString(R.string.connection_test_error_status_code, code));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(Utils.getApp().getString(R.string.connection_test_error, e.getMessage()));
            }
        }
    }

    /**
     * Because redirects are not followed, a 3xx from a portal is reported as a status-code failure
     * instead of being followed to another page.
     */
    public static void testConnection(ConnectionTestCallback callback) {
        HttpURLConnection connection = null;
        // 计时开始前出错时保持为0
        long start = 0L;
        try {
            URL url = new URL("https://www.google.com/generate_204");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(false); // 拒绝接受重定向
            connection.setUseCaches(false);
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000); // 设置超时为5秒
            // Timing starts after setup, so only the connect and the wait for the status line are
            // measured.
            start = SystemClock.elapsedRealtime();
            int responseCode = connection.getResponseCode();
            long end = SystemClock.elapsedRealtime();
            long ellapsed = end - start;
            com.b.logging.Logger.debug("elapsed = " + ellapsed + "ms");
            // getContentLength gives -1 when the length is unknown, so only an explicit
            // zero-length 200 passes.
            if (responseCode == 204 || (responseCode == 200 && connection.getContentLength() == 0)) {
                if (callback != null) {
                    callback.onSuccess(ellapsed, Utils.getApp().getString(R.string.connection_test_available, ellapsed));
                }
            } else {
                if (callback != null) {
                    callback.onFailure(Utils.getApp().getString(R.string.connection_test_error_status_code, responseCode));
                }
            }
        } catch (Exception ex) {
            // If the failure happened before timing began, start is still 0 and the logged value
            // is the time since boot.
            long end = SystemClock.elapsedRealtime();
            com.b.logging.Logger.debug("elapsed = " + (end - start) + "ms");
            if (callback != null) {
                callback.onFailure(Utils.getApp().getString(R.string.connection_test_error, ex.getMessage()));
            }
            ex.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection is released in both cases.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * When a non-null callback is passed, exactly one of its methods is called per test; onSuccess
     * receives the elapsed milliseconds along with the message.
     */
    public interface ConnectionTestCallback {
        void onSuccess(long time, String msg);

        void onFailure(String msg);
    }
}
