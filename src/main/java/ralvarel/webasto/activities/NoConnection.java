/*
 * Shows a no-connection screen that closes itself once connectivity returns. onCreate builds a
 * ConnectionTracker with this activity as its listener. The tracker is registered for
 * connectivity-change broadcasts in onResume and unregistered in onPause, so it only reports while
 * the screen is in the foreground. onConnectionRestored finishes the activity, while back finishes
 * the whole affinity instead.
 */
package ralvarel.webasto.activities;

import app.heater.util.ConnectionListener;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import ralvarel.webasto.R;
import ralvarel.webasto.util.ConnectionTracker;

import java.util.WeakHashMap;

import app.insets.InsetsListener;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.view.ViewCompat;

public final class NoConnection extends Activity implements ConnectionListener {
    public ConnectionTracker connectionTracker;

    @Override
    public final void onConnectionLost() {

    }

    @Override
    public final void onConnectionRestored() {
        finish();
    }

    @Override
    public final void onBackPressed() {
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity.
        finishAffinity();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_no_connection);

        this.connectionTracker = new ConnectionTracker();
        this.connectionTracker.listener = this;

        View paddedView = findViewById(R.id.appbar);
        InsetsListener windowInsetsListener = new InsetsListener(23);
        ViewCompat.setOnApplyWindowInsetsListener(paddedView, windowInsetsListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ConnectionTracker tracker = this.connectionTracker;
        if (tracker != null) {
            registerReceiver(tracker, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            // onCreate always sets the tracker before onResume runs, so this branch only guards
            // against a different call order.
            Intrinsics.throwUninitializedPropertyAccessException("connectionTracker");
            throw null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        ConnectionTracker tracker = this.connectionTracker;
        if (tracker != null) {
            // Unregistering in the matching pause keeps each registration from onResume paired
            // with one removal.
            unregisterReceiver(tracker);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("connectionTracker");
            throw null;
        }
    }
}
