// Stand-in for the Google consent SDK: ConsentForm, under the obfuscated names the app calls:
// a() loads it, b() shows it. Both answer through the app's listener on the main thread: loaded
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

    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (privacyUrl == null) {
                    listener.a("No privacy policy URL.");
                } else {
                    listener.a();
                }
            }
        });
    }

    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.b();
                listener.a(ConsentInformation.status, Boolean.FALSE);
            }
        });
    }

    public static final class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder a(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        // a(), b() and c() add the personalised, non-personalised and ad-free choices to the form.
        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        public Builder c() {
            return this;
        }

        public ConsentForm d() {
            return new ConsentForm(this);
        }
    }
}
