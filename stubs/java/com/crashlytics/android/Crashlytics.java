// Stand-in for Crashlytics: the kit App hands to Fabric.with (it reports nothing).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
}
