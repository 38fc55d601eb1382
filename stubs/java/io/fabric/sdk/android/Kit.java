// Stand-in for Fabric: Kit, a service that Fabric.with starts (here Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
