// Stand-in for the Google consent SDK: DebugGeography, a location to pretend for testing.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
