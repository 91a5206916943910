/*
 * Handles a button press in an alert dialog in one of two ways: it queues a device command through
 * the application's apiClient, or it passes a state value to a FenreroFragment. The constructor
 * that was used decides what target holds, and onClick casts target according to mode, so mode and
 * target have to match.
 */
package app.background

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import app.fenrero.FenreroFragment
import app.device.Device
import ralvarel.webasto.AdvancedViewFragment
import ralvarel.webasto.WebastoApplication
import org.json.JSONObject

/**
 * Modes 0 and 1 send command 7 with the client id suffixed " master" or " none", then cancel
 * notification 1. Any other mode forwards the payload's state to the FenreroFragment.
 */
class AlertClickListener : DialogInterface.OnClickListener {
    val mode: Int
    /**
     * Holds a Device when built with the first constructor and a FenreroFragment when built with
     * the second; it is typed Any, so only the casts in onClick enforce that pairing.
     */
    val target: Any
    val payload: JSONObject

    constructor(fragment: AdvancedViewFragment, device: Device, json: JSONObject, mode: Int) {
        this.mode = mode
        this.target = device
        this.payload = json
    }

    /**
     * Fixes mode 2, the FenreroFragment branch.
     */
    constructor(fragment: FenreroFragment, json: JSONObject) {
        this.mode = 2
        this.target = fragment
        this.payload = json
    }

    override fun onClick(dialog: DialogInterface, id: Int) {
        when (mode) {
            0 -> {
                // Modes 0 and 1 differ only in the suffix added to the client id; both read the
                // device id from the stored Device.
                val deviceId = (target as Device).deviceId
                val clientId = "${payload.optString("clientid")} master"

                val app = WebastoApplication.instance
                val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                app.apiClient.enqueue(7, deviceId, clientId)
                notificationManager.cancel(1)
            }
            1 -> {
                val deviceId = (target as Device).deviceId
                val clientId = "${payload.optString("clientid")} none"

                val app = WebastoApplication.instance
                val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                app.apiClient.enqueue(7, deviceId, clientId)
                notificationManager.cancel(1)
            }
            else -> {
                (target as FenreroFragment).sendControlCommand(payload.optInt("state", -1))
            }
        }
    }
}
