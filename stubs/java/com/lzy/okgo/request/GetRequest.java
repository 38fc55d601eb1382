// Stand-in for OkGo 3.x: GetRequest, a GET through OkGo's okhttp client, run at once
// (execute()) or in the background with the callback on the main thread (execute(callback)),
// retried up to OkGo's retry count on a network failure.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    private Call newCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).tag(tag).get().build());
    }

    public okhttp3.Response execute() throws IOException {
        Call call = newCall();
        for (int retry = 0; ; retry++) {
            try {
                return call.execute();
            } catch (IOException e) {
                if (call.isCanceled() || retry >= OkGo.getInstance().getRetryCount()) {
                    throw e;
                }
                call = call.clone();
            }
        }
    }

    public void execute(final Callback<T> callback) {
        newCall().enqueue(new okhttp3.Callback() {
            private int retry;

            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException is retried here while the call is not cancelled, but OkGo
                // retries an async call only on a SocketTimeoutException.
                if (!call.isCanceled() && retry++ < OkGo.getInstance().getRetryCount()) {
                    call.clone().enqueue(this);
                } else {
                    deliver(callback, new Response<T>(null, call, null, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Every non-2xx code goes to onError in this stub, but OkGo sends only 404 and
                    // codes from 500 up there and converts the rest.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    deliver(callback, new Response<>(callback.convertResponse(response), call, response, null));
                } catch (Throwable t) {
                    deliver(callback, new Response<T>(null, call, response, t));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliver(final Callback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() != null) {
                    callback.onError(response);
                } else if (response.getRawCall().isCanceled()) {
                    callback.onError(new Response<T>(null, response.getRawCall(), null, new IOException("Canceled")));
                } else {
                    callback.onSuccess(response);
                }
                callback.onFinish();
            }
        });
    }
}
