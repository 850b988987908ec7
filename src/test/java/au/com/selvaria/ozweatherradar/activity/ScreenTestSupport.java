/*
 * Builds MainActivity through the full Robolectric lifecycle, cancels its own timer and waits
 * until radarFrames reports loaded, so a test advances frames only by calling tick, which runs one
 * FrameTimerTask on the test thread and then calls idle.
 */
package au.com.selvaria.ozweatherradar.activity;

import au.com.selvaria.ozweatherradar.RadarTestSupport;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the radar screen as the host starts it; the tests then run its timer's ticks themselves.
 */
public abstract class ScreenTestSupport extends RadarTestSupport {
    /**
     * Set by open and left null when a test never opens the screen, which is why close checks it
     * before tearing down.
     */
    ActivityController<MainActivity> controller;

    /** Opens the radar screen as the host starts it and waits for its first load. */
    MainActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.timer.cancel(); // the tests run the timer's ticks themselves
        awaitLoad(activity);
        return activity;
    }

    static void awaitLoad(MainActivity activity) throws InterruptedException {
        waitFor(() -> activity.radarFrames.isLoaded());
    }

    static void tick(MainActivity activity) {
        new FrameTimerTask(activity).run();
        idle();
    }

    @After
    public void close() {
        if (controller != null)
            controller.pause().stop().destroy();
    }
}
