/*
 * Ad networks an AdInfo can name, with a parser that maps the exact names to constants and null or
 * anything else to Unknown.
 */
package com.ads;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum AdSource {
    Google,
    Facebook,
    Unknown;

    public static final AdSourceParser Companion =
            new AdSourceParser(null);

    public static final class AdSourceParser {
        private AdSourceParser() {
        }

        public AdSourceParser(DefaultConstructorMarker marker) {
            this();
        }

        public final AdSource parse(String string) {
            if (string == null) {
                return AdSource.Unknown;
            }

            // Each hash case is confirmed with equals, so a colliding string still falls through
            // to Unknown; matching is case-sensitive, so "google" gives Unknown.
            switch (string.hashCode()) {
                case 561774310:
                    if (string.equals("Facebook")) {
                        return AdSource.Facebook;
                    }
                    break;
                case 2138589785:
                    if (string.equals("Google")) {
                        return AdSource.Google;
                    }
                    break;
            }

            return AdSource.Unknown;
        }
    }
}
