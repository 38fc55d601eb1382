// Stand-in for the Google consent SDK: ConsentInformation, with the calls the app makes (a test
// device, a pretended location, an info update). It answers "not in the EEA" and an unknown status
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

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }

    public void addTestDevice(String testDeviceId) {
        Log.i("ConsentInformation", "test device " + testDeviceId);
    }

    public void setDebugGeography(DebugGeography geography) {
        inEea = geography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }
}
