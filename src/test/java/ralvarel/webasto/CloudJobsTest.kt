package ralvarel.webasto

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.background.AdvancedDeviceFragment
import app.device.Device
import app.fenrero.FenreroFragment
import cloud.CloudServer
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService

/** Tests whose app talks with a registered cloud client and holds a stored heater. */
abstract class CloudAppTest : AppTest() {
    val heaterId = "0a1b2c3d4e5f6071"
    val clientId = "a1b2c3d4e5f60718"
    /**
     * These are getters, so each use reads the current install's repository and notification
     * shadow.
     */
    val repo get() = WebastoApplication.instance.deviceRepository
    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** A client the cloud knows, with its id and secret stored as after a registration. */
    fun registeredClient(): CloudServer.Client {
        val client = CloudServer.Client().apply { secret = "0123456789abcdef0123456789abcdef" }
        cloud.clients[clientId] = client
        prefs.edit().putString("clientId", clientId).putString("clientSecret", client.secret).commit()
        return client
    }

    /** A cloud heater associated with this client and stored by the app as after its adding. */
    fun storedHeater(state: JSONObject = heaterState()): CloudServer.Heater {
        // The heater is added with check id 1234, matching storedDevice's default checkId.
        val heater = cloud.addHeater(heaterId, "1234", state)
        // Marking this client "ok" on the heater is what associates the two in the cloud.
        heater.clients[clientId] = "ok"
        // The state is copied through its text, so the stored JSON gains an id while the cloud's
        // own state object is left unchanged.
        storedDevice(heaterId, "ok", JSONObject(state.toString()).put("id", heaterId).toString())
        return heater
    }

    fun storedDevice(id: String, status: String, json: String? = null, checkId: String = "1234") {
        repo.updateDevice(Device().apply {
            // nextId gives the new row its id, and setJsonString stores the JSON as given, which
            // may be null.
            this.id = repo.nextId(); deviceId = id; name = "Van"; localStatus = status; this.checkId = checkId; setJsonString(json)
        })
        synced()
    }

    /**
     * Lets the database's own list reach the repository (no write queued, the list as stored), as a
     * person's pace does: the list holds a main-thread write at once, and the database's LiveData
     * follows it a moment later.
     */
    fun synced() {
        (repo.executors.first as ExecutorService).submit {}.get()
        // This reads the rows straight from the database with SQL, bypassing the repository, and
        // the wait compares them in id order with the repository's LiveData list.
        val stored = { repo.database.openHelper.readableDatabase.query("SELECT device_id, local_status FROM device ORDER BY id").use { row ->
            generateSequence { if (row.moveToNext()) row.getString(0) to row.getString(1) else null }.toList() } }
        assertTrue(settle { repo.devices.value?.map { it.deviceId to it.localStatus } == stored() })
    }

    /**
     * This advances the main looper's clock by 60 s, so work posted to run a minute later, such as
     * the minutely refresh, runs now.
     */
    fun aMinuteLater() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
}

/** J3, J7, J14, J15, J16, J17: the jobs that rest on the cloud. */
class CloudJobsTest : CloudAppTest() {
    @Test
    fun theClientRegistersReportsItselfAndTheMinutelyRefreshSyncsItsDevices() {
        pastFirstRun()
        launch()
        // lang and builddate are saved once the client has registered and reported itself.
        settle { prefs.getString("lang", "")!!.isNotEmpty() && prefs.getString("builddate", "")!!.isNotEmpty() }
        val clientId = prefs.getString("clientId", "")!!
        val client = cloud.clients[clientId]!!
        assertEquals(prefs.getString("clientSecret", ""), client.secret)
        assertEquals("Android ${app.getString(R.string.git_desc)} ${app.getString(R.string.build_date)}", client.info)
        assertEquals(Locale.getDefault().language, client.lang)

        // meanwhile the phone's heater was added, got a message, location services, and a newer app is out
        val heater = cloud.addHeater(heaterId, "1234", heaterState())
        heater.clients[clientId] = "ok"
        client.locationServices[heaterId] = "ON"
        cloud.postMessage(heaterId, "Hello from %device")
        cloud.androidVersionAvailable = "9.9"
        // Stored as "new", the device turns "ok" only once the refresh has synced it.
        storedDevice(heaterId, "new")
        // The stored device's JSON has no temperature yet, so seeing 23C proves the refresh
        // fetched the cloud state.
        heater.state.put("temperature", "23C")
        aMinuteLater()
        settle { repo.findDevice(heaterId)?.localStatus == "ok" && prefs.contains("messages") }

        // The trailing space keeps the check to exactly the /all path.
        assertTrue(cloud.log.any { it.startsWith("GET /mobile/client/$clientId/all ") })
        assertEquals("23C", repo.findDevice(heaterId)!!.parsedJson!!.getString("temperature"))
        assertTrue(prefs.getString("messages", "")!!.contains("Hello from %device"))
        assertEquals("9.9", prefs.getString("android_version_available", ""))
        assertEquals("ON", prefs.getString("locationServices$heaterId", ""))
    }

