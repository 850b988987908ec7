// Stand-in for Google's ad request and its builder (the ad SDK is not served here): carries nothing.
package com.google.android.gms.ads;

/**
 * build returns a fresh, empty request; the real builder also takes keywords and other targeting,
 * none of which exist here.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
