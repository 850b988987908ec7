/*
 * Runs when the widget's load ends with no frames. It marks the failed station selected, takes a
 * fallback range from DataReadyRunnable.fallbackRangeCode, and asks RadarStations for the nearest
 * unselected station with 5 as the limit. With none left it hands over to WidgetLoadErrorRunnable
 * at once. Otherwise it rebuilds the views of every placed widget and starts loading the new
 * station for each.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarFrames;
import au.com.selvaria.ozweatherradar.RadarStation;
import au.com.selvaria.ozweatherradar.RadarStations;

/**
 * After the widget's station fails to load, it retries every widget with a nearby station and an
 * adjusted range, as DataReadyRunnable does for the radar screen.
 */
class WidgetLoadDoneRunnable implements Runnable {
    final MainWidgetActivity activity;

    WidgetLoadDoneRunnable(MainWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The failed load is whatever the static MainWidgetActivity.frames holds when this runs.
        RadarFrames frames = MainWidgetActivity.frames;
        RadarStation oldStation = RadarStations.findStationById(frames.getAreaNo());
        // Marked selected after a failure. loadData clears these flags again.
        oldStation.setSelected(true);
        String rangeCode = DataReadyRunnable.fallbackRangeCode(frames);
        String areaNo = RadarStations.findNearestStationIdSkipping(oldStation, 5);
        if (areaNo == null) {
            new WidgetLoadErrorRunnable(activity).run();
            return;
        }
        Context context = MainWidgetActivity.appContext;
        AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] ids = manager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MainWidgetActivity.class));
        // Each widget id gets fresh RemoteViews. If loadRadar throws, only that widget shows the
        // error image, and the loop goes on to the rest.
        for (int i = 0; i < ids.length; i++) {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_main);
            try {
                MainWidgetActivity.loadRadar(areaNo, rangeCode, updateViews, context, activity);
            } catch (Exception ex) {
                updateViews.setImageViewResource(R.id.imageBackground, R.drawable.system_error);
            }
            manager.updateAppWidget(ids[i], updateViews);
        }
    }
}
