/*
 * Static wrappers around single platform calls on the main activity, a layer drawable and a time
 * picker.
 */
package app.background;

import android.app.NotificationManager;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.TimePicker;

import ralvarel.webasto.MainActivity;

public abstract class AndroidHelpers {
    public static Object getNotificationManager(MainActivity activity) {
        return activity.getSystemService(NotificationManager.class);
    }

    public static void centerLayerGravity(LayerDrawable layerDrawable) {
        // Only the layer at index 1, the second layer, is centred; layer 0 keeps its own gravity.
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
    }

    public static void setLayerSize(LayerDrawable layerDrawable, int width, int height) {
        layerDrawable.setLayerSize(1, width, height);
    }

    public static void setMinuteToFive(TimePicker timePicker) {
        // Sets the minutes to 5 and leaves the hour unchanged, so callers set the hour themselves.
        timePicker.setMinute(5);
    }

    public static void requestAppPermissions(MainActivity mainActivity, String[] strArr) {
        // Request code 1 is the value the activity sees in its permission result callback.
        mainActivity.requestPermissions(strArr, 1);
    }
}
