// Stand-in for Play services' availability check (not served here): Play services are never
// present on this host, so it always answers "service missing" (1), never SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Ignores the context; the real check inspects the installed Play services package and version,
 * and can return SUCCESS.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return 1;
    }
}
