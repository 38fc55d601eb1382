// Stand-in for Google Mobile Ads: VideoOptions for native ads (the plain ads carry no video, so
// the options change nothing).
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
