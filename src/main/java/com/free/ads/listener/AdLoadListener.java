/*
 * Callbacks for an ad load: loaded with its AdObject, shown, or failed.
 */
package com.free.ads.listener;

import com.free.ads.bean.AdObject;

public interface AdLoadListener {
    public void onAdLoaded(AdObject ad);
    public void onAdShown();
    public void onAdFailed();
}
