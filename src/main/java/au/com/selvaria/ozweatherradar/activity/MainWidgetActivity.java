/*
 * Home-screen widget provider that shows the newest radar frame for the station saved in
 * preferences. A repeating alarm broadcasts timerAction every five minutes. onReceive turns that,
 * changeAction and screen-on into startLoad, which allows one load per ten minutes unless the load
 * is forced. loadRadar builds RadarFrames with this provider as its listener and starts a
 * one-second polling timer; WidgetCompletionTask and WidgetImageHandler then push the last frame
 * to every widget. Shared state sits in static fields because each broadcast can reach a new
 * provider instance.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarFrames;
import au.com.selvaria.ozweatherradar.RadarStation;
import au.com.selvaria.ozweatherradar.RadarStations;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class MainWidgetActivity extends AppWidgetProvider implements RadarUpdateListener {
    /**
     * Action of the repeating alarm. getUpdatePendingIntent builds its intent from this action, so
     * scheduling and cancelling refer to the same alarm.
     */
    public static String timerAction = "au.com.selvaria.ozweatherradar.widget.WIDGET_TIMER";
    /**
     * ReloadHandler broadcasts this action after the main screen loads, and it is handled as a
     * forced load.
     */
    public static String changeAction = "au.com.selvaria.ozweatherradar.widget.WIDGET_CHANGE";
    /**
     * A Handler built with no arguments binds to the looper of the thread that loads this class.
     */
    public static Handler widgetHandler = new WidgetImageHandler();

    /**
     * Polling timer for the current load. loadRadar replaces it, and it is cancelled once an image
     * or an error is shown.
     */
    static Timer timer;
    /**
     * onReceive sets this on every broadcast, and the static update paths use it because they have
     * no context of their own.
     */
    static Context appContext;
    static RadarFrames frames = null;
    /**
     * Time in ms when the last load started. A value of 0 lets the next startLoad pass the
     * ten-minute check.
     */
    static long lastLoadTime = 0;
    /**
     * Incremented once per widget per load and shown in bottomTitle until the time label replaces
     * it.
     */
    static int loadCount = 0;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d("Oz Radar Widget", "Oz Radar Weather Deleted");
        cancelUpdates(context);
        Toast.makeText(context, "Oz Radar Weather Deleted", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("Oz Radar Widget", "Widget Provider disabled. Turning off timer");
        cancelUpdates(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("Oz Radar Widget",
                "Widget Provider enabled.  Starting timer to update widget in 1 second then every 5 minutes");
        scheduleUpdates(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Oz Radar Widget", (intent.getAction() == null) ? "Null" : intent.getAction().toString());
        appContext = context;
        super.onReceive(context, intent);
        AppWidgetManager manager = null;
        int[] ids = null;
        // The static appContext keeps the raw receiver context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            manager = AppWidgetManager.getInstance(applicationContext);
            if (manager != null) {
                ComponentName widget = new ComponentName(context.getApplicationContext(), MainWidgetActivity.class);
                if (widget != null) {
                    ids = manager.getAppWidgetIds(widget);
                }
            }
        }
        String presentAction = intent.getAction();
        if (presentAction == null) {
            Toast.makeText(context, "NULL Action", Toast.LENGTH_SHORT).show();
        } else if (changeAction.equals(intent.getAction()) || timerAction.equals(intent.getAction())) {
            // Both actions reset the widget views first, but only changeAction gets past the
            // ten-minute throttle.
            boolean forceApiLoad = changeAction.equals(intent.getAction());
            resetWidgets(context, manager, ids);
            startLoad(context, manager, ids, forceApiLoad);
        } else if (presentAction.equals("android.intent.action.SCREEN_ON")) {
            // Screen-on is not forced, so it loads only after ten minutes have passed since the
            // last load.
            startLoad(context, manager, ids, false);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            super.onUpdate(context, appWidgetManager, appWidgetIds);
            // scheduleUpdates also sets lastLoadTime to 0, so the alarm one second later performs
            // a full load.
            scheduleUpdates(context);
            resetWidgets(context, appWidgetManager, appWidgetIds);
            Toast.makeText(context, "Oz Radar widget added", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Log.e("Oz Radar Widget", ex.getLocalizedMessage());
        }
    }

    /**
     * For each widget, hides the observations image and makes the background button open
     * MainActivity in a new task. Any running polling timer is cancelled.
     */
    private void resetWidgets(Context context, AppWidgetManager manager, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int appWidgetId = ids[i];
            if (timer != null) {
                timer.cancel();
            }
            timer = null;

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_main);
            updateViews.setViewVisibility(R.id.imageObservations, View.INVISIBLE);

            Intent click = new Intent();
            click.setClass(context, MainActivity.class);
            click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent clickPI = PendingIntent.getActivity(context, 0, click, 0);
            updateViews.setOnClickPendingIntent(R.id.backgroundButton, clickPI);

            manager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    private void cancelUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is matched by an equal PendingIntent: the same timerAction and request code 0.
        alarmManager.cancel(getUpdatePendingIntent(context));
    }

    private PendingIntent getUpdatePendingIntent(Context context) {
        Intent intentUpdate = new Intent(timerAction);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action, which is why cancel
        // and schedule match.
        return PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Clears the throttle and any old alarm, then fires timerAction one second from now and every
     * 300000 ms after that. RTC alarms do not wake the device, so an alarm that falls due during
     * sleep is delivered when the device next wakes.
     */
    private void scheduleUpdates(Context context) {
        lastLoadTime = 0;
        cancelUpdates(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 1);

        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 5 * 60 * 1000,
                getUpdatePendingIntent(context));
    }

    private void startLoad(Context context, AppWidgetManager manager, int[] ids, boolean forceApiLoad) {
        // Skip loading again within 10 minutes of the last load unless forced
        long now = new Date().getTime();
        // Example: a load 7 minutes ago gives 7.0, so an unforced call returns here. With
        // lastLoadTime at 0 the value is in the millions, and the load goes ahead.
        float minutesBetween = (now - lastLoadTime) / 1000L / 60.0f;
        if (minutesBetween < 10 && !forceApiLoad) {
            Log.d("Oz Radar Widget", "startLoadProcess. Not ready to start load.");
            return;
        }

        // Each widget id starts its own loadData, so with two widgets the frames and timer fields
        // end up holding the second load.
        for (int i = 0; i < ids.length; i++) {
            int appWidgetId = ids[i];
            Log.d("Oz Radar Widget", "startLoadProcess widgetId=" + appWidgetId);
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_main);
            updateViews.setTextViewText(R.id.bottomTitle, Integer.toString(loadCount++));
            updateViews.setImageViewResource(R.id.imageBackground, R.drawable.wait_loading);
            try {
                // If loading throws, the widget shows system_error and lastLoadTime is left
                // unchanged, so the next unforced trigger can try again.
                loadData(updateViews, context, this);
                lastLoadTime = new Date().getTime();
            } catch (Exception ex) {
                updateViews.setImageViewResource(R.id.imageBackground, R.drawable.system_error);
            }
            manager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    /**
     * Clears the selected flag that DataReadyRunnable sets on failed stations, then loads the
     * saved area, which defaults to "71", at the saved range, which defaults to "1".
     */
    static void loadData(RemoteViews updateViews, Context context, MainWidgetActivity widgetActivity) {
        List<RadarStation> stations = RadarStations.getStations();
        for (RadarStation station : stations) {
            station.setSelected(false);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String areaNo = prefs.getString("areaNo", "71");
        String rangeCode = prefs.getString("rangeCode", "1");
        loadRadar(areaNo, rangeCode, updateViews, context, widgetActivity);
    }

    /**
     * Shows the waiting image and clears the observations image. It then starts RadarFrames with
     * the given provider as listener and polls every second, starting after one second. Any
     * exception is logged and rethrown to startLoad.
     */
    static void loadRadar(String areaNo, String rangeCode, RemoteViews updateViews, Context context, MainWidgetActivity widgetActivity) {
        try {
            updateViews.setImageViewBitmap(R.id.imageDynamic, BitmapFactory.decodeResource(context.getResources(), R.drawable.wait_loading));
            updateViews.setImageViewBitmap(R.id.imageObservations, null);
            frames = new RadarFrames(widgetActivity, areaNo, rangeCode, context, true);
            updateViews.setTextViewText(R.id.topTitle, RadarStations.describeAttribute(areaNo, rangeCode));

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new WidgetCompletionTask(), 1000, 1000);

        } catch (Exception ex) {
            Log.e("Oz Radar Widget", ex.getLocalizedMessage());
            throw ex;
        }
    }

    /**
     * Pushes one image to every widget instance, and any failure is only logged. When updateTime
     * is set, bottomTitle gets a label such as "Monday  3:05pm": the day format ends with a space
     * and the time format starts with one, and the time is lowercased.
     */
    static void updateWidgetImage(int id, Bitmap bitmap, boolean updateTime) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(appContext.getApplicationContext());
            ComponentName widget = new ComponentName(appContext.getApplicationContext(), MainWidgetActivity.class);
            int[] ids = manager.getAppWidgetIds(widget);
            for (int i = 0; i < ids.length; i++) {
                int appWidgetId = ids[i];
                RemoteViews updateViews = new RemoteViews(appContext.getPackageName(), R.layout.activity_widget_main);

                if (updateTime) {
                    Date today = new Date();
                    SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE ");
                    SimpleDateFormat timeFormat = new SimpleDateFormat(" h:mma");
                    updateViews.setTextViewText(R.id.bottomTitle, dayFormat.format(today) + timeFormat.format(today).toLowerCase());
                }

                updateViews.setImageViewBitmap(id, bitmap);
                manager.updateAppWidget(appWidgetId, updateViews);
            }
        } catch (Exception ex) {
            Log.e("Oz Radar Widget", ex.getLocalizedMessage());
        }
    }

    @Override
    public void onLoadError() {
        // The listener callbacks may arrive off the UI thread, so each of the three posts a
        // runnable to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new WidgetLoadErrorRunnable(this));
    }

    @Override
    public void onImageReady(int id, Bitmap bitmap) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new WidgetImageRunnable(this, id, bitmap));
    }

    @Override
    public void onLoadDone() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new WidgetLoadDoneRunnable(this));
    }
}
