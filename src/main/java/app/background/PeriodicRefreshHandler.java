/*
 * Drives two repeating timers from message codes. A what=0 message asks the application's API
 * client to fetch everything and re-posts itself after 60 seconds. A what=4 message reads all BLE
 * values when the advanced view is added, the connection is READY and the current page is a
 * FenreroFragment, then re-posts itself after 10 seconds. Other codes are ignored.
 */
package app.background;

import android.os.Handler;
import android.os.Message;

import app.fenrero.FenreroFragment;
import app.device.Device;
import app.heater.BleWrapper;
import app.heater.ByteConfigMap;
import app.heater.DeviceState;
import ralvarel.webasto.AdvancedViewFragment;
import ralvarel.webasto.MainActivity;
import ralvarel.webasto.WebastoApplication;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class PeriodicRefreshHandler extends Handler {
    /**
     * Must be set before any what=4 message arrives; a null activity, or a null advanced view
     * fragment, throws.
     */
    public MainActivity activity;
    /**
     * Once true, a what=4 message neither reads values nor re-posts itself, which ends the
     * 10-second cycle. The 60-second cycle ignores this flag.
     */
    public boolean stopped;

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        int what = message.what;
        if (what != 0) {
            if (what == 4 && !this.stopped) {
                MainActivity mainActivity = this.activity;
                Fragment fragment = mainActivity.advancedViewFragment;
                Intrinsics.checkNotNull(fragment);
                if (fragment.isAdded()) {
                    ByteConfigMap byteConfigMap = BleWrapper.idByKey;
                    // All values are read only while the connection is READY and the current page
                    // is a FenreroFragment. A missing bleWrapper throws.
                    if (BleWrapper.getBleWrapper().workState == DeviceState.READY) {
                        AdvancedViewFragment advancedViewFragment = mainActivity.advancedViewFragment;
                        Fragment currentFragment = advancedViewFragment != null ? advancedViewFragment.getCurrentFragment() : null;
                        if (currentFragment instanceof FenreroFragment) {
                            Device dev = (Device) ((FenreroFragment) currentFragment).getFenreroLiveData().getValue();

                            BleWrapper bleWrapper = mainActivity.mBleWrapper;
                            if (bleWrapper != null) {
                                bleWrapper.readAllValues();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mBleWrapper");
                                throw null;
                            }
                        }
                    }
                }
                // Removing pending 4s before re-posting keeps at most one refresh queued, even if
                // extra what=4 messages were sent.
                removeMessages(4);
                sendEmptyMessageDelayed(4, 10000L);
                return;
            }
            return;
        }
        // Runs whatever the stopped flag says, then schedules the next fetch a minute later.
        WebastoApplication.instance.getApiClient().fetchAll();
        sendEmptyMessageDelayed(0, 60000L);
    }
}
