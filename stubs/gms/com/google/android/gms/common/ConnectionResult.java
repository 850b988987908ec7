// Stand-in for Play services' connection result codes (not served here): only the code MainActivity reads.
package com.google.android.gms.common;

/**
 * Only SUCCESS is defined; the real class has many more result codes.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
