package app.background;

import android.os.Handler;
import android.os.Message;

import app.checks.NullChecks;
import app.fenrero.FenreroFragment;
import app.device.Device;
import app.heater.BleWrapper;
import app.heater.ByteConfigMap;
import app.heater.DeviceState;
import app.services.AppServices;
import ralvarel.webasto.AdvancedViewFragment;
import ralvarel.webasto.MainActivity;
import ralvarel.webasto.WebastoApplication;

/**
 * Message 0 refreshes the API client every 60 seconds. Message 4 polls values every 10 seconds
 * until stopped is set.
 */
public final class PeriodicRefreshHandler extends Handler {
    public MainActivity activity;
    public boolean stopped;

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        NullChecks.checkParameter(message, "msg");
        int what = message.what;
        if (what != 0) {
            // Once stopped is set, message 4 is not rescheduled, which ends its chain. Any what
            // other than 0 or 4 is ignored.
            if (what == 4 && !this.stopped) {
                MainActivity mainActivity = this.activity;
                androidx.fragment.app.t_2 fragment = mainActivity.advancedViewFragment;
                NullChecks.checkNotNull(fragment);
                if (fragment.r()) {
                    ByteConfigMap byteConfigMap = BleWrapper.idByKey;
                    // All values are read only while the connection is READY and the current page
                    // is a FenreroFragment. A missing bleWrapper throws.
                    if (AppServices.connection().state == DeviceState.READY) {
                        AdvancedViewFragment advancedViewFragment = mainActivity.advancedViewFragment;
                        androidx.fragment.app.t_2 currentFragment = advancedViewFragment != null ? advancedViewFragment.getCurrentFragment() : null;
                        if (currentFragment instanceof FenreroFragment) {
                            Device dev = (Device) ((FenreroFragment) currentFragment).getFenreroLiveData().d();

                            BleWrapper bleWrapper = mainActivity.bleWrapper;
                            if (bleWrapper != null) {
                                bleWrapper.readAllValues();
                            } else {
                                NullChecks.throwUninitialized("mBleWrapper");
                                throw null;
                            }
                        }
                    }
                }
                // Removing pending 4s before resending keeps a single polling chain, even if 4 was
                // also posted from elsewhere.
                removeMessages(4);
                sendEmptyMessageDelayed(4, 10000L);
                return;
            }
            return;
        }
        WebastoApplication.instance.getApiClient().refresh();
        // Rescheduling is unconditional, so the refresh chain for message 0 never stops on its
        // own.
        sendEmptyMessageDelayed(0, 60000L);
    }
}
