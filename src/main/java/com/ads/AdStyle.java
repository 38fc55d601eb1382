/*
 * Ad formats an AdInfo can name, with a parser that maps the exact constant names to constants and
 * null or anything else to Unknown. AdsCenter's request methods act only on Banner and
 * Interstitial.
 */
package com.ads;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum AdStyle {
    Banner,
    Interstitial,
    Native,
    Rewarded,
    Unknown;

    public static final AdStyleParser Companion =
            new AdStyleParser(null);

    public static final class AdStyleParser {
        private AdStyleParser() {
        }

        public AdStyleParser(DefaultConstructorMarker marker) {
            this();
        }

        public final AdStyle parse(String string) {
            if (string == null) {
                return AdStyle.Unknown;
            }

            // A hash match alone selects nothing, because every case checks equals before
            // returning. Matching is case-sensitive, so "banner" falls through to Unknown.
            switch (string.hashCode()) {
                case -1968751561:
                    if (string.equals("Native")) {
                        return AdStyle.Native;
                    }
                    break;
                case -174936018:
                    if (string.equals("Rewarded")) {
                        return AdStyle.Rewarded;
                    }
                    break;
                case 769047372:
                    if (string.equals("Interstitial")) {
                        return AdStyle.Interstitial;
                    }
                    break;
                case 1982491468:
                    if (string.equals("Banner")) {
                        return AdStyle.Banner;
                    }
                    break;
            }

            return AdStyle.Unknown;
        }
    }
}
