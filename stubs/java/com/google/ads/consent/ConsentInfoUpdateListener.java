// Stand-in for the Google consent SDK: ConsentInfoUpdateListener, told when the consent info was
// updated or the update failed.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
