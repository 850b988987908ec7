/*
 * Carries one image from a listener callback to the main looper. It shows the image on all widgets
 * through the static updateWidgetImage and leaves the time label unchanged.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.graphics.Bitmap;

class WidgetImageRunnable implements Runnable {
    final MainWidgetActivity activity;

    private final int imageId;
    private final Bitmap bitmap;

    WidgetImageRunnable(MainWidgetActivity activity, int imageId, Bitmap bitmap) {
        this.activity = activity;
        this.imageId = imageId;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MainWidgetActivity.updateWidgetImage(imageId, bitmap, false);
    }
};
