/*
 * Exercises the radar screen's menu items end to end: station selection, the range dialog and
 * settings. Each test opens MainActivity, follows the activity or dialog the item starts, acts on
 * it and checks what was saved to preferences. It then feeds the result back to MainActivity and
 * waits for its reload, so no load is left running into the next test.
 */
package au.com.selvaria.ozweatherradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarStations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends ScreenTestSupport {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent startedFromMenu(MainActivity main, int item) {
        // clickMenuItem starts an activity for a result. The returned intent is later passed to
        // receiveResult so that MainActivity sees the matching request.
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    TabHost stationTabs(Intent intent) {
        // A fresh activity is built each time, so each call shows the tabs for the preferences
        // saved at that moment.
        return Robolectric.buildActivity(StationSelectActivity.class, intent).setup().get().findViewById(R.id.tab_host);
    }

    @Test
    public void stationPickSavesStationWithRangeOneAndRadarScreenReloads() throws Exception {
        serve(NONE, NONE);
        MainActivity main = open();
        Intent select = startedFromMenu(main, R.id.action_location);

        TabHost tabs = stationTabs(select);
        // With no saved position there is no nearby tab, and the alphabetical tab is current.
        assertNull(shadowOf(tabs).getSpecByTag("stationNamesNear"));
        assertEquals("stationNamesAbc", shadowOf(tabs).getCurrentTabSpec().getTag());

        // Saving a position at the Wollongong station and updating distances makes the nearby tab
        // appear and become current. rangeCode "4" is saved so the later check can show that a
        // station pick resets it.
        prefs.edit().putFloat("PositionX", 150.874f).putFloat("PositionY", -34.264f).putString("rangeCode", "4").commit();
        RadarStations.updateDistances(150.874, -34.264);
        tabs = stationTabs(select);
        assertEquals("stationNamesNear", shadowOf(tabs).getCurrentTabSpec().getTag());
        Intent nearby = shadowOf(shadowOf(tabs).getSpecByTag("stationNamesNear")).getContentAsIntent();

        RadarStationNamesActivity list = Robolectric.buildActivity(RadarStationNamesActivity.class, nearby).setup().get();
        ListView rows = list.getListView();
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Wollongong (Appin)", text(first, R.id.label));
        // Wollongong sits at the saved position, so its distance reads 0km. Sydney Airport has no
        // 64 km range, so that cell of its row is empty.
        assertEquals("0km", text(first, R.id.distance));
        assertEquals("64 km", text(first, R.id.r64));
        assertEquals("Wind", text(first, R.id.wind));
        assertEquals("Total", text(first, R.id.totals));
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Sydney Airport", text(second, R.id.label));
        assertEquals("", text(second, R.id.r64));

        // Clicking the second row saves "13" with range "1", replacing the "4" saved before, and
        // the list finishes with RESULT_OK.
        rows.performItemClick(second, 1, 1);
        assertEquals("13", prefs.getString("areaNo", null));
        assertEquals("1", prefs.getString("rangeCode", null));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        shadowOf(main).receiveResult(select, Activity.RESULT_OK, null);
        assertEquals("13", main.radarFrames.getAreaNo());
        // Station 13 with range "1" is titled as a 512 km composite.
        assertEquals("512 km composite, Sydney Airport", main.getTitle().toString());
        awaitLoad(main);
    }

    @Test
    public void rangeDialogListsStationRangesWithCurrentOneHighlightedAndPickReloads() throws Exception {
        serve(NONE, NONE);
        MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.action_range);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        ListAdapter ranges = list.getAdapter();
        // Sydney's station lists nine ranges. Row 3, the saved range, reads 512 km composite and
        // is tinted; row 4, wind, has a clear background.
        assertEquals(9, ranges.getCount());
        View current = ranges.getView(3, null, list);
        assertEquals("512 km composite", text(current, R.id.text));
        assertEquals(0x22000022, ((ColorDrawable) current.getBackground()).getColor());
        View other = ranges.getView(4, null, list);
        assertEquals(0, ((ColorDrawable) other.getBackground()).getColor());
        assertEquals(R.drawable.radar_range_wind,
                shadowOf(other.findViewById(R.id.image).getBackground()).getCreatedFromResId());

        // Row 1 holds range "3". Picking it saves the code, retitles the screen to 128km, reloads
        // with that range and closes the dialog.
        list.performItemClick(ranges.getView(1, null, list), 1, 1);
        idle();
        assertEquals("3", prefs.getString("rangeCode", null));
        assertEquals("128km, Sydney (Terrey Hills)", main.getTitle().toString());
        assertEquals("3", main.radarFrames.getRangeCode());
        assertFalse(dialog.isShowing());
        awaitLoad(main);
    }

    /**
     * Clicks the child at index 1 of the checkbox's parent, the label beside the box, to check
     * that clicking a label toggles its box.
     */
    static void clickLabelOf(View box) {
        ((ViewGroup) box.getParent()).getChildAt(1).performClick();
    }

    @Test
    public void settingsSaveStoresTogglesThatRadarScreenAppliesAndCancelStoresNothing() throws Exception {
        serve(NONE, NONE);
        MainActivity main = open();
        Intent intent = startedFromMenu(main, R.id.action_settings);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("Version : 1.0", ((TextView) settings.findViewById(R.id.versionLabel)).getText().toString());
        // Cancel after a toggle stores nothing, so "ShowLegend" stays absent.
        clickLabelOf(settings.legendCheck);
        assertFalse(settings.legendCheck.isChecked());
        shadowOf(settings).clickMenuItem(R.id.actionCancel);
        assertTrue(settings.isFinishing());
        assertFalse(prefs.contains("ShowLegend"));

        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        clickLabelOf(settings.gpsCheck);
        clickLabelOf(settings.weatherCheck);
        clickLabelOf(settings.legendCheck);
        // Each label click flips one toggle from its default. Save writes all four, which turns
        // GPS, readings and legend off and the slider on.
        clickLabelOf(settings.sliderCheck);
        shadowOf(settings).clickMenuItem(R.id.actionSave);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(prefs.getBoolean("ShowGps", true));
        assertFalse(prefs.getBoolean("ShowWeatherReadings", true));
        assertFalse(prefs.getBoolean("ShowLegend", true));
        assertTrue(prefs.getBoolean("ShowPlaySlider", false));

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.legendImage.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.playSlider).getVisibility());
        // Once the result arrives the screen applies the toggles: the legend is gone, the slider
        // shown, and the observations layer hidden but still taking its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageObservations).getVisibility());
        awaitLoad(main);
    }
}
