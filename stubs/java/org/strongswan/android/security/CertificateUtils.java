/**
 * Stand-in for strongSwan's certificate helper. The app ships no certificate and the engine
 * stand-in checks none, so there is nothing to import.
 */
package org.strongswan.android.security;

import android.content.Context;

public class CertificateUtils {
    public static void importMyCertificate(Context context) {
    }
}
