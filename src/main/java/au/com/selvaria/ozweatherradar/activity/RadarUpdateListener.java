/*
 * Callbacks that a radar loader uses to report each ready image, the end of the load, or a
 * failure.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.graphics.Bitmap;

public interface RadarUpdateListener {

    void onImageReady(int imageViewId, Bitmap image);

    void onLoadDone();

    void onLoadError();
}
