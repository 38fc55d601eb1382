// Stand-in for the Google consent SDK: ConsentFormListener, the form's loaded, opened, error and
// closed callbacks.
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormError(String errorDescription);

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
