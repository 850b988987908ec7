/*
 * Handles the widget's completion message. It first cancels the polling timer so no more messages
 * arrive, then pushes the newest frame, at index count minus 1, into imageDynamic on every widget
 * and updates the time. Example: with 6 frames it shows frame 5; with none, the widget is left as
 * it is.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import au.com.selvaria.ozweatherradar.R;

class WidgetImageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        if (MainWidgetActivity.timer != null) {
            MainWidgetActivity.timer.cancel();
        }
        MainWidgetActivity.timer = null;
        if (MainWidgetActivity.frames.getCount() >= 1) {
            Bitmap last = MainWidgetActivity.frames.getFrame(MainWidgetActivity.frames.getCount() - 1);
            MainWidgetActivity.updateWidgetImage(R.id.imageDynamic, last, true);
        }
    }
};
