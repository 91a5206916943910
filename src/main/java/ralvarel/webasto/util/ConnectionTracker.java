package ralvarel.webasto.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.heater.util.ConnectionListener;
import app.heater.util.HeaterUtilsKt;
import ralvarel.webasto.MainActivity;

/**
 * Receiver of android.net.conn.CONNECTIVITY_CHANGE (registered by MainActivity and NoConnection
 * while they are shown). It tells its listener, or the activity, when the network goes and when
 * it comes back.
 */
public final class ConnectionTracker extends BroadcastReceiver {
    /** The last state any tracker saw: 1 connected, 0 not, -1 before the first broadcast. */
    public static int state = -1;
    /** The state before that. */
    public static int lastConnected = -1;

    public ConnectionListener listener;
    public MainActivity activity;
    /** What this tracker last told its listener, -1 before its first broadcast. */
    public int connected = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int now = HeaterUtilsKt.isNetworkConnected(context) ? 1 : 0;
        lastConnected = state;
        state = now;
        if (now == connected) {
            return;
        }
        connected = now;
        ConnectionListener target = listener != null ? listener : activity;
        if (target == null) {
            return;
        }
        if (now == 1) {
            target.onConnectionRestored();
        } else {
            target.onConnectionLost();
        }
    }
}
