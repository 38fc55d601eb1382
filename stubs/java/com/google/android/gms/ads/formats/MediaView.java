// Stand-in for Google Mobile Ads: MediaView, the video area of a native ad layout (a FrameLayout;
// the plain ads carry no video, so it stays empty).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
