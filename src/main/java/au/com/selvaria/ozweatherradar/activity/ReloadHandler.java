/*
 * On any message, dismisses and clears the main screen's progress dialog. It then broadcasts
 * changeAction, so MainWidgetActivity loads at once, past its ten-minute throttle. FrameTimerTask
 * sends this message once the frames have loaded.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ReloadHandler extends Handler {
    final MainActivity activity;

    ReloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.progressDialog = null;
        Intent intent = new Intent(MainWidgetActivity.changeAction);
        activity.sendBroadcast(intent);
    }
};
