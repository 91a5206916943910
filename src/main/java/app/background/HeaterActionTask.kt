/*
 * Which branch runs is fixed by mode at construction. State is read from the given activity's
 * launching intent and from the device list and API client on the WebastoApplication singleton. In
 * the non-zero mode, any output-off command is enqueued before the status batch, so both reach the
 * same client queue in that order.
 */
package app.background

import android.app.NotificationManager
import android.content.Context
import app.device.Device
import app.heater.util.outputLines
import ralvarel.webasto.MainActivity
import ralvarel.webasto.WebastoApplication
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Mode 0 only refreshes the sidebar list and view. Any other mode waits, handles a pending
 * heater-off intent, then requests status for every fenrero device.
 */
class HeaterActionTask(val activity: MainActivity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                activity.sidebarController!!.refreshList()
                activity.sidebarController!!.refreshView()
            }
            else -> {
                // Blocks the calling thread for one second before the intent and the device list
                // are read.
                Thread.sleep(1000);
                if (activity.intent.action == "ACTION_HEATER_OFF") {
                    val extras = activity.intent.extras
                    val deviceId: String? = extras?.getString("deviceid")
                    val extras2 = activity.intent.extras
                    val outline: String? = extras2?.getString("outline")
                    val devices: List<Device>? =
                        WebastoApplication.instance.deviceRepository.devices.getValue()
                    // All three must be present. Otherwise no command is sent, the notification is
                    // not cancelled and the extras are not cleared.
                    if (deviceId != null && outline != null && devices != null) {
                        if (arrayOf("ON", "OFF").contains("OFF")) {
                            for (device in devices!!) {
                                if (device.deviceId== deviceId) {
                                    if (outputLines.contains(outline)) {
                                        // Only the character at index 3 of outline is sent, so
                                        // outline "OUT1" becomes "OUT 1 OFF" as a type-5 request
                                        // to that device. substring throws if outline is shorter
                                        // than four characters.
                                        WebastoApplication.instance.apiClient.enqueue(
                                            5,
                                            device.deviceId, "OUT " + outline.substring(3, 4) + " OFF"
                                        )
                                    }
                                    // Stops at the first device with a matching id, whether or not
                                    // a command was queued.
                                    break
                                }
                            }
                        }
                        val notificationManager: NotificationManager =
                            activity.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(4)
                        // With deviceid and outline removed, a later run on the same intent finds
                        // them null at the check above and sends nothing again.
                        activity.intent.removeExtra("ACTION_HEATER_OFF")
                        activity.intent.removeExtra("deviceid")
                        activity.intent.removeExtra("outline")
                    }
                }

                val devices: List<Device>? = WebastoApplication.instance.deviceRepository.devices.getValue()
                if (devices != null) {
                    val dataList = JSONArray()
                    for (i in devices!!.indices) {
                        if (devices!!.get(i).deviceType.equals("fenrero")) {
                            val fenreroId = devices!!.get(i).deviceId
                            val element = JSONObject()
                            try {
                                // putOpt skips a null value, so a device with no id still adds an
                                // element that holds only the type. Two fenrero devices give two
                                // elements, each with its own fenrero_id and type RSB.
                                element.putOpt("fenrero_id", fenreroId)
                                element.putOpt("type", "RSB")
                                dataList.put(element)
                            } catch (e:JSONException) {
                                e.printStackTrace()
                            }

                        }
                    }
                    // All fenrero devices go in one type-37 request. Nothing is sent when there are
                    // none.
                    if (dataList.length() > 0) {
                        WebastoApplication.instance.apiClient.enqueue(37,
                            "",
                            dataList.toString()
                        )
                    }
                }
            }
        }
    }
}
