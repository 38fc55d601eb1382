// Stand-in for Google Mobile Ads: AdRequest, the request a load is made with; of what it is
// given, the network extras' non-personalised flag ("npa") shows in the plain ad's text.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private final Bundle extras;

    AdRequest(Bundle extras) {
        this.extras = extras;
    }

    boolean isNonPersonalized() {
        return "1".equals(extras.getString("npa"));
    }

    public static final class Builder {
        private final Bundle extras = new Bundle();

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
