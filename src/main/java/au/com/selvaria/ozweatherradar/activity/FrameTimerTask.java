/*
 * Timer tick for the main screen. The first time the frames report loaded, it sends message 1 to
 * reloadHandler, and loadReported stops that from repeating. Every tick then asks frameHandler to
 * advance the animation.
 */
package au.com.selvaria.ozweatherradar.activity;

import java.util.TimerTask;

class FrameTimerTask extends TimerTask {
    final MainActivity activity;

    FrameTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ((activity.radarFrames != null) && (activity.radarFrames.isLoaded()) && !activity.loadReported) {
            activity.loadReported = true;
            activity.reloadHandler.obtainMessage(1).sendToTarget();
        }
        // The work goes through Handlers because a TimerTask runs on the timer's own thread, not
        // the UI thread.
        activity.frameHandler.obtainMessage().sendToTarget();
    }
};
