// Stand-in for OkGo 3.x: Callback, what an async request reports on the main thread
// (onSuccess or onError, then onFinish) and how it turns the HTTP response into T.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
