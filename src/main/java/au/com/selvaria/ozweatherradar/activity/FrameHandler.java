/*
 * Advances the main screen's radar animation by one step for each message it receives. Once the
 * current load is more than 330 seconds old, it reloads from preferences instead.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

class FrameHandler extends Handler {
    final MainActivity activity;

    FrameHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((activity.radarFrames == null) || (activity.playButton == null)) {
            return;
        }
        // 330000 ms is five and a half minutes since loadStarted.
        if ((new Date().getTime() - activity.loadStarted.getTime()) > 330000) {
            activity.reloadRadarFromPrefs();
        } else {
            activity.updateGpsMarker();
            int count = activity.radarFrames.getCount();
            if (count >= 1) {
                activity.seekBar.setMax(count - 1);
                if (activity.playButton.getTag() == "Animated") activity.frameIndex++;
                // Passing the last frame wraps frameIndex to -1, and the next animated tick raises
                // it to 0. Example with count 4: index 3 goes to 4, which resets it to -1 and
                // leaves the progress alone; the next tick gives 0 and progress 0.
                if (activity.frameIndex >= count) {
                    activity.frameIndex = -1;
                } else {
                    if (activity.playButton.getTag() == "Animated") {
                        activity.seekBar.setProgress(Math.max(0, activity.frameIndex));
                    }
                }
            }
        }
    }
};
