// Stand-in for the Google Mobile Ads AdMob mediation adapter: the class that network extras (the
// "npa" flag) are given under.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
