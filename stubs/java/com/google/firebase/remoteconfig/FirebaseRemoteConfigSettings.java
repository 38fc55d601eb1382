// Stand-in for Firebase Remote Config: FirebaseRemoteConfigSettings (nothing is fetched, so the
// settings change nothing).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    public static final class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
