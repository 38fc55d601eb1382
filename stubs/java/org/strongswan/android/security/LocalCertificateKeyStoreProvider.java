/**
 * Stand-in for strongSwan's provider of the app's local certificate store. The engine stand-in
 * checks no certificates, so it offers no services; the app only registers it.
 */
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "Local certificate store (stand-in, empty)");
    }
}
