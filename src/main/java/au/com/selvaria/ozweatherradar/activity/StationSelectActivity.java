/*
 * Hosts the station lists as tabs whose content is a child RadarStationNamesActivity. The Nearby
 * tab, sorted by distance, is added first but only when a saved position exists; the A to Z tab
 * follows. The children set their result on this group.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import au.com.selvaria.ozweatherradar.R;

public class StationSelectActivity extends ActivityGroup {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_select);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
        // TabHost needs setup with the LocalActivityManager before it can add tabs whose content
        // is an Intent.
        tabHost.setup(getLocalActivityManager());
        TabHost.TabSpec spec;
        Intent intent;

        // PositionX reads as 0 when no position has been saved, and that hides the Nearby tab.
        if (prefs.getFloat("PositionX", 0) != 0f) {
            spec = tabHost.newTabSpec("stationNamesNear");
            spec.setIndicator("Nearby");
            intent = new Intent(getApplicationContext(), RadarStationNamesActivity.class);
            intent.putExtra("IsAlphabetical", false);
            spec.setContent(intent);
            tabHost.addTab(spec);
        }

        spec = tabHost.newTabSpec("stationNamesAbc");
        spec.setIndicator("Stations A to Z");
        intent = new Intent(getApplicationContext(), RadarStationNamesActivity.class);
        intent.putExtra("IsAlphabetical", true);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }
}
