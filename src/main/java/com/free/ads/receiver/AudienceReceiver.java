/*
 * On every broadcast it receives, reloads the ad config through AdCacheManager, shows the unlock
 * ad only for ACTION_USER_PRESENT, then caches all ads. A null intent still reloads and caches,
 * and any exception is printed and swallowed.
 */
package com.free.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.b.logging.Logger;
import com.free.ads.AdCacheManager;

/**
 * 唤醒
 */
public class AudienceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug("AudienceReceiver onReceive" + (null != intent ? " action = " + intent.getAction() : ""));
            AdCacheManager.getInstance().loadConfig();

            if (null != intent && TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
                AdCacheManager.getInstance().showUnlockAd();
            }
            AdCacheManager.getInstance().cacheAllAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
