/*
 * A BLE scan callback that adds newly seen devices with "FENRERO" in their advertised name to the
 * device list in MainActivity's fenrero dialog. It acts only when the host BleWrapper's callback
 * has tag 8. A device is skipped if its padded key already appears in the dialog's list or matches
 * a stored device's deviceId. Batch results are only passed to the superclass.
 */
package app.heater

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import ralvarel.webasto.MainActivity
import ralvarel.webasto.WebastoApplication
import app.timer.ui.SettingAdapter
import app.timer.ui.SettingItem

/**
 * BLE Device scan callback
 *
 */
internal class DeviceScanCallback(private val host: BleWrapper) : ScanCallback() {

    override fun onBatchScanResults(results: MutableList<ScanResult>?) {
        // A batch of scanned results reported
        results.toString()

        super.onBatchScanResults(results)
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)

        host.checkPermission()

        // New device found
        val device: BluetoothDevice? = result?.device

        if (device != null) {
            device.address
            device.name.toString()
            device.uuids
        }

        // Only handle devices whose name contains "FENRERO"
        if (device?.name.isNullOrEmpty()) {
            return
        }
        // Only devices whose advertised name contains "FENRERO" are listed.
        if (device!!.name.indexOf("FENRERO") < 0) {
            return
        }
        device.address
        device.name

        val deviceBytes = result!!.scanRecord!!.bytes

        // host.callback!! throws if no callback is set; tags other than 8 make scan results do
        // nothing.
        when (host.callback!!.tag) {
            8 -> {
                val activity = host.callback!!.value as MainActivity
                BleWrapper.getBleWrapper().checkPermission()
                // The padded key is used both as the list key and as the deviceId to match against
                // stored devices.
                val keyName = MainActivity.padVersionString(activity, device.name)
                val adapter = activity.fenreroDialog.deviceList.adapter as SettingAdapter
                var settingItem: SettingItem? = null

                // Search list for existing device
                for (i in adapter.items.indices) {
                    if (adapter.items[i].key.equals(keyName)) {
                        settingItem = adapter.items[i]
                        break // exit for
                    }
                }
                if (settingItem != null) {
                    return
                }

                // Search stored devices for the same id
                val deviceRepo = WebastoApplication.instance.getDeviceRepository()
                // value!! throws if the repository's device list holds no value yet.
                val storedDevice = deviceRepo.devices.value!!.let { it ->
                    for (i in it.indices) {
                        if (it[i].deviceId == keyName) {
                            return@let it[i]
                        }
                    }
                    return@let null
                }

                // Add scanned device to list
                if (storedDevice == null) {
                    val newItem = SettingItem()
                    newItem.key = keyName
                    newItem.title = device.name
                    newItem.summary = device.address

                    adapter.items.add(newItem)
                    adapter.notifyDataSetChanged()

                }
            }

            else -> {
                // Unknown tag
            }
        }
    }

}
