/*
 * Shows a failed widget load. It stops the polling timer so WidgetCompletionTask no longer fires,
 * sets imageDynamic to the system_error drawable on every widget instance, and logs the error. It
 * reaches the widget manager through MainWidgetActivity.appContext, which onReceive sets before
 * any load starts.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.util.Log;
import android.widget.RemoteViews;

import au.com.selvaria.ozweatherradar.R;

class WidgetLoadErrorRunnable implements Runnable {
    final MainWidgetActivity activity;

    WidgetLoadErrorRunnable(MainWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (MainWidgetActivity.timer != null) {
            MainWidgetActivity.timer.cancel();
        }
        MainWidgetActivity.timer = null;
        AppWidgetManager manager = AppWidgetManager.getInstance(MainWidgetActivity.appContext.getApplicationContext());
        int[] ids = manager.getAppWidgetIds(new ComponentName(MainWidgetActivity.appContext.getApplicationContext(),
                MainWidgetActivity.class));
        for (int i = 0; i < ids.length; i++) {
            int appWidgetId = ids[i];
            // Each widget gets a fresh RemoteViews with only the error image set.
            RemoteViews updateViews = new RemoteViews(MainWidgetActivity.appContext.getPackageName(), R.layout.activity_widget_main);

            updateViews.setImageViewResource(R.id.imageDynamic, R.drawable.system_error);
            manager.updateAppWidget(appWidgetId, updateViews);
        }
        Log.e("Oz Radar Widget", "Load ERROR");
    }
};
