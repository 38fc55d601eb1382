/*
 * Callback for when an ad is clicked.
 */
package com.free.ads.listener;

public interface AdClickListener {
    public void onAdClicked();
}
