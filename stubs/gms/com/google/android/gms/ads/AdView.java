// Stand-in for Google's ad view (the ad SDK is not served here): a plain empty View that the main
// layout inflates, with the calls MainActivity makes. It loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View rather than a ViewGroup as the real AdView does, and its four calls have empty
 * bodies, so nothing is requested, paused or freed.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
