// Stand-in for the Google consent SDK: ConsentFormListener, under the names the app calls:
// a() loaded, b() opened, a(String) error, a(ConsentStatus, Boolean userPrefersAdFree) closed.
package com.google.ads.consent;

public interface ConsentFormListener {
    void a();

    void b();

    void a(String errorDescription);

    void a(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
