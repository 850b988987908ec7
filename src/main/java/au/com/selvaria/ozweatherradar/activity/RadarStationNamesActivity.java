/*
 * Lists radar stations either alphabetically or by distance, as chosen by the IsAlphabetical
 * extra, which defaults to true. A tapped station is saved as the current area. When this activity
 * runs inside a tab of StationSelectActivity, RESULT_OK is set on the parent group instead of on
 * this activity.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import au.com.selvaria.ozweatherradar.RadarStation;
import au.com.selvaria.ozweatherradar.RadarStations;
import au.com.selvaria.ozweatherradar.adapter.RadarStationAdapter;

public class RadarStationNamesActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAlphabetical = getIntent().getBooleanExtra("IsAlphabetical", true);
        if (isAlphabetical) {
            setListAdapter(new RadarStationAdapter(this, RadarStations.getStations()));
        } else {
            setListAdapter(new RadarStationAdapter(this, RadarStations.getStationsByDistance()));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final RadarStation station = (RadarStation) getListAdapter().getItem(position);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("areaNo", station.id);
        // A newly chosen station always starts at range code 1.
        editor.putString("rangeCode", "1");
        // commit writes synchronously, so the choice is stored before the result is set and the
        // activity finishes.
        editor.commit();
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, null);
        } else {
            getParent().setResult(Activity.RESULT_OK, null);
        }
        finish();
    }
}
