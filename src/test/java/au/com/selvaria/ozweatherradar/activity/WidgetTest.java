/*
 * Drives the home-screen widget provider under Robolectric: a widget is placed through the shadow
 * AppWidgetManager, change broadcasts make the provider load radar frames from the test server,
 * and assertions read the widget's rendered views and the shadow AlarmManager. MainWidgetActivity
 * keeps its timer and frames in static fields shared across tests, so stopPolling cancels that
 * timer after each one.
 */
package au.com.selvaria.ozweatherradar.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarFrames;
import au.com.selvaria.ozweatherradar.RadarTestSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class WidgetTest extends RadarTestSupport {
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    int id;

    void place() {
        // createWidgets returns the ids it made; with a count of 1 only the first exists, and the
        // helpers below find the widget by it.
        id = shadowOf(manager).createWidgets(MainWidgetActivity.class, R.layout.activity_widget_main, 1)[0];
    }

    String shown(int viewId) {
        return ((TextView) shadowOf(manager).getViewFor(id).findViewById(viewId)).getText().toString();
    }

    int imageResource() {
        ImageView image = shadowOf(manager).getViewFor(id).findViewById(R.id.imageDynamic);
        // Tells the error image, which is set from a drawable resource, apart from loaded frames.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    void change() {
        app.sendBroadcast(new Intent(MainWidgetActivity.changeAction));
        idle();
    }

    @After
    public void stopPolling() {
        if (MainWidgetActivity.timer != null)
            MainWidgetActivity.timer.cancel();
    }

    @Test
    public void placedWidgetLoadsNewestFrameOnChangeThrottlesTimerAndRemovalCancelsAlarm() throws Exception {
        serve(NONE, NONE);
        place();
        // Placing the widget schedules exactly one repeating alarm, every five minutes (300000
        // ms).
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(5 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);
        shadowOf(manager).getViewFor(id).findViewById(R.id.backgroundButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        change();
        assertEquals("512 km composite, Sydney (Terrey Hills)", shown(R.id.topTitle));
        // Just after the load the bottom title holds only digits; the test then waits for it to
        // switch to a day name and a 12-hour clock time.
        assertTrue(shown(R.id.bottomTitle).matches("\\d+"));
        waitFor(() -> shown(R.id.bottomTitle).contains(":"));
        assertTrue(shown(R.id.bottomTitle), shown(R.id.bottomTitle).matches("[A-Z][a-z]+day  \\d{1,2}:\\d\\d[ap]m"));
        RadarFrames loaded = MainWidgetActivity.frames;
        assertEquals(1, loaded.getCount());
        ImageView image = shadowOf(manager).getViewFor(id).findViewById(R.id.imageDynamic);
        assertSame(loaded.getFrame(0), ((BitmapDrawable) image.getDrawable()).getBitmap());

        // A timer broadcast right after a load leaves the same frames object in place, so no new
        // load was started.
        app.sendBroadcast(new Intent(MainWidgetActivity.timerAction));
        idle();
        assertSame(loaded, MainWidgetActivity.frames);

        MainWidgetActivity provider = (MainWidgetActivity) shadowOf(manager).getAppWidgetProviderFor(id);
        // The provider's callbacks are called directly: delete cancels the alarm, update schedules
        // one again and disable removes it.
        provider.onDeleted(app, new int[] { id });
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        provider.onUpdate(app, manager, new int[] { id });
        assertEquals(1, alarms.getScheduledAlarms().size());
        provider.onDisabled(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void failedLoadFallsBackToNearbyStationOrShowsErrorImage() throws Exception {
        serve(asList("71"), NONE);
        place();
        change();
        // With "71" as serve's first list, the load is expected to settle on area 13, a single 256
        // km frame titled Sydney Airport.
        waitFor(() -> MainWidgetActivity.frames.getAreaNo().equals("13") && MainWidgetActivity.frames.isLoaded());
        assertEquals("256km, Sydney Airport", shown(R.id.topTitle));
        assertEquals(1, MainWidgetActivity.frames.getCount());

        // With the server stopped the load still finishes, and the widget shows the system_error
        // drawable.
        server.stop();
        change();
        waitFor(() -> MainWidgetActivity.frames.isLoaded());
        assertEquals(R.drawable.system_error, imageResource());

        // Passing every station id as serve's first list must also end on the error image.
        serve(allStationIds(), NONE);
        change();
        waitFor(() -> imageResource() == R.drawable.system_error);
        assertEquals(R.drawable.system_error, imageResource());
    }
}
