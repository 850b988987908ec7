/*
 * The positive button saves the area and reloads through the activity. The negative button does
 * nothing, and any other button falls outside the switch and is ignored.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.content.DialogInterface;

/**
 * Handles the buttons of the offer to switch to the nearest radar.
 */
class RangeChoiceListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RangeChoiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.saveAreaAndReload();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
