package au.com.selvaria.ozweatherradar;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import au.com.selvaria.ozweatherradar.activity.MainActivity;
import au.com.selvaria.ozweatherradar.activity.MainWidgetActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import radarserver.StandInRadarServer;

/**
 * Starts the app in its host, Robolectric, against the stand-in radar server: the radar screen,
 * then one home-screen widget. Not a test: run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInRadarServer server = new StandInRadarServer(Collections.<String>emptySet(), Collections.<String>emptySet());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("RadarServer", server.url()).commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.getRadarFrames().isLoaded());
        System.out.println("Radar screen: " + activity.getTitle() + ", " + activity.getRadarFrames().getCount()
                + " frames loaded");
        controller.pause().stop().destroy();

        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidgets(MainWidgetActivity.class, R.layout.activity_widget_main, 1)[0];
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainWidgetActivity.changeAction));
        TextView bottom = shadowOf(manager).getViewFor(id).findViewById(R.id.bottomTitle);
        waitFor(() -> bottom.getText().toString().contains(":"));
        TextView top = shadowOf(manager).getViewFor(id).findViewById(R.id.topTitle);
        System.out.println("Widget: " + top.getText() + ", " + bottom.getText());
        server.stop();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
