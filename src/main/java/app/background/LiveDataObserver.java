/*
 * Observer with two modes: mode 0 watches one device for an AdvancedDeviceFragment, and any other
 * mode receives the device list for a DeviceRepository.
 */
package app.background;

import androidx.lifecycle.Observer;

import app.device.Device;
import app.device.DeviceRepository;

import kotlin.jvm.internal.Intrinsics;

import ralvarel.webasto.R;
import ralvarel.webasto.fragment.SubscriptionFragment;

import java.util.List;

public final class LiveDataObserver implements Observer {
    public final int mode;
    public final Object target;

    public LiveDataObserver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override 
    public final void onChanged(Object obj) {
        switch (mode) {
            case 0:
                AdvancedDeviceFragment advancedDeviceFragment = (AdvancedDeviceFragment) target;
                Device device2 = (Device) obj;
                // A null device is ignored. Otherwise the fragment redraws, and the subscription
                // fragment is pointed at the new device id and refreshed.
                if (device2 != null) {
                    advancedDeviceFragment.refreshView();
                    SubscriptionFragment subscriptionFragment = (SubscriptionFragment) advancedDeviceFragment.getFragmentManager().findFragmentById(R.id.subscriptionFragment);
                    String str = device2.deviceId;
                    subscriptionFragment.getClass();
                    // Mirrors a non-null setter check: a null deviceId throws here, before the
                    // assignment.
                    Intrinsics.checkNotNullParameter(str, "<set-?>");
                    subscriptionFragment.deviceId = str;
                    subscriptionFragment.refresh();
                    return;
                }
                return;
            default:
                DeviceRepository deviceRepository = (DeviceRepository) target;
                // Room fills the public jsonString field directly, so parsedJson is derived here.
                for (Device device : (List<Device>) obj) {
                    device.setJsonString(device.jsonString);
                }
                // The list is published only after every device has its parsed JSON set, so this
                // path never hands observers an unparsed entry.
                deviceRepository.devices.setValue((List) obj);
                return;
        }
    }
}
