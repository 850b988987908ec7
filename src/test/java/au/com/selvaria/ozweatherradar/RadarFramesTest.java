/*
 * Drives RadarFrames against the local server and records every listener call in order: layer and
 * frame view ids as integers, outcomes as "done" or "error". Each load waits on isLoaded, which
 * load sets after its last listener call, so the record is complete when checked. The tests cover
 * a normal load, down and stale stations, an unreachable server and the range-code getters.
 */
package au.com.selvaria.ozweatherradar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import au.com.selvaria.ozweatherradar.activity.RadarUpdateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class RadarFramesTest extends RadarTestSupport {
    /**
     * A copy-on-write list, because the loader thread appends while the test thread reads.
     */
    final List<Object> told = new CopyOnWriteArrayList<>();
    final RadarUpdateListener listener = new RadarUpdateListener() {
        public void onImageReady(int imageViewId, Bitmap image) {
            told.add(imageViewId);
        }

        public void onLoadDone() {
            told.add("done");
        }

        public void onLoadError() {
            told.add("error");
        }
    };

    RadarFrames load(String areaNo, String rangeCode) throws InterruptedException {
        told.clear();
        RadarFrames frames = new RadarFrames(listener, areaNo, rangeCode, app, false);
        waitFor(frames::isLoaded);
        return frames;
    }

    @Test
    public void goodLoadHandsEachLayerThenEveryListedFrameAndNoOutcome() throws Exception {
        serve(NONE, NONE);
        // Five layer ids followed by six frame ids: every listed frame was fetched and kept, and
        // no outcome call was made.
        RadarFrames frames = load("71", "3");
        int dynamic = R.id.imageDynamic;
        assertEquals(asList(R.id.imageBackground, R.id.imageTopography, R.id.imageLocations, R.id.imageRange,
                R.id.imageObservations, dynamic, dynamic, dynamic, dynamic, dynamic, dynamic), told);
        assertEquals(6, frames.getCount());
        assertFalse(frames.isUnavailable() || frames.isOutdated());
    }

    @Test
    public void downStationIsUnavailableStaleOneOutdatedAndBothEndInLoadDone() throws Exception {
        // "03" is served as down and "28" as stale. The first ends unavailable and the second
        // outdated, neither fetches a frame, and both finish with "done".
        serve(asList("03"), asList("28"));
        RadarFrames down = load("03", "1");
        assertTrue(down.isUnavailable());
        assertFalse(down.isOutdated());
        assertEquals(0, down.getCount());
        assertEquals("done", told.get(told.size() - 1));

        RadarFrames stale = load("28", "1");
        assertTrue(stale.isOutdated());
        assertFalse(stale.isUnavailable());
        assertEquals(0, stale.getCount());
        assertEquals("done", told.get(told.size() - 1));
    }

    @Test
    public void unreachableServerEndsInLoadErrorOnly() throws Exception {
        serve(NONE, NONE);
        // With the server stopped, the first layer request throws, so no image is handed over and
        // only "error" is recorded.
        server.stop();
        RadarFrames frames = load("71", "1");
        assertEquals(asList("error"), told);
        assertEquals(0, frames.getCount());
    }

    @Test
    public void scaleAndKindFollowTheRangeCode() throws Exception {
        serve(NONE, NONE);
        // The server is stopped so that each load ends quickly in error; the getters read only
        // rangeCode and the station table.
        server.stop();
        String[] codes = { "1", "2", "3", "4", "I", "A", "D", "i", "X" };
        // "i" gives 128 because getScale folds case; "X" matches no code and gives 0.
        float[] scales = { 512, 256, 128, 64, 128, 128, 128, 128, 0 };
        for (int i = 0; i < codes.length; i++)
            assertEquals(codes[i], scales[i], load("71", codes[i]).getScale(), 0);
        assertTrue(load("71", "I").isWind());
        assertFalse(load("71", "I").isTotalRain());
        assertTrue(load("71", "C").isTotalRain());
        assertFalse(load("71", "3").isTotalRain() || load("71", "3").isWind());
        RadarFrames wollongong = load("03", "1");
        assertEquals(150.874, wollongong.getCenterLongitude(), 0);
        assertEquals(-34.264, wollongong.getCenterLatitude(), 0);
    }
}
