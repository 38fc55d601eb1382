/*
 * Picks a single server by sorting a list in ascending order of delay, ping or load and taking the
 * first entry. It can also narrow a list to one country code. The pick methods sort the caller's
 * list in place, so its order changes after each call, and they return null for a null or empty
 * list. filterByCountry leaves the input list unchanged and returns a new list of the same
 * objects.
 */
package com.free.allconnect.diagnostics;

import android.text.TextUtils;

import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 服务器选择
 */
public class ServerSelector {

    /**
     * 返回节点列表中延迟最低的节点
     */
    public static ServerBean pickLowestDelay(CountryBean countryBean) {
        // The country's own sub-item list is sorted in place; countryBean itself must be non-null.
        List<ServerBean> serverBeanList = countryBean.getSubItems();
        if (serverBeanList != null && !serverBeanList.isEmpty()) {
            Collections.sort(serverBeanList, new Comparator<ServerBean>() {
                @Override
                public int compare(ServerBean o1, ServerBean o2) {
                    //升序 从小到大
                    return (int) o1.getDelayTime() - (int) o2.getDelayTime();
                }
            });
            // Collections.sort is stable, so among equal values the earlier server in the list
            // wins.
            return serverBeanList.get(0);
        }
        return null;
    }

    /**
     * 返回节点列表中ping值最低的节点
     */
    public static ServerBean pickLowestPing(CountryBean countryBean) {
        List<ServerBean> serverBeanList = countryBean.getSubItems();
        if (serverBeanList != null && !serverBeanList.isEmpty()) {
            Collections.sort(serverBeanList, new Comparator<ServerBean>() {
                @Override
                public int compare(ServerBean o1, ServerBean o2) {
                    //升序 从小到大
                    return (int) o1.getPingTime() - (int) o2.getPingTime();
                }
            });
            return serverBeanList.get(0);
        }
        return null;
    }

    /**
     * 负载筛选
     */
    public static ServerBean pickLowestLoad(List<ServerBean> serverBeanList) {
        // The list passed in is sorted directly; null or empty input returns null.
        if (serverBeanList != null && !serverBeanList.isEmpty()) {
            Collections.sort(serverBeanList, new Comparator<ServerBean>() {
                @Override
                public int compare(ServerBean o1, ServerBean o2) {
                    //升序 从小到大
                    return o1.getLoad() - o2.getLoad();
                }
            });
            return serverBeanList.get(0);
        }
        return null;
    }

    /**
     * 根据国家的区域码过滤
     */
    public static List<ServerBean> filterByCountry(String countryCode, List<ServerBean> serverBeanList) {
        // serverBeanList must be non-null. TextUtils.equals treats two nulls as equal, so a null
        // code matches servers whose country is null.
        List<ServerBean> newServerBeanList = new ArrayList<>();
        for (ServerBean serverBean : serverBeanList) {
            if (TextUtils.equals(countryCode, serverBean.getCountry())) {
                newServerBeanList.add(serverBean);
            }
        }
        return newServerBeanList;
    }
}
