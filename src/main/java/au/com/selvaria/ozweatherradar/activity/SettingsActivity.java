/*
 * Edits four display preferences through checkboxes. onCreate loads them with their defaults, the
 * click handlers toggle them in memory only, and they are written only when Save is chosen from
 * the menu. Cancel, or leaving any other way, discards the changes. A label also shows the package
 * versionName.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import au.com.selvaria.ozweatherradar.R;

public class SettingsActivity extends Activity {

    CheckBox gpsCheck;
    CheckBox weatherCheck;
    CheckBox legendCheck;
    CheckBox sliderCheck;

    /**
     * The onClick methods are public, return void and take a View, which is the form Android needs
     * for handlers named by android:onClick in a layout. Each one flips its checkbox.
     */
    public void onClickGps(View target) {
        Log.d("OZ Radar Settings", "onClickGps");
        gpsCheck.setChecked(!gpsCheck.isChecked());
    }

    public void onClickLegend(View target) {
        Log.d("OZ Radar Settings", "onClickLegend");
        legendCheck.setChecked(!legendCheck.isChecked());
    }

    public void onClickPlaySlider(View target) {
        Log.d("OZ Radar Settings", "onClickPlaySlider");
        sliderCheck.setChecked(!sliderCheck.isChecked());
    }

    public void onClickWeatherReadings(View target) {
        Log.d("OZ Radar Settings", "onClickWeatherReadings");
        weatherCheck.setChecked(!weatherCheck.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        this.setTitle("Settings");

        gpsCheck = (CheckBox) findViewById(R.id.checkGps);
        weatherCheck = (CheckBox) findViewById(R.id.checkWeatherReadings);
        legendCheck = (CheckBox) findViewById(R.id.checkLegend);
        sliderCheck = (CheckBox) findViewById(R.id.checkPlaySlider);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Every option defaults to shown except the play slider, which starts off. Save writes
        // back the same four keys.
        gpsCheck.setChecked(prefs.getBoolean("ShowGps", true));
        weatherCheck.setChecked(prefs.getBoolean("ShowWeatherReadings", true));
        legendCheck.setChecked(prefs.getBoolean("ShowLegend", true));
        sliderCheck.setChecked(prefs.getBoolean("ShowPlaySlider", false));

        TextView labelVersion = (TextView) findViewById(R.id.versionLabel);
        try {
            // Flags 0 requests basic package info. Any failure, such as NameNotFoundException,
            // shows "?" instead.
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            labelVersion.setText("Version : " + pkgInfo.versionName);
        } catch (Exception ex) {
            labelVersion.setText("Version : ?");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSave:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background. RESULT_OK goes to the parent when this activity is hosted in one.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ShowGps", gpsCheck.isChecked());
                editor.putBoolean("ShowWeatherReadings", weatherCheck.isChecked());
                editor.putBoolean("ShowLegend", legendCheck.isChecked());
                editor.putBoolean("ShowPlaySlider", sliderCheck.isChecked());
                editor.apply();

                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, null);
                } else {
                    getParent().setResult(Activity.RESULT_OK, null);
                }
            // Save has no break, so it falls into this case and also finishes. Cancel finishes
            // without setting a result, which leaves the default RESULT_CANCELED.
            case R.id.actionCancel:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
