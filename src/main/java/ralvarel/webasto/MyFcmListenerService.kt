/*
 * Handles incoming Firebase data messages, where the "body" field carries a text command and the
 * "id" field names a device, and it also stores refreshed tokens. onMessageReceived strips an
 * optional "REMU " prefix, then acts on the command's leading word. Most commands only ask the
 * shared api client to refresh everything. Association, message and status commands also post or
 * cancel notifications. Id 1 is only cancelled here, id 2 is the new-messages alert and id 4 is
 * the heater-running alert, so a later STATUS message replaces or removes the earlier one.
 */
package ralvarel.webasto

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Date
import app.heater.util.outputLabel
import org.json.JSONException
import org.json.JSONObject
import app.preferences.AppPreferences

class MyFcmListenerService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val json = message.data
        val payload = JSONObject(json)
        var status: JSONObject? = null
        var cmd: String? = null
        var id: String? = null
        // Both fields are required: if one is missing, getString throws and leaves it null, so the
        // method returns below without acting.
        try {
            cmd = payload.getString("body")
            id = payload.getString("id")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (payload.has("status")) {
            status = JSONObject(payload.optString("status"))
        }
        if (cmd == null || id == null) {
            return
        }
        val ctx: Context = WebastoApplication.instance
        // The prefix is removed before matching, so "REMU STATUS" is handled exactly like
        // "STATUS".
        if (cmd.startsWith("REMU ")) {
            cmd = cmd.substring(5)
        }
        // Without an api client no command is handled, not even the ones that only touch
        // notifications.
        val client = WebastoApplication.instance.apiClient
            ?: return

        if (cmd.startsWith("ASSOCREQ")) {
            client.fetchAll()

        } else if (cmd.startsWith("ASSOCRESULT") || cmd.startsWith("ASSOCDONE")) {
            /* Association result or completion, only for a known device */
            val deviceAddress = cmd.substring(cmd.indexOf(" ", 0) + 1)
            // The address is everything after the first space, so "ASSOCDONE 00ab" gives "00ab".
            // With no space, indexOf returns -1 and the whole command string is looked up instead.
            if (!WebastoApplication.instance.deviceRepository.hasDevice(deviceAddress))
                return
            if (cmd.startsWith("ASSOCRESULT")) {
                client.fetchAll()

            } else if (cmd.startsWith("ASSOCDONE")) {
                /* Dismiss the association notification */
                val mNotifyMgr = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotifyMgr.cancel(1)
            }
        } else if (cmd.startsWith("MESSAGES")) {
            /* Refresh and notify about new messages */
            client.fetchAll()
            val ctx = applicationContext
            // Posted on the "alarms" channel. Tapping it opens MainActivity with its parent stack
            // rebuilt, and auto-cancel removes the notification after that tap.
            val builder = NotificationCompat.Builder(ctx, "alarms")
            val prompt = "ThermoConnect"
            var content: String? = getString(R.string.messages)
            builder.setSmallIcon(R.drawable.notification_icon)
            builder.setContentTitle(prompt)
            builder.setContentText(content)
            builder.setAutoCancel(true)
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            builder.setDefaults(-1)
            val result = Intent(ctx, MainActivity::class.java)

            val stackBuilder = TaskStackBuilder.create(ctx)
            stackBuilder.addNextIntentWithParentStack(result)
            // From API 31 (Android S) a PendingIntent must declare its mutability, so FLAG_MUTABLE
            // is added there. Older versions use FLAG_UPDATE_CURRENT alone.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
            val resultPendingIntent =
                stackBuilder.getPendingIntent(0, flag)
            builder.setContentIntent(resultPendingIntent)
            val mNotifyMgr = ctx.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The id is fixed, so a newer messages alert replaces an older unread one instead of
            // stacking.
            mNotifyMgr.notify(2, builder.build())

        } else if (cmd.startsWith("FLEETPAGE")) {
            client.fetchAll()
        } else if (cmd.startsWith("STATUS")) {
            client.fetchAll()
            /* Status contain always JSONObject if anything */
            if (status != null) {
                // Any state other than "ON", including a missing one, removes the heater
                // notification and stops here.
                if (status.optString("state", "") != "ON") {
                    val notificationManager =
                        getBaseContext().getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                    // Cancel the notification using its ID
                    notificationManager.cancel(4)
                    return
                }
                // This intent backs the notification's off action: MainActivity gets the action
                // "ACTION_HEATER_OFF" with the output line and the device id from the payload.
                val result = Intent(baseContext, MainActivity::class.java)
                result.action = "ACTION_HEATER_OFF"
                result.putExtra("outline", status.getString("line"))
                result.putExtra("deviceid", id)

                result.putExtra("outline", status.getString("line"))
                result.putExtra("deviceid", id)
                val ctx = applicationContext
                val stackBuilder = TaskStackBuilder.create(ctx)
                stackBuilder.addNextIntentWithParentStack(result)
                var flag = PendingIntent.FLAG_UPDATE_CURRENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = flag or PendingIntent.FLAG_MUTABLE
                }
                val tline = status.getString("line")
                val line = outputLabel(tline)
                var header = "$line: "
                header += getString(R.string.timerPage_On)
                // Duration arrives in seconds. For example, 600 gives 600000 ms, so the
                // notification's time is set ten minutes after now.
                val iDuration = status.optInt("duration", 0) * 1000
                val expirationTime = Date().time + status.optInt("duration", 0) * 1000

                 // Below API 24 no heater notification is posted, though the refresh above has
                 // still been requested.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API24 and above supports "when" & chronometer countdown

                    val builder = NotificationCompat.Builder(baseContext, "alarms")

                     builder.setSmallIcon(R.drawable.notification_icon)
                     builder.setContentTitle(header)
                     builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                     builder.addAction(0, getString(R.string.timerPage_Off), stackBuilder.getPendingIntent(0, flag))
                     builder.setWhen(expirationTime)
                     builder.setAutoCancel(true)

                     // With a positive duration the notification counts down to expirationTime and
                     // dismisses itself once that time passes. With zero it only shows the time.
                     if (iDuration > 0) {
                          builder.setUsesChronometer(true)
                          builder.setChronometerCountDown(true)
                          builder.setTimeoutAfter(iDuration.toLong())
                      }
                     val notification = builder.build()
                     val mNotifyMgr = baseContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                     mNotifyMgr.notify(4, notification)

                 }
            }

        }
    }

    /**
     * Stores a new FCM token and sends it to the server when a client id exists.
     */
    override fun onNewToken(refreshedToken: String) {
        AppPreferences.getInstance()
        AppPreferences.putString("fcmToken", refreshedToken)
        /* Send it to server if a client id is registered */
        val clientId = AppPreferences.getString("clientId")
        // With no client id registered, the token is only stored locally.
        if (clientId.length > 0) {
            val obj = WebastoApplication.instance.apiClient
            obj?.enqueue(6, null, refreshedToken)

        }
    }
}
