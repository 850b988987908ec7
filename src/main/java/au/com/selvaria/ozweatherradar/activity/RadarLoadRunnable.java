/*
 * Handles a failed radar load on the main screen. It shows the reload button and a long toast
 * asking the user to press it, then logs the error. It changes views, so it runs on the UI thread.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class RadarLoadRunnable implements Runnable {
    final MainActivity activity;

    RadarLoadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reloadButton.setVisibility(View.VISIBLE);
        Toast popup = Toast.makeText(activity.getApplication(), "Unable to load Radar. Press Reload to try again", Toast.LENGTH_LONG);
        popup.show();
        Log.e("Oz Radar Main", "Load ERROR");
    }
}
