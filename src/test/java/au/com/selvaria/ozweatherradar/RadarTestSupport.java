/*
 * Base class for the Robolectric tests. serve starts a StandInRadarServer with the given down and
 * stale station ids and saves its URL as "RadarServer". RadarFrames reads that URL when
 * constructed, so serve must come before any load. waitFor lets background loads run while it
 * drains their main-thread work, and stopServer shuts the server after every test.
 */
package au.com.selvaria.ozweatherradar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radarserver.StandInRadarServer;

/**
 * Starts the stand-in radar server for a test and points the app's "RadarServer" setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadarTestSupport {
    protected static final List<String> NONE = Collections.emptyList();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    protected StandInRadarServer server;

    protected void serve(Collection<String> down, Collection<String> stale) throws IOException {
        server = new StandInRadarServer(down, stale);
        // commit is used rather than apply so the value is written before the next RadarFrames
        // reads it.
        prefs.edit().putString("RadarServer", server.url()).commit();
    }

    protected static List<String> allStationIds() {
        List<String> ids = new ArrayList<>();
        for (Object station : RadarStations.getStations())
            ids.add(((RadarStation) station).id);
        return ids;
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Runs the main looper until done, for up to 10 s, while background loads go on. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep cap the wait at about 10 s. waitFor then returns without
        // failing and leaves it to the assertions to catch.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One last idle runs main-looper tasks posted by the final listener calls.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
