// Stand-in for Facebook Audience Network: AdError, the error a failed load reports.
package com.facebook.ads;

public final class AdError {
    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
