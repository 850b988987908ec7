/*
 * Tells the user that the radar load failed and marks the failed station as selected. It then asks
 * RadarStations for the nearest station, passing the failed one and a count of 5, and loads that
 * station at a fallback range. If no station comes back, it shows the reload button instead, so
 * the user can retry by hand.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.view.View;
import android.widget.Toast;

import au.com.selvaria.ozweatherradar.RadarFrames;
import au.com.selvaria.ozweatherradar.RadarStation;
import au.com.selvaria.ozweatherradar.RadarStations;

class DataReadyRunnable implements Runnable {
    final MainActivity activity;

    DataReadyRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RadarStation oldStation = RadarStations.findStationById(activity.radarFrames.getAreaNo());
        Toast popup = Toast.makeText(activity.getApplication(),
                "Unable to load " + oldStation.name + ". Trying for a nearby one.", Toast.LENGTH_LONG);
        popup.show();
        oldStation.setSelected(true);
        String rangeCode = fallbackRangeCode(activity.radarFrames);
        String areaNo = RadarStations.findNearestStationIdSkipping(oldStation, 5);
        if (areaNo == null) {
            activity.reloadButton.setVisibility(View.VISIBLE);
        } else {
            activity.loadRadar(areaNo, rangeCode);
        }
    }

    /**
     * The range to try at a nearby station after a failed load, for the radar screen and the
     * widget alike.
     */
    static String fallbackRangeCode(RadarFrames frames) {
        String rangeCode = frames.getRangeCode();
        // Unavailable or outdated frames drop back to code 2, and a code of 4 then becomes 3.
        // Example: unavailable frames give 2 whatever their code, current frames with code 4 give
        // 3, and current frames with code 1 keep 1.
        if (frames.isUnavailable() || frames.isOutdated()) {
            rangeCode = "2";
        }
        if (rangeCode.equalsIgnoreCase("4")) {
            rangeCode = "3";
        }
        return rangeCode;
    }
};
