// Stand-in for the Google consent SDK: ConsentForm: load() loads it, show() shows it. Both answer through the app's listener on the main thread: loaded
// (or an error without a privacy URL); shown reports opened, then closed with the current status
// and no ad-free wish.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final URL privacyUrl;
    private final ConsentFormListener listener;

    ConsentForm(Builder builder) {
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (privacyUrl == null) {
                    listener.onConsentFormError("No privacy policy URL.");
                } else {
                    listener.onConsentFormLoaded();
                }
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormOpened();
                listener.onConsentFormClosed(ConsentInformation.status, Boolean.FALSE);
            }
        });
    }

    public static final class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        // The three with...Option calls add the personalised, non-personalised and ad-free choices
        // to the form.
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
