// Stand-in for the Google consent SDK: ConsentInformation, under the plain names
// (getInstance, getConsentStatus) and the obfuscated ones the app calls (e() is "in the EEA or
// unknown"; a(String) adds a test device; a(DebugGeography) pretends a location;
// a(String[], listener) updates the info). It answers "not in the EEA" and an unknown status
// unless a test sets otherwise through setAnswer.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();
    private static boolean inEea;
    static ConsentStatus status = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static void setAnswer(boolean inEeaOrUnknown, ConsentStatus consentStatus) {
        inEea = inEeaOrUnknown;
        status = consentStatus;
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }

    public boolean e() {
        return inEea;
    }

    public void a(String testDeviceId) {
        Log.i("ConsentInformation", "test device " + testDeviceId);
    }

    public void a(DebugGeography geography) {
        inEea = geography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public void a(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(status);
            }
        });
    }
}
