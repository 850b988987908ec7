/*
 * Runs every second on the widget's Timer thread. Once the frames report loaded, it sends message
 * 1 to WidgetImageHandler, and it repeats each second until that handler cancels the timer.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.util.Log;

import java.util.TimerTask;

class WidgetCompletionTask extends TimerTask {

    @Override
    public void run() {
        Log.d("Oz Radar Widget", "Widget completion timer");
        if ((MainWidgetActivity.frames != null) && (MainWidgetActivity.frames.isLoaded())) {
            MainWidgetActivity.widgetHandler.obtainMessage(1).sendToTarget();
        }
    }
}
