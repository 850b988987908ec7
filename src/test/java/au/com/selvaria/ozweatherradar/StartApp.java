/*
 * Opens the radar screen against the local server and prints its title and frame count. It then
 * places one widget, broadcasts MainWidgetActivity.changeAction, waits for the widget's bottom
 * title to show a time, and prints both titles.
 */
package au.com.selvaria.ozweatherradar;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import au.com.selvaria.ozweatherradar.activity.MainActivity;
import au.com.selvaria.ozweatherradar.activity.MainWidgetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric, against the stand-in radar server: the radar screen,
 * then one home-screen widget. Not a test: run it with mvn -B test -Dtest=StartApp.
 */
public class StartApp extends RadarTestSupport {

    @Test
    public void start() throws Exception {
        serve(NONE, NONE);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.getRadarFrames().isLoaded());
        System.out.println("\nRadar screen: " + activity.getTitle() + ", " + activity.getRadarFrames().getCount()
                + " frames loaded");
        controller.pause().stop().destroy();

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidgets(MainWidgetActivity.class, R.layout.activity_widget_main, 1)[0];
        app.sendBroadcast(new Intent(MainWidgetActivity.changeAction));
        TextView bottom = shadowOf(manager).getViewFor(id).findViewById(R.id.bottomTitle);
        // A ':' in the bottom title is taken as the sign that the widget has loaded; waitFor gives
        // up after about 10 s without failing.
        waitFor(() -> bottom.getText().toString().contains(":"));
        TextView top = shadowOf(manager).getViewFor(id).findViewById(R.id.topTitle);
        System.out.println("Widget: " + top.getText() + ", " + bottom.getText());
    }
}
