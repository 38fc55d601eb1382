// Stand-in for the Google consent SDK: ConsentStatus (the values the app compares with).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED
}
