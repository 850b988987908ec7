/*
 * Puts one radar bitmap into the main screen's ImageView with the given id. Because it is a
 * Runnable, it can be posted to the UI thread, where Android requires view changes to happen.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

class FrameRunnable implements Runnable {
    final MainActivity activity;
    private final Bitmap bitmap;
    private final int imageId;

    FrameRunnable(MainActivity activity, int imageId, Bitmap bitmap) {
        this.activity = activity;
        this.imageId = imageId;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageView image = (ImageView) activity.findViewById(imageId);
        image.setImageBitmap(bitmap);
    }
}
