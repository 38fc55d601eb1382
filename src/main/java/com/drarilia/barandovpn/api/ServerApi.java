/*
 * Fetches a server list for the VPN client, trying the app's own API first and a GitHub-hosted
 * copy second. loadServers is the only public entry point. It asks requestApiServer for a reply
 * and, if that yields no text, asks requestGithub. A non-null reply goes into a new VpnConfig,
 * which is handed to the caller's callback. Both requests go through HttpRequester with
 * DesCipher-encoded bodies, and each reply is decoded by decrypt before parsing.
 */
package com.drarilia.barandovpn.api;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import com.drarilia.barandovpn.model.VpnConfig;
import com.github.shadowsocks.d.f;
import com.net.cache.HttpRequester;
import com.net.cache.HttpRequester.HttpMethod;
import com.net.cache.HttpRequester.RequestConfig;
import com.a.d.DesCipher;
import com.a.b.Logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ServerApi {
    /**
     * Single shared instance; the private constructor keeps callers from making others, so all
     * access goes through this field.
     */
    public static final ServerApi instance = new ServerApi();

    private ServerApi() {
    }

    /**
     * Passes null straight through, so a missing response body stays null and the caller treats it
     * as a failure instead of decrypting nothing.
     */
    private final String decrypt(String data) {
        if (data == null) return null;
        return DesCipher.INSTANCE.decrypt(data);
    }

    // Joins the parameters as key=value pairs separated by '&' and encrypts the result.
    private final String buildEncryptedQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A null or empty map skips the loop, so an empty string is encrypted; a null value is
        // appended as the text "null".
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                sb.append(name);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }
            // Every pair is followed by '&', so the last one is dropped: {m=init, lang=en} gives
            // "m=init&lang=en&" and then "m=init&lang=en", in whatever order the HashMap yields
            // its entries.
            int index = sb.lastIndexOf("&");
            sb.deleteCharAt(index);
        }
        String data = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(data, "sb.toString()");
        return DesCipher.INSTANCE.encrypt(data);
    }

    /**
     * Collects the locale, package name and version name into a fresh map each call, e.g.
     * "m"="init", "lang"="en", "region"="US" for an en_US device.
     */
    private final Map<String, String> buildInitParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        Locale locale = null;
        // From API 24 the user's first preferred locale is read from LocaleList; older releases
        // only have the single default Locale.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }

        params.put("m", "init");
        String language = locale.getLanguage();
        Intrinsics.checkExpressionValueIsNotNull(language, "locale.language");
        params.put("lang", language);
        String region = locale.getCountry();
        Intrinsics.checkExpressionValueIsNotNull(region, "locale.country");
        params.put("region", region);
        String pk = context.getPackageName();
        Intrinsics.checkExpressionValueIsNotNull(pk, "context.packageName");
        params.put("pk", pk);
        // If the package lookup fails or versionName is null (the not-null check throws), the
        // catch leaves "ver" out and the other entries are still returned.
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkName = context.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(pkName, 0);

            String versionName = info.versionName;
            Intrinsics.checkExpressionValueIsNotNull(versionName, "info.versionName");
            params.put("ver", versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Posts the encrypted init parameters and reports through callback either (decrypted text,
     * null) or (null, error).
     */
    private final void requestApiServer(final Context context, final Function2<? super String, ? super Throwable, Unit> callback) {
        Logger.printDebug("Api", "request api server");
        HttpRequester.INSTANCE.request(context, new Function1() {
            @Override
            public Object invoke(Object o) {
                onConfig((RequestConfig)o);
                return Unit.INSTANCE;
            }
            public final void onConfig(RequestConfig receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                receiver.setUrl("http://backend.example/init3.php");
                receiver.setMethod(HttpMethod.POST);
                String key1 = "en";
                // The whole query is sent as one encrypted form value under key1, built from the
                // context captured when the request is configured.
                String value1 = ServerApi.instance.buildEncryptedQuery(ServerApi.instance.buildInitParams(context));
                Pair[] pairs = new Pair[]{new Pair(key1, value1)};
                Map map = MapsKt.mapOf(pairs);
                receiver.setParams(map);
                // Both requests use the same cache time, so a repeated call within that window may
                // be answered by HttpRequester's cache.
                int ttl = 3600000;
                receiver.setCacheTime(ttl);
                receiver.setSuccessCallback(new Function1() {
                    @Override
                    public Object invoke(Object it1) {
                        onSuccess((String)it1);
                        return Unit.INSTANCE;
                    }

                    public final void onSuccess(String it) {
                        // Any decrypted value, even null, is reported as a success with no error;
                        // loadServers only looks at whether it is null.
                        String result = instance.decrypt(it);
                        callback.invoke(result, null);
                    }
                });
                receiver.setErrorCallback(new Function1() {
                    @Override
                    public Object invoke(Object it1) {
                        onError((Throwable)it1);
                        return Unit.INSTANCE;
                    }

                    public final void onError(Throwable it) {
                        callback.invoke(null, it);
                    }
                });
            }
        });
    }

    /**
     * Same callback contract as requestApiServer, but a plain GET with no parameters.
     */
    private final void requestGithub(Context context, final Function2<? super String, ? super Throwable, Unit> callback) {
        Logger.printDebug("Api", "request github");
        HttpRequester.INSTANCE.request(context, new Function1() {
            @Override
            public Object invoke(Object o) {
                onConfig((RequestConfig)o);
                return Unit.INSTANCE;
            }
            public final void onConfig(RequestConfig receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                String url = "https://raw.githubusercontent.com/example-user/example-repo/master/init3.json";
                receiver.setUrl(url);
                receiver.setMethod(HttpMethod.GET);
                int ttl = 3600000;
                receiver.setCacheTime(ttl);
                receiver.setSuccessCallback(new Function1() {
                    @Override
                    public Object invoke(Object it) {
                        onSuccess((String)it);
                        return Unit.INSTANCE;
                    }

                    public final void onSuccess(String it) {
                        String result = instance.decrypt(it);
                        callback.invoke(result, null);
                    }
                });
                receiver.setErrorCallback(new Function1() {
                    @Override
                    public Object invoke(Object it1) {
                        onError((Throwable)it1);
                        return Unit.INSTANCE;
                    }

                    public final void onError(Throwable it) {
                        callback.invoke(null, it);
                    }
                });
            }
        });
    }

    /**
     * Runs both requests inside the block passed to f.a and reports exactly one outcome per
     * attempt: a parsed VpnConfig with a null error, or a null config with an error.
     */
    public final void loadServers(final Context context, final Function2<? super VpnConfig, ? super Throwable, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(callback, "callback");

        f.a(null, false, false, null, 0, new Function0() {
            @Override
            public Object invoke() {
                requestApiServer(context, new Function2<String, Throwable, Unit>() {
                    @Override
                    public Unit invoke(String result, final Throwable error) {
                        // A non-null reply is parsed into a new VpnConfig and the GitHub request
                        // is never made.
                        if (result != null) {
                            Logger.printDebug("Api", "request api server result=" + result);
                            VpnConfig config = new VpnConfig();
                            config.parse(result);
                            callback.invoke(config, null);
                            return Unit.INSTANCE;
                        }
                        // The API server gave no result: fall back to the copy on GitHub.
                        requestGithub(context, new Function2<String, Throwable, Unit>() {
                            @Override
                            public Unit invoke(String githubResult, Throwable githubError) {
                                if (githubResult != null) {
                                    Logger.printDebug("Api", "request github result=" + githubResult);
                                    VpnConfig config = new VpnConfig();
                                    config.parse(githubResult);
                                    callback.invoke(config, null);
                                    return Unit.INSTANCE;
                                }
                                // Both sources gave nothing; the error passed on is the one from
                                // the first request, captured as error.
                                Logger.printError("Api", "request server or github fail");
                                callback.invoke(null, error);
                                return Unit.INSTANCE;
                            }
                        });
                        // Returns straight away; the caller's callback runs later, from inside the
                        // GitHub request's callback.
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        }, 31, null);
    }

}
