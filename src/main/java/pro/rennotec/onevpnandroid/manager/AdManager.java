/*
 * Process-wide holder of one interstitial ad, created when the class loads from the app context
 * and an ad unit id in resources. Callers request a load through adInit or resetAd and show the ad
 * with triggerAd, which does nothing until an ad has finished loading. Closing a shown ad requests
 * the next one. Because the constructor reads AppManager.getAppContext, the class must first be
 * used after AppManager.onCreate has set that context.
 */
package pro.rennotec.onevpnandroid.manager;

import com.drarilia.barandovpn.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private static final String TAG = "AdManager";
    private static AdManager instance = new AdManager();

    private InterstitialAd mInterstitialAd;

    private AdManager() {
        String adUnitId = AppManager.getAppContext().getResources().getString(R.string.full_page_ad_unit_id);

        mInterstitialAd = new InterstitialAd(AppManager.getAppContext());
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Queues the next ad as soon as this one is dismissed, so a later triggerAd can
                // find one ready.
                requestNewInterstitial();
            }
        });
    }

    public static AdManager getInstance() {
        return instance;
    }

    private void requestNewInterstitial() {
        // Skips the request when an ad is already loaded, so a ready ad is not thrown away by
        // resetAd.
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);
        }
    }


    public void adInit() {
        requestNewInterstitial();
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }


    public void resetAd() {
        adInit();
    }

    public void triggerAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
