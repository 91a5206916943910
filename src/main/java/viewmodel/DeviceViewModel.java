package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.device.Device;
import ralvarel.webasto.WebastoApplication;

/**
 * The stored devices for the pager, and for a device page the device of its section (its place in
 * the list), once load() has named it.
 */
public class DeviceViewModel extends ViewModel {
    public final LiveData<List<Device>> devices = WebastoApplication.instance.getDeviceRepository().devices;
    public final MediatorLiveData<Device> deviceLiveData = new MediatorLiveData<>();

    public void load(int sectionNumber) {
        deviceLiveData.removeSource(devices);
        deviceLiveData.addSource(devices, list -> deviceLiveData.setValue(
                sectionNumber >= 0 && sectionNumber < list.size() ? list.get(sectionNumber) : null));
    }
}
