// Stand-in for Facebook Audience Network: Ad, what the listeners are told about.
package com.facebook.ads;

public interface Ad {
}
