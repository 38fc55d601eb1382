/*
 * Finds running apps that match a configurable list of forbidden package fragments. The list is a
 * JSON string cached in shared preferences by the update service, falling back to a bundled asset
 * file when nothing is cached. Running services are queried through ActivityManager and names are
 * matched by substring, so one entry can cover several packages. The package-based lookup feeds
 * the dialog's list, while the service-class lookup gives the background service a yes/no answer.
 */
package com.free.base.p2p;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class P2PAppUtils {

    /**
     * Returns an empty list, never null, when no services are reported, and adds one AppInfo per
     * distinct running package that matches.
     */
    public static List<AppUtils.AppInfo> getRunningForbiddenApps() {
        List<String> forbiddenPackages = getForbiddenPackages();
        List<AppUtils.AppInfo> apps = new ArrayList<>();
        List<String> runningPackages = getRunningPackages(Utils.getApp());
        if (runningPackages != null) {
            for (String packageName : runningPackages) {
                if (containsAny(forbiddenPackages, packageName)) {
                    apps.add(AppUtils.getAppInfo(packageName));
                }
            }
        }
        return apps;
    }

    /**
     * 获取正在运行的服务列表
     *
     * @param context 上下文
     * @return 正在运行的服务列表
     */
    public static List<String> getRunningServiceClasses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(Integer.MAX_VALUE);
        if (infos == null || infos.size() == 0) {
            return null;
        }
        List<String> serviceList = new ArrayList<>();
        //遍历
        for (ActivityManager.RunningServiceInfo info : infos) {
            String serviceName = info.service.getClassName();
            serviceList.add(serviceName);
        }
        return serviceList;
    }

    /**
     * This is a substring test, not equality: an entry "abc" matches "com.abc.client", and the
     * first hit ends the scan.
     */
    private static boolean containsAny(List<String> packages, String packageName) {
        boolean contains = false;
        for (String pkg : packages) {
            if (packageName.contains(pkg)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 查询正在运行的程序包名称
     *
     * @param context 上下文
     * @return 正在运行的服务所属的包名列表
     */
    public static List<String> getRunningPackages(Context context) {
        // Package names come from service components, so an app is listed only while it has a
        // running service; the list keeps first-seen order.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(Integer.MAX_VALUE);
        if (infos == null || infos.size() == 0) {
            return null;
        }
        List<String> packages = new ArrayList<>();
        //遍历
        for (ActivityManager.RunningServiceInfo info : infos) {
            String packageName = info.service.getPackageName();
            // 排除重复
            if (!packages.contains(packageName)) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    /**
     * 判断是否有P2P软件服务在运行
     *
     * @return 是否有P2P软件服务在运行
     */
    public static boolean isForbiddenAppRunning() {
        // Matches service class names rather than package names; a fully qualified class name
        // usually contains its package, so a package fragment is still found inside it.
        List<String> packages = getForbiddenPackages();
        List<String> runningServiceClasses = getRunningServiceClasses(Utils.getApp());
        if (runningServiceClasses != null) {
            for (String serviceClass : runningServiceClasses) {
                if (containsAny(packages, serviceClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cached server JSON wins over the asset file. If the chosen string is not a JSON array of
     * strings, the exception is swallowed and an empty list results; the asset is not tried as a
     * second fallback.
     */
    public static List<String> getForbiddenPackages() {
        List<String> packages = new ArrayList<>();

        String jsonFromSp = SPUtils.getInstance().getString("key_p2p_pkgs");
        String json = "";
        if (TextUtils.isEmpty(jsonFromSp)) {
            // sp中无数据，从本地配置文件读取
            json = readP2pJsonFromAssets();
        } else {
            json = jsonFromSp;
        }
        try {
            if (!TextUtils.isEmpty(json)) {
                packages = JSONArray.parseArray(json, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packages;
    }

    /**
     * Reads p2p.json from the assets in 1 KB chunks and decodes it with the platform default
     * charset. Returns null if the file cannot be opened or read, which getForbiddenPackages turns
     * into an empty list.
     */
    private static String readP2pJsonFromAssets() {
        String json = null;
        try {
            InputStream inputStream = Utils.getApp().getAssets().open("p2p.json");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                output.write(buff, 0, len);
            }
            json = new String(output.toByteArray());
            inputStream.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }
}
