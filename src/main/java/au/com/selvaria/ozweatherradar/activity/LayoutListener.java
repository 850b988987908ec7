/*
 * Calls the activity's updateLayout after a global layout pass of the main layout.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import au.com.selvaria.ozweatherradar.R;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    LayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        LinearLayout main = (LinearLayout) activity.findViewById(R.id.mainLayout);
        ViewTreeObserver observer = main.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from API 16. Below that the listener stays
        // registered, and updateLayout runs on every layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(this);
        }
        activity.updateLayout();
    }
};
