/*
 * Tests MainActivity against the local server: opening the saved station, the frame timer and
 * playback controls, touch zoom and pan, location fixes, fallback after a failed station, and the
 * hidden ad view. Helpers such as open, tick, awaitLoad and controller come from
 * ScreenTestSupport. Each test awaits any load it started before it ends, so no loader thread
 * outlives it.
 */
package au.com.selvaria.ozweatherradar.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarFrames;
import au.com.selvaria.ozweatherradar.RadarStations;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RadarScreenTest extends ScreenTestSupport {
    /**
     * The five overlay views and the frame view, all of which must show the same image matrix.
     */
    static final int[] LAYERS = { R.id.imageBackground, R.id.imageTopography, R.id.imageLocations, R.id.imageRange,
            R.id.imageObservations, R.id.imageDynamic };

    static int legend(MainActivity activity) {
        // getCreatedFromResId gives the drawable resource behind a view's image, so legends and
        // icons can be compared with R.drawable ids.
        return shadowOf(activity.legendImage.getBackground()).getCreatedFromResId();
    }

    static int actionBarIcon(MainActivity activity) {
        ImageView icon = activity.getWindow().getDecorView().findViewById(android.R.id.home);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensSavedStationLoadsLayersAndFramesThenClosesLoadingAndTellsWidget() throws Exception {
        serve(NONE, NONE);
        prefs.edit().putString("areaNo", "03").putString("rangeCode", "4").commit();
        MainActivity activity = open();

        // Station 03 with range 4 is titled 64km. open has already waited for the load, and six
        // frames means every listed frame came back; the progress dialog is still showing.
        assertEquals("64km, Wollongong (Appin)", activity.getTitle().toString());
        assertEquals(6, activity.radarFrames.getCount());
        for (int id : LAYERS)
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        assertEquals(R.drawable.legend_rain, legend(activity));
        assertEquals(R.drawable.radar_range_rain, actionBarIcon(activity));
        assertEquals(true, activity.progressDialog.isShowing());

        // The first tick after loading closes the progress dialog and broadcasts changeAction.
        tick(activity);
        assertNull(activity.progressDialog);
        List<android.content.Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(MainWidgetActivity.changeAction, sent.get(sent.size() - 1).getAction());

        // The wind and total-rain codes switch the legend and the action-bar icon at once, before
        // their loads finish.
        activity.loadRadar("71", "I");
        assertEquals("Wind, Sydney (Terrey Hills)", activity.getTitle().toString());
        assertEquals(R.drawable.legend_wind, legend(activity));
        assertEquals(R.drawable.radar_range_wind, actionBarIcon(activity));
        activity.loadRadar("71", "C");
        assertEquals(R.drawable.legend_total_rain, legend(activity));
        assertEquals(R.drawable.radar_range_total, actionBarIcon(activity));
        awaitLoad(activity);
    }

    @Test
    public void timerStepsFramesButtonAndSeekBarStopPlaybackAndOldLoadReloads() throws Exception {
        serve(NONE, NONE);
        MainActivity activity = open();
        activity.reloadRadarFromPrefs(); // from a known frame: the host's timer may have ticked already
        awaitLoad(activity);
        tick(activity);
        // Six frames give a seek bar max of 5, covering indexes 0 to 5.
        assertEquals(5, activity.seekBar.getMax());
        int first = activity.frameIndex;
        tick(activity);
        assertEquals(first + 1, activity.frameIndex);
        // The view shows the very bitmap held at the new index.
        assertSame(activity.radarFrames.getFrame(first + 1),
                ((BitmapDrawable) activity.radarImage.getDrawable()).getBitmap());

        // One click pauses: the button shows play and a tick leaves the index alone. A second
        // click resumes.
        activity.playButton.performClick();
        assertEquals(R.drawable.btn_play, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());
        tick(activity);
        assertEquals(first + 1, activity.frameIndex);
        activity.playButton.performClick();
        tick(activity);
        assertEquals(first + 2, activity.frameIndex);

        // A seek-bar step moves to the next frame and stops playback, after which ticks leave the
        // index alone.
        activity.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(first + 3, activity.frameIndex);
        assertEquals("Stopped", activity.playButton.getTag());
        tick(activity);
        assertEquals(first + 3, activity.frameIndex);

        RadarFrames old = activity.radarFrames;
        // Backdating loadStarted by 331 s makes the next tick replace radarFrames with a new load.
        activity.loadStarted = new Date(System.currentTimeMillis() - 331000);
        tick(activity);
        assertNotSame(old, activity.radarFrames);
        awaitLoad(activity);
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds one x,y pair per pointer. Pointer ids run from 0, so pointer index 1 refers to
        // the second pair.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The overload with pointer arrays lets one event carry several pointers, which a pinch
        // needs.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    static void assertEveryLayerShows(MainActivity activity, float[] expected) {
        for (int id : LAYERS)
            assertArrayEquals(expected, values(((ImageView) activity.findViewById(id)).getImageMatrix()), 0.001f);
    }

    @Test
    public void dragAndPinchMoveAndScaleEveryLayerTogetherWithinClamps() throws Exception {
        serve(NONE, NONE);
        MainActivity activity = open();
        View radar = activity.radarImage;
        float width = radar.getMeasuredWidth();
        float minScale = width / 512f;

        // Pointer index 1 is shifted into the action, the way Android encodes which pointer went
        // down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        radar.dispatchTouchEvent(touch(pointerDown, 100, 100, 110, 100));
        // Two fingers 10 px apart spreading to 1000 px ask for a hundredfold zoom. The scale is
        // clamped at five times minScale, the scale at which the 512 px image fits the view's
        // width.
        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 1000, 100));
        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 100));
        float[] zoomed = values(activity.imageMatrix);
        // Example: if the view were 480 px wide, minScale would be 0.9375 and the zoom would stop
        // at 4.6875.
        assertEquals(5 * minScale, zoomed[Matrix.MSCALE_X], 0.001f);
        assertEquals(zoomed[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_Y], 0.001f);
        assertEveryLayerShows(activity, zoomed);

        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -9900, 100));
        // Dragging far left stops when the right edge of the 512*5*minScale wide image meets the
        // view's right edge; dragging far right stops with the left edge at 0.
        assertEquals(width - 512 * 5 * minScale, values(activity.imageMatrix)[Matrix.MTRANS_X], 0.01f);
        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10100, 100));
        assertEquals(0, values(activity.imageMatrix)[Matrix.MTRANS_X], 0.01f);
        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10100, 100));
        assertEveryLayerShows(activity, values(activity.imageMatrix));

        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
        // Fingers 1000 px apart pinching to 10 px would shrink the image below fit-to-width, so
        // the scale clamps back to minScale.
        radar.dispatchTouchEvent(touch(pointerDown, 0, 100, 1000, 100));
        radar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 110, 100));
        assertEquals(minScale, values(activity.imageMatrix)[Matrix.MSCALE_X], 0.001f);
        assertEveryLayerShows(activity, values(activity.imageMatrix));
    }

    @Test
    public void locationFixSavesPositionOffersNearestRadarOnceAndShowsGpsMarker() throws Exception {
        serve(NONE, NONE);
        MainActivity activity = open();
        Location wollongong = new Location(LocationManager.GPS_PROVIDER);
        wollongong.setLongitude(150.874);
        wollongong.setLatitude(-34.264);
        wollongong.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the activity's location listener, and idle runs
        // whatever that posts.
        shadowOf(activity.locationManager).simulateLocation(wollongong);
        idle();

        assertEquals(150.874f, prefs.getFloat("PositionX", 0), 0.0001f);
        assertEquals(-34.264f, prefs.getFloat("PositionY", 0), 0.0001f);
        // The fix is saved as PositionX and PositionY and distances are updated, which puts
        // Wollongong at 0km, and the nearest-radar offer appears.
        assertEquals("0km", RadarStations.findStationById("03").distanceText);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to switch to the nearest radar.", shadowOf(offer).getMessage());
        // Accepting the offer saves station 03 with range 1 and reloads the screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03", prefs.getString("areaNo", null));
        assertEquals("1", prefs.getString("rangeCode", null));
        assertEquals("03", activity.radarFrames.getAreaNo());
        awaitLoad(activity);

        tick(activity);
        View marker = activity.findViewById(R.id.relativeGps);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The fix lies at the station now shown, so the marker is centred on image point (256,
        // 256) mapped through the current matrix.
        float[] centre = { 256, 256 };
        activity.imageMatrix.mapPoints(centre);
        assertEquals(centre[0] - marker.getWidth() / 2, marker.getTranslationX(), 1);
        assertEquals(centre[1] - marker.getHeight() / 2, marker.getTranslationY(), 1);

        ShadowAlertDialog.reset();
        Location melbourne = new Location(LocationManager.GPS_PROVIDER);
        melbourne.setLongitude(144.752);
        melbourne.setLatitude(-37.852);
        // A later fix far away brings no second offer: the offer is made only once.
        activity.onLocationChanged(melbourne);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downStationFallsBackToNearestUntriedOneAndUnreachableServerOffersReload() throws Exception {
        // Station 71 is served as down, so the screen toasts and falls back to 13 with range code
        // 2; the fallback load returns six frames.
        serve(asList("71"), NONE);
        MainActivity activity = open();
        idle();
        assertEquals("Unable to load Sydney (Terrey Hills). Trying for a nearby one.", ShadowToast.getTextOfLatestToast());
        assertEquals("13", activity.radarFrames.getAreaNo());
        assertEquals("2", activity.radarFrames.getRangeCode());
        awaitLoad(activity);
        assertEquals(6, activity.radarFrames.getCount());

        server.stop();
        // With the server stopped, reload goes back to the saved station 71. That load errors, and
        // the reload button stays visible.
        activity.reloadButton.performClick();
        awaitLoad(activity);
        assertEquals(View.VISIBLE, activity.reloadButton.getVisibility());
        assertEquals("71", activity.radarFrames.getAreaNo());

        serve(NONE, NONE);
        // With a fresh server, clicking reload hides the button at once, and the load fills six
        // frames.
        activity.reloadButton.performClick();
        assertEquals(View.GONE, activity.reloadButton.getVisibility());
        awaitLoad(activity);
        assertEquals(6, activity.radarFrames.getCount());
    }

    @Test
    public void withEveryNearbyStationDownReloadShows() throws Exception {
        // With every station down the fallbacks run out and the reload button shows. waitFor polls
        // for it because the fallbacks chain through several loads.
        serve(allStationIds(), NONE);
        MainActivity activity = open();
        waitFor(() -> activity.reloadButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.reloadButton.getVisibility());
    }

    @Test
    public void adViewIsCreatedAndKeptHiddenThroughTheLifecycle() throws Exception {
        serve(NONE, NONE);
        MainActivity activity = open();
        // The ad view stays invisible through pause and resume.
        View ad = activity.findViewById(R.id.adView);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        controller.pause().resume();
        assertEquals(View.INVISIBLE, ad.getVisibility());
    }
}