    @Test
    fun otherPhonesRequestsAreAllowedAndDeniedFromTheDialog() {
        pastFirstRun()
        registeredClient()
        val heater = storedHeater()
        // Two other phones ask for the heater, and the dialogs handle them one at a time.
        heater.clients["b0b0b0b0b0b0b0b0"] = "pending"
        heater.requestMessages["b0b0b0b0b0b0b0b0"] = "Bob's phone"
        heater.clients["c0c0c0c0c0c0c0c0"] = "pending"
        heater.requestMessages["c0c0c0c0c0c0c0c0"] = "Carol's phone"
        launch()
        settle { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Notification 1 stands for a pending request and goes away once that request is answered.
        assertNotNull(notifications.getNotification(1))
        val first = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(texts(first.window!!.decorView).any { it.contains("Van") && it.endsWith("Bob's phone") })
        assertEquals(1, repo.findDevice(heaterId)!!.parsedJson!!.getJSONArray("assocreqs").length())
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(settle { heater.clients["b0b0b0b0b0b0b0b0"] == "ok" })
        // Allowing sends setassoc with master for the asking phone.
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/setassoc b0b0b0b0b0b0b0b0 master"))
        assertNull(notifications.getNotification(1))

        // the next refresh brings the other request, which is denied
        aMinuteLater()
        // A new dialog instance shows the second request, and the check ensures it is not the
        // first one still showing.
        assertTrue(settle { ShadowAlertDialog.getLatestAlertDialog() !== first && ShadowAlertDialog.getLatestAlertDialog().isShowing })
        assertNotNull(notifications.getNotification(1))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(settle { !heater.clients.containsKey("c0c0c0c0c0c0c0c0") })
        // Denying sends setassoc with none, and the cloud then drops the phone from the heater.
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/setassoc c0c0c0c0c0c0c0c0 none"))
        assertNull(notifications.getNotification(1))
    }

    @Test
    fun theDevicesMessagesShowWithItsNameAndAreDeletedInTheCloud() {
        pastFirstRun()
        val client = registeredClient()
        storedHeater()
        cloud.postMessage(heaterId, "%device: heater started")
        // This message belongs to another device id and goes straight into the client's list. Only
        // the message posted for heaterId may appear here.
        client.messages.put(JSONObject().put("id", "99").put("added", 0).put("message", "other heater").put("deviceid", "1a1b2c3d4e5f6071"))
        val activity = launch().get()
        settle { prefs.getString("messages", "")!!.contains("heater started") }
        val page = activity.advancedViewFragment!!.currentFragment as AdvancedDeviceFragment
        page.requireView().findViewById<View>(R.id.messages).performClick()
        val messages = Robolectric.buildActivity(MessagesView::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // %device is replaced with the stored device's name, Van.
        assertTrue(messages.findViewById<TextView>(R.id.message_tv).text.endsWith("\nVan: heater started"))

        messages.findViewById<View>(R.id.delete_icon).performClick()
        // Deleting removes the heater's message from the cloud, leaving the other device's one.
        assertTrue(settle { client.messages.length() == 1 })
        assertFalse(prefs.getString("messages", "")!!.contains("heater started"))
        // only another device's message is left: the no-messages text, not a blank screen
        assertEquals(View.VISIBLE, messages.findViewById<View>(R.id.no_messages).visibility)
    }

    @Test
    fun aBleDevicesMessagesAreItsLocalTagsAndTheSubscriptionsEnd() {
        pastFirstRun()
        registeredClient()
        val fenreroId = "FENRERO-0042"
        // The device has deviceType fenrero with stored h1 values and no cloud heater, so its
        // messages come from these values alone.
        repo.updateDevice(Device().apply {
            id = 0; deviceId = fenreroId; name = "Boat"; deviceType = "fenrero"; localStatus = "ok"
            setJsonString("""{"h1":{"state_real":6,"interlock":0}}""")
        })
        settle { repo.findDevice(fenreroId) != null }
        // The end date is ten days ahead, in yyyy-MM-dd with Locale.ROOT so the digits don't
        // depend on the JVM's locale.
        val ends = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(System.currentTimeMillis() + 10 * 86400000L))
        cloud.expirations[fenreroId] = ends
        val activity = launch().get()
        // Waits until the app has fetched the end date from the cloud and saved it under the
        // device's id.
        settle { prefs.getString("fenreroExpiration$fenreroId", "") == ends }
        val page = activity.advancedViewFragment!!.currentFragment as FenreroFragment
        page.requireView().findViewById<View>(R.id.messages).performClick()
        val messages = Robolectric.buildActivity(MessagesView::class.java, shadowOf(activity).nextStartedActivity).setup().get()

        assertEquals(app.getString(R.string.error_heater_malfunction), messages.findViewById<TextView>(R.id.message_tv).text.toString())
        // The end date shown must be the one the cloud returned.
        assertTrue(messages.findViewById<TextView>(R.id.subscription_text).let { it.isShown && it.text.contains(ends) })
    }

    @Test
    fun aWebLoginCodeShowsUntilItExpiresAndLoginWithMobileOpensTheLink() {
        pastFirstRun()
        // A code lifetime of 2 lets the code run out during the 4 s wait below.
        val client = registeredClient().apply { loginCodeLifetime = 2 }
        storedHeater()
        val activity = launch().get()
        (activity.advancedViewFragment!!.currentFragment as AdvancedDeviceFragment).requireView().findViewById<View>(R.id.web_service).performClick()
        val login = Robolectric.buildActivity(WebclientLogin::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        val code = login.findViewById<TextView>(R.id.myRemucLoginCode)
        val generate = login.findViewById<Button>(R.id.generateCode)
        generate.performClick()
        // The nine characters are the code's eight, split 4 + 4 with a space between.
        settle { client.loginCode.isNotEmpty() && code.text.length == 9 }
        assertEquals(client.loginCode.substring(0, 4) + " " + client.loginCode.substring(4), code.text.toString())
        assertEquals(View.GONE, generate.visibility)

        // When the code runs out, the generate button comes back and the code is hidden.
        assertTrue(settle(4000) { generate.visibility == View.VISIBLE })
        assertEquals(View.GONE, code.visibility)

        login.findViewById<Button>(R.id.loginWithMobile).performClick()
        val web = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        // The link carries the heater's id, URI-encoded, as the clientlogin parameter.
        assertEquals(app.getString(R.string.myThermoConnectUrl) + "&clientlogin=" + Uri.encode(heaterId), web.dataString)
    }

    @Test
    fun pushesRefreshNotifyAndTheRunningHeatersOffActionSwitchesItOff() {
        pastFirstRun()
        val client = registeredClient()
        // Starting with the output ON gives the REMU STATUS push a running heater to switch off.
        val heater = storedHeater(heaterState().apply { getJSONArray("outputs").getJSONObject(0).put("state", "ON") })
        val service = Robolectric.buildService(MyFcmListenerService::class.java).create().get()
        // Each push calls onMessageReceived directly with a body, the heater id and an optional
        // status.
        fun push(body: String, status: String? = null) = service.onMessageReceived(RemoteMessage.Builder("cloud@fcm")
            .addData("body", body).addData("id", heaterId).apply { if (status != null) addData("status", status) }.build())

        heater.clients["b0b0b0b0b0b0b0b0"] = "pending"
        heater.requestMessages["b0b0b0b0b0b0b0b0"] = "Bob's phone"
        push("ASSOCREQ")
        assertTrue(settle { notifications.getNotification(1) != null })
        push("ASSOCDONE $heaterId")
        // ASSOCDONE clears notification 1 with no settle, so the clearing happens within the call
        // itself.
        assertNull(notifications.getNotification(1))

        cloud.postMessage(heaterId, "Timer started")
        push("MESSAGES")
        // Notification 2 is posted at once, while the messages themselves come from a fetch that
        // the settle below waits for.
        assertEquals(app.getString(R.string.messages), notifications.getNotification(2).extras.getString(Notification.EXTRA_TEXT))
        assertTrue(settle { prefs.getString("messages", "")!!.contains("Timer started") })
        for (body in listOf("ASSOCRESULT $heaterId", "FLEETPAGE")) {
            // The log is cleared for each body, so each must cause its own new /all request and
            // leave the app's queue empty.
            cloud.log.clear()
            push(body)
            assertTrue(settle { WebastoApplication.instance.apiClient.pending.isEmpty() && cloud.log.any { it.contains("/all ") } })
        }

        // The status JSON for the running OUTH output gives notification 4, which has a single Off
        // action.
        push("REMU STATUS", """{"state":"ON","line":"OUTH","duration":600}""")
        val running = notifications.getNotification(4)
        val off = running.actions.single()
        assertEquals(app.getString(R.string.timerPage_Off), off.title)
        // The action's saved intent starts MainActivity, which sends OUT H OFF for the heater to
        // the cloud.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(off.actionIntent).savedIntent).setup()
        settle(5000) { heater.state.getJSONArray("outputs").getJSONObject(0).getString("state") == "OFF" }
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/cmd OUT H OFF"))
        assertNull(notifications.getNotification(4))

        // A new FCM token is sent to the cloud and kept in the preferences.
        service.onNewToken("token-2")
        assertTrue(settle { client.token == "token-2" })
        assertEquals("token-2", prefs.getString("fcmToken", ""))
    }

    @Test
    fun anAlarmInTheFullFetchPostsTheAlarmNotification() {
        pastFirstRun()
        registeredClient()
        // An alarms value of ALARM in the full fetch posts notification 3 on the alarms channel.
        storedHeater(heaterState().put("alarms", "ALARM"))
        launch()
        settle { notifications.getNotification(3) != null }
        val alarm = notifications.getNotification(3)
        assertEquals("alarms", alarm.channelId)
        assertEquals(app.getString(R.string.alarm_triggered), alarm.extras.getString(Notification.EXTRA_TEXT))
        // The alarms channel's sound is a resource URI in the app's own package.
        assertEquals("android.resource://${app.packageName}/2131755008", app.getSystemService(NotificationManager::class.java).getNotificationChannel("alarms").sound.toString())
    }
}
