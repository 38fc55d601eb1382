// Stand-in for Google Mobile Ads: AdSize, the size in dp a Native Express view takes.
package com.google.android.gms.ads;

public final class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
