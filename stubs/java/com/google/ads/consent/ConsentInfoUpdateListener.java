// Stand-in for the Google consent SDK: ConsentInfoUpdateListener, under the names the app calls:
// a(ConsentStatus) when the consent info was updated, a(String) when the update failed.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void a(ConsentStatus consentStatus);

    void a(String errorDescription);
}
