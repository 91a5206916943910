/*
 * Drives the app's main screen, add page, device page and settings screens through Robolectric
 * against a scripted cloud, then checks both the views and what the cloud recorded. Each test
 * seeds the cloud or the local repository first and only then starts the main activity, through
 * startRegistered or registered plus launch, so that the page finds its data on the first fetch.
 * Interactions go through real views: clicks, touch events and dialog buttons, with the main
 * looper idled or settle polled until the asynchronous answers arrive. Assertions read cloud.log
 * entries as "METHOD path body" strings, the heater's state JSON, its clients map of association
 * states, and the shared preferences. The helpers at the end find pages and wrap the repeated
 * steps of adding, opening settings and pressing.
 */
package ralvarel.webasto

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import app.background.AdvancedDeviceFragment
import app.device.Device
import app.dialog.ApproveDialogFragment
import app.fenrero.NewDeviceFragment
import app.heater.BleWrapper
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ralvarel.webasto.activities.DeviceID
import ralvarel.webasto.activities.Settings

/** J5, J6, J8, J13: adding a cloud device, its association, its page and its settings. */
class DeviceJobsTest : CloudAppTest() {
    /**
     * Fills the add form and sees Add turn on only once the check id is typed. After the click the
     * device must be stored with its name before any answer, and an association POST must carry
     * the check id and an empty message. The heater's client table then marks this client "ok",
     * the add page's fragment is gone, and the association panel on the device page is hidden.
     */
    @Test
    fun addingACloudDeviceStoresItSendsItsAssociationAndShowsItsPage() {
        // The heater is registered with the check id "1234", the same one typed below, so the
        // association ends in "ok".
        val heater = cloud.addHeater(heaterId, "1234", heaterState())
        val activity = startRegistered()
        val view = addPage(activity).requireView()
        val add = view.findViewById<Button>(R.id.addBtn)
        view.findViewById<EditText>(R.id.nameEdit).setText("Van")
        view.findViewById<EditText>(R.id.deviceId).setText(heaterId)
        // Name and id alone leave Add disabled; the check id is the last missing field.
        assertFalse(add.isEnabled)
        view.findViewById<EditText>(R.id.checkID).setText("1234")
        assertTrue(add.isEnabled)
        add.performClick()
        // stored at once, so that the association's quick answer finds it (not only the minutely refresh)
        assertEquals("Van", repo.findDevice(heaterId)!!.name)
        // localStatus "ok" is the stored outcome of the association; the temperature text may need
        // the full refresh, so it goes through answered.
        assertTrue(settle { repo.findDevice(heaterId)?.localStatus == "ok" })
        answered { devicePage(activity).view?.let { texts(it) }?.contains("21 °C") == true }

        // The body is JSON with the check id and an empty msg, since no message was typed on the
        // add form.
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/assoc3 {\"checkId\":\"1234\",\"msg\":\"\"}"))
        assertEquals("ok", heater.clients[clientId])
        assertEquals("Van", repo.findDevice(heaterId)!!.name)
        // Once the device exists, the add page's fragment is removed by its tag and the device
        // page is shown instead.
        assertNull(activity.supportFragmentManager.findFragmentByTag("new_device_fragment"))
        assertEquals(View.GONE, devicePage(activity).mAssocFragment!!.rootView.visibility)
    }

    /**
     * Another client already owns the heater, so the association needs a message: the panel asks
     * for identification, and sending one leaves this client pending with the text held by the
     * heater. Removing the device must then post setassoc with none, delete it locally and drop
     * the pending message, even while a refresh answer is on its way.
     */
    @Test
    fun anAssociationRequestCarriesAMessageAndCanBeWithdrawn() {
        val heater = cloud.addHeater(heaterId, "1234", heaterState())
        // An existing "ok" client makes the heater owned, which turns the plain association into a
        // request needing a message.
        heater.clients["ffeeddccbbaa9988"] = "ok"
        val activity = startRegistered()
        addDevice(activity, heaterId, "1234")
        val assoc = devicePage(activity).mAssocFragment!!
        answered { infoText(activity) == app.getString(R.string.assoc_identify_message_tc) }
        assertEquals(View.VISIBLE, assoc.rootView.findViewById<View>(R.id.sendMessageBtn).visibility)

        assoc.rootView.findViewById<EditText>(R.id.messageInput).setText("It is Anna")
        assoc.rootView.findViewById<View>(R.id.sendMessageBtn).performClick()
        answered { infoText(activity) == app.getString(R.string.waiting_permission_tc) }
        assertEquals("pending", heater.clients[clientId])
        assertEquals("It is Anna", heater.requestMessages[clientId])

        // removed while a refresh's answer is on its way, which must not bring the device back
        val client = WebastoApplication.instance.apiClient
        // The client's queue is drained and given a fixed 300 ms first, so the refresh fired below
        // is the only request in flight during the removal.
        settle { client.pending.isEmpty() }
        settle(300)
        assoc.rootView.findViewById<View>(R.id.removeBtn).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A refresh is fired right after the removal; its answer may still list the device, and
        // the repository must not store it again.
        client.fetchAll()
        Thread.sleep(300)
        // Both the heater's client table and the client's queue must be empty before the 300 ms
        // settle that lets a late answer land.
        settle { !heater.clients.containsKey(clientId) && client.pending.isEmpty() }
        settle(300)
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/setassoc $clientId none"))
        // The late refresh answer did not bring the stored device back.
        assertNull(repo.findDevice(heaterId))
        assertFalse(heater.requestMessages.containsKey(clientId))
    }

    /** The add page's answers: a request the owner denies, a wrong check id, a device already associated. */
    @Test
    fun associationAnswersAndFailuresAreShown() {
        val denied = cloud.addHeater(heaterId, "1234", heaterState())
        // Owned by another client, so the add ends in msg_required, as in the previous test.
        denied.clients["ffeeddccbbaa9988"] = "ok"
        val activity = startRegistered()
        addDevice(activity, heaterId, "1234")
        answered { repo.findDevice(heaterId)?.localStatus == "msg_required" }
        val assoc = devicePage(activity).mAssocFragment!!
        assoc.rootView.findViewById<EditText>(R.id.messageInput).setText("Bob")
        assoc.rootView.findViewById<View>(R.id.sendMessageBtn).performClick()
        answered { repo.findDevice(heaterId)?.localStatus == "pending" }
        // Dropping this client from the heater's table while it is pending is how the scripted
        // cloud answers with a denial.
        denied.clients.remove(clientId)
        answered { infoText(activity) == app.getString(R.string.master_denied_permission) }
        // a denied device is removed here alone
        assoc.rootView.findViewById<View>(R.id.removeBtn).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { repo.findDevice(heaterId) == null }
        // No setassoc at all: the denied device is dropped locally without a request to the cloud.
        assertFalse(cloud.log.any { it.contains("/setassoc") })

        // a wrong check id: the failure dialog, whose OK removes the device and opens the add page
        cloud.addHeater("1a1b2c3d4e5f6071", "9999", heaterState())
        // The add page was replaced by the device page, so it is reopened through the navigation
        // menu item.
        navigate(activity, R.id.add_thermoconnect)
        // The typed check id 1234 does not match the heater's 9999, so the association answers
        // "failed".
        addDevice(activity, "1a1b2c3d4e5f6071", "1234")
        answered { repo.findDevice("1a1b2c3d4e5f6071")?.localStatus == "failed" }
        // The failure dialog appears asynchronously on the association panel, so it is polled for
        // before its OK is pressed.
        settle { devicePage(activity).mAssocFragment!!.dialog.isShowing }
        devicePage(activity).mAssocFragment!!.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { repo.findDevice("1a1b2c3d4e5f6071") == null }
        // After OK the add page is back, and the next step uses it straight away.
        assertTrue(addPage(activity).isAdded)
        assertFalse(cloud.log.any { it.contains("1a1b2c3d4e5f6071/setassoc") })

        // already associated (say, before a reinstall): the device page once the fetch tells so
        val mine = cloud.addHeater("2a1b2c3d4e5f6071", "5678", heaterState())
        // This client is already "ok" in the heater's table, so no message is asked for and the
        // status becomes "ok" from the fetch.
        mine.clients[clientId] = "ok"
        addDevice(activity, "2a1b2c3d4e5f6071", "5678")
        answered { repo.findDevice("2a1b2c3d4e5f6071")?.localStatus == "ok" }
    }

    /**
     * Opens a stored heater's page and checks its texts: name, 21 °C, output name, off state, 20
     * °C, coordinates and alarm 1. A 600 ms press opens the run-time picker; choosing 1:00 sends
     * OUT H ON 3600, one hour in seconds, and stores the hour under switchingTimeHourOUTH. A tap
     * then sends OFF, and the subscription notice shows only once the journal reports "expired".
     */
    @Test
    fun theDevicePageShowsTheHeaterAndRunsItForTheChosenTime() {
        val heater = storedHeater()
        val activity = startRegistered()
        val page = devicePage(activity)
        // Waits for the first fetch to fill the page; until then the texts checked next are
        // missing.
        settle { texts(page.requireView()).contains("21 °C") }
        assertTrue(texts(page.requireView()).containsAll(listOf("Van", "21 °C", "Heater", app.getString(R.string.timerPage_Off),
            "20 °C", "52.52, 13.4", app.getString(R.string.alarm) + " 1")))

        // a long press on the control opens the run-time picker
        val control = page.requireView().findViewById<View>(R.id.control_button_single)
        press(control, 600)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // Hour 1, minute 0 is 3600 seconds, the number the ON command must carry.
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = 1; minute = 0 }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { heater.state.getJSONArray("outputs").getJSONObject(0).getString("state") == "ON" }

        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/cmd OUT H ON 3600"))
        // The chosen hour is stored under a key ending in the output line, OUTH here.
        assertEquals(1, prefs.getInt("switchingTimeHourOUTH", 0))
        // The regex accepts 1:00 h or 50 to 59 min, so the check holds whether or not answered
        // needed its extra minute.
        answered { texts(page.requireView()).any { Regex("(1:00 h|5\\d min) left").matches(it) } }

        // a tap on the running heater switches it off
        press(control, 0)
        settle { heater.state.getJSONArray("outputs").getJSONObject(0).getString("state") == "OFF" }
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/cmd OUT H OFF"))

        // the subscription view under the pages: nothing while paid, the notice once the journal has expired
        val subscription = activity.advancedViewFragment!!.childFragmentManager.findFragmentById(R.id.subscriptionFragment)!!.requireView() as TextView
        assertFalse(subscription.isShown)
        heater.state.getJSONObject("journal").put("subscription", "expired")
        // The resource string has a %web_app_url placeholder; the expected text fills it with the
        // visible URL string the same way.
        answered { subscription.isShown && subscription.text.toString() ==
            app.getString(R.string.journal_expired).replace("%web_app_url", app.getString(R.string.myThermoConnectUrlVisible)) }
    }

    /** The run-time picker keeps an air heater between 5 minutes and 2 hours, or runs it without end. */
    @Test
    fun theRunTimePickerKeepsItsRangeOrRunsWithoutEnd() {
        val heater = storedHeater()
        val activity = startRegistered()
        val page = devicePage(activity)
        settle { texts(page.requireView()).contains("21 °C") }
        val control = page.requireView().findViewById<View>(R.id.control_button_single)
        press(control, 600)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        val picker = dialog.findViewById<TimePicker>(R.id.timePicker)
        // The picker opens at 0:30 for this heater.
        assertEquals(0 to 30, picker.hour to picker.minute)
        // Hour 3 is over the 2 h maximum, so the picker snaps to 2:00.
        picker.hour = 3
        assertEquals(2 to 0, picker.hour to picker.minute)
        // From 2:00, hour 0 gives 0:00, under the 5 min minimum, so it becomes 0:05.
        picker.hour = 0
        assertEquals(0 to 5, picker.hour to picker.minute)

        // Continuous operation hides the picker as INVISIBLE, keeping its space, and shows the
        // info label instead.
        dialog.findViewById<CompoundButton>(R.id.continuosOperation).isChecked = true
        assertEquals(View.INVISIBLE, picker.visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.continuousInfoLabel).visibility)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { heater.state.getJSONArray("outputs").getJSONObject(0).getString("state") == "ON" }
        // Running without end is sent as a duration of 0.
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/cmd OUT H ON 0"))
        // With no end there is no countdown; the page shows the plain On text.
        answered { texts(page.requireView()).contains(app.getString(R.string.timerPage_On)) }
    }

    /** Alarm acknowledge, heater mode and temperature, drive journal (33) and ventilation (34), each shown after the refetch. */
    @Test
    fun pageCommandsChangeTheHeater() {
        // The "ALARM" state, a HIGH first input and heating-mode availability give the page an
        // alarm to acknowledge and the mode choice used below.
        val state = heaterState().put("alarms", "ALARM")
        state.getJSONArray("outputs").getJSONObject(0).put("parking_heating_mode_available", true)
        state.getJSONArray("inputs").getJSONObject(0).put("state", "HIGH")
        val heater = storedHeater(state)
        val activity = startRegistered()
        val view = devicePage(activity).requireView()
        settle { texts(view).contains("21 °C") }

        // Acknowledging sends ACK 1; the heater then clears the input to LOW and re-arms, alarms
        // becoming "ON".
        view.findViewById<View>(R.id.ip1Button).performClick()
        settle { heater.state.getString("alarms") == "ON" }
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/cmd ACK 1"))
        assertEquals("LOW", heater.state.getJSONArray("inputs").getJSONObject(0).getString("state"))

        // the alarm button disarms and arms the alarms, each shown after the refetch
        answered { repo.findDevice(heaterId)!!.parsedJson!!.getString("alarms") == "ON" }
        val alarmIcon = view.findViewById<ImageView>(R.id.topLeftIcon)
        view.findViewById<View>(R.id.topLeft).performClick()
        // Both the heater's state and the icon's resource are checked, since the icon follows only
        // once the refetch brings the new state.
        answered { heater.state.getString("alarms") == "OFF" && shadowOf(alarmIcon.drawable).createdFromResId == R.drawable.mobileapp2_icon_alert_lock }
        view.findViewById<View>(R.id.topLeft).performClick()
        answered { heater.state.getString("alarms") == "ON" && shadowOf(alarmIcon.drawable).createdFromResId == R.drawable.mobileapp2_icon_alert }
        assertTrue(cloud.log.containsAll(listOf("OFF", "ON").map { "POST /remote/client/$clientId/device/$heaterId/cmd OUT A $it" }))

        // topRight opens the mode panel that holds heating mode, the air plus and Save.
        view.findViewById<View>(R.id.topRight).performClick()
        view.findViewById<View>(R.id.heatingMode).performClick()
        val plus = view.findViewById<View>(R.id.airPlus)
        // The plus reacts to touch events, not clicks, so a down and up pair is dispatched.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        view.findViewById<View>(R.id.saveButton).performClick()
        // One Save sends two commands, temperature and mode; their order is not checked.
        settle { cloud.log.any { it.endsWith("cmd TEMP H 21") } && cloud.log.any { it.endsWith("cmd WB MODE H BOOST") } }
        // The heater keeps BOOST as airmode 3.
        assertEquals(3, heater.state.getJSONArray("outputs").getJSONObject(0).getInt("airmode"))
        answered { texts(view).contains("21 °C, " + app.getString(R.string.boost)) }

        // The journal goes through the mobile path with a JSON body, unlike the remote cmd path.
        view.findViewById<View>(R.id.drive_journal).performClick()
        settle { shadowOf(view.findViewById<ImageView>(R.id.drive_journal_img).drawable).createdFromResId == R.drawable.mobileapp2_icon_drivers_log_on }
        assertTrue(cloud.log.contains("POST /mobile/client/$clientId/journal {\"dev_id\":\"$heaterId\",\"cmd\":\"ON\"}"))

        view.findViewById<View>(R.id.topRight).performClick()
        view.findViewById<View>(R.id.ventilationMode).performClick()
        view.findViewById<View>(R.id.saveButton).performClick()
        // Ventilation is a separate heatermode call, and the heater stores mode 1.
        settle { heater.state.has("heater_mode") }
        assertEquals(1, heater.state.getInt("heater_mode"))
        assertTrue(cloud.log.contains("POST /mobile/client/$clientId/heatermode {\"dev_id\":\"$heaterId\",\"mode\":1}"))
    }

    /** An unapproved term covers the page until all three switches are on and the terms are accepted (38). */
    @Test
    fun unapprovedTermsBlockThePageUntilAccepted() {
        // One TOS term at current version 2, not approved, so the blocker covers the page.
        val heater = storedHeater(heaterState().put("term-approvals", JSONArray("[{\"id\":\"TOS\",\"current\":2,\"approved\":false}]")))
        val activity = startRegistered()
        val view = devicePage(activity).requireView()
        settle { texts(view).contains("21 °C") }
        val blocker = view.findViewById<View>(R.id.termBlocker)
        val accept = view.findViewById<View>(R.id.accept_tos_btn_tc)
        assertEquals(View.VISIBLE, blocker.visibility)
        // Turning on two of the three switches keeps Accept disabled after each one.
        for (switch in listOf(R.id.tosSwitch, R.id.ppSwitch)) {
            view.findViewById<CompoundButton>(switch).isChecked = true
            assertFalse(accept.isEnabled)
        }
        view.findViewById<CompoundButton>(R.id.car_sale_switch).isChecked = true
        // The car sale switch is the third; only now is Accept enabled.
        assertTrue(accept.isEnabled)

        accept.performClick()
        settle { blocker.visibility == View.GONE }
        assertTrue(heater.state.getJSONArray("term-approvals").getJSONObject(0).getBoolean("approved"))
        // The approval carries the term's current version, 2.
        assertTrue(cloud.log.contains("POST /mobile/client/$clientId/term-approval " +
            "{\"device-id\":\"$heaterId\",\"terms\":[{\"device-id\":\"$heaterId\",\"term-id\":\"TOS\",\"version\":2}]}"))
    }

    /** With confirmControlClicks<id> a tap asks first; the heater then runs for the stored default time. */
    @Test
    fun aConfirmedTapAsksFirstAndRunsForTheDefaultTime() {
        // 2700 seconds, stored as a string per device and output line, is the run time a confirmed
        // tap must send.
        prefs.edit().putBoolean("confirmControlClicks$heaterId", true).putString("default_time_${heaterId}_OUTH", "2700").commit()
        storedHeater()
        val activity = startRegistered()
        val page = devicePage(activity)
        settle { texts(page.requireView()).contains("21 °C") }
        val control = page.requireView().findViewById<View>(R.id.control_button_single)
        control.translationX = control.width.toFloat() // away from its parent's origin: the tap is still at its centre
        press(control, 0)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.mobile_client_confirmation_output_on), shadowOf(dialog).message.toString())
        // Cancel must send nothing; the 300 ms settle gives a command sent by mistake time to
        // reach the log.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle(300)
        assertFalse(cloud.log.any { it.contains("/cmd") })

        press(control, 0)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { cloud.log.any { it.contains("/cmd") } }
        // The stored 2700 is sent as it is, with no picker shown.
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/cmd OUT H ON 2700"))
    }

    /**
     * Once loaded, the loading shadow is gone; after going offline, a pause and resume must cover
     * the page again with the text asking for an internet connection.
     */
    @Test
    fun withoutNetworkThePageIsCovered() {
        storedHeater()
        registered()
        val controller = launch()
        val page = devicePage(controller.get())
        settle { page.requireView().findViewById<View>(R.id.loadingShadow).visibility == View.GONE }
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.loadingShadow).visibility)

        setOnline(false)
        // Going offline alone is not checked; the cover is expected after a pause and resume cycle
        // and an idle main looper.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.loadingShadow).visibility)
        assertEquals(app.getString(R.string.tc_needs_internet_connection),
            page.requireView().findViewById<TextView>(R.id.loadingShadowTextview).text.toString())
    }

    /**
     * Opens the settings of a heater with its TOS approved and checks the id and check id, then
     * renames it through the DEVICE_RENAME dialog and flips two switches that write per-device
     * preferences. The id screen shows the id as text and as a QR bitmap that must decode to the
     * id. Removal deletes it locally, posts setassoc none, withdraws the approval with version 0
     * and finishes the settings.
     */
    @Test
    fun deviceSettingsRenameToggleShowTheIdAndRemoveTheDevice() {
        val state = heaterState().put("term-approvals", JSONArray("[{\"id\":\"TOS\",\"current\":2,\"approved\":true}]"))
        val heater = storedHeater(state)
        val activity = startRegistered()
        val settings = openSettings(activity)
        // The id is shown in groups of four characters separated by spaces.
        assertEquals("0a1b 2c3d 4e5f 6071", settings.findViewById<TextView>(R.id.settings_device_id).text.toString())
        assertEquals("1234", settings.findViewById<TextView>(R.id.check_id).text.toString())

        settings.findViewById<View>(R.id.name_item).performClick()
        // The rename dialog is a DialogFragment, present only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val rename = (settings.supportFragmentManager.findFragmentByTag("DEVICE_RENAME") as DialogFragment).dialog as AlertDialog
        rename.findViewById<EditText>(R.id.nameEdit).setText("Camper")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { repo.findDevice(heaterId)?.name == "Camper" }
        assertEquals("Camper", settings.findViewById<TextView>(R.id.name_field).text.toString())

        // Each switch writes a boolean preference whose key ends in the device id.
        settings.findViewById<View>(R.id.state_change_switch).performClick()
        settings.findViewById<View>(R.id.battery_voltage_switch).performClick()
        assertTrue(prefs.getBoolean("confirmControlClicks$heaterId", false))
        assertTrue(prefs.getBoolean("showVoltage$heaterId", false))

        // the id screen: the id as a QR code, grouped text and the check id
        settings.findViewById<View>(R.id.device_id_item).performClick()
        // Robolectric does not launch activities started for a result, so the id screen is built
        // from the captured intent.
        val idScreen = Robolectric.buildActivity(DeviceID::class.java, shadowOf(settings).nextStartedActivityForResult.intent).setup().get()
        assertEquals("0a1b 2c3d 4e5f 6071", idScreen.findViewById<TextView>(R.id.qrCodeText).text.toString())
        assertEquals("1234", idScreen.findViewById<TextView>(R.id.checkIdView).text.toString())
        val qr = (idScreen.findViewById<ImageView>(R.id.qrCodeImage).drawable as BitmapDrawable).bitmap
        // The bitmap's ARGB pixels feed ZXing's luminance source, and the code must decode to the
        // id without its spaces.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        assertEquals(heaterId, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text)

        // removal: stored device gone, association and term approvals withdrawn
        settings.findViewById<View>(R.id.remove_device).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // All three effects are awaited together, so their order is not relied on.
        settle { repo.findDevice(heaterId) == null && !heater.clients.containsKey(clientId) && !heater.state.getJSONArray("term-approvals").getJSONObject(0).getBoolean("approved") }
        assertFalse(heater.state.getJSONArray("term-approvals").getJSONObject(0).getBoolean("approved"))
        assertTrue(settings.isFinishing)
        assertTrue(cloud.log.contains("POST /remote/client/$clientId/device/$heaterId/setassoc $clientId none"))
        // Withdrawal is an approval of the same term with version 0.
        assertTrue(cloud.log.contains("POST /mobile/client/$clientId/term-approval " +
            "{\"device-id\":\"$heaterId\",\"terms\":[{\"device-id\":\"$heaterId\",\"term-id\":\"TOS\",\"version\":0}]}"))
    }

    /** A BLE device's removal withdraws its terms (39) and sends no association change. */
    @Test
    fun removingABleDeviceWithdrawsItsTerms() {
        val bleId = "F1E2D3"
        val terms = "[{\"id\":\"TOS\",\"current\":1,\"approved\":true}]"
        cloud.fenreroTerms[bleId] = JSONArray(terms)
        // A BLE device is stored directly as type fenrero, with one air output h1.
        repo.updateDevice(Device().apply { deviceId = bleId; name = "Boat"; deviceType = "fenrero"; localStatus = "ok"
            // default_duration 30 is what the settings show as 30min.
            setJsonString("{\"h1\":{\"type\":\"air\",\"default_duration\":30}}") })
        settle { repo.findDevice(bleId) != null }
        registered()
        // The local approvals are kept in preferences under fenreroTermApprovals plus the id,
        // besides the cloud's copy.
        prefs.edit().putString("fenreroTermApprovals$bleId", terms).commit()
        val activity = launch().get()
        // With only this device stored, the pager's current page is its page.
        val page = activity.advancedViewFragment!!.currentFragment!!
        page.requireView().findViewById<View>(R.id.settings).performClick()
        val settings = Robolectric.buildActivity(Settings::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        assertEquals(bleId, settings.findViewById<TextView>(R.id.settings_device_id).text.toString())
        assertEquals("30min", settings.findViewById<ViewGroup>(R.id.output_holder).getChildAt(0).findViewById<TextView>(R.id.itemSubtitle).text.toString())

        settings.findViewById<View>(R.id.remove_device).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { repo.findDevice(bleId) == null && !cloud.fenreroTerms[bleId]!!.getJSONObject(0).getBoolean("approved") }
        assertTrue(settings.isFinishing)
        // BLE terms use fenrero-id keys and the term-approval-fenrero path, with version 0.
        assertTrue(cloud.log.any { it.endsWith("term-approval-fenrero {\"fenrero-id\":\"$bleId\",\"terms\":[{\"fenrero-id\":\"$bleId\",\"term-id\":\"TOS\",\"version\":0}]}") })
        assertFalse(cloud.log.any { it.contains("/setassoc") })
    }

    /** The QR reader, opened once the camera is allowed, stops when the screen pauses. */
    @Test
    fun aReaderAllowedLaterStopsOnPause() {
        registered()
        val controller = launch()
        val page = addPage(controller.get())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The permission is granted in the shadow app, then the callback is called directly with
        // request code 1 and result 0, which is PERMISSION_GRANTED.
        page.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        assertEquals(View.VISIBLE, page.barcodeView.visibility)
        controller.pause()
        // INVISIBLE after the pause shows that the reader stopped.
        assertEquals(View.INVISIBLE, page.barcodeView.visibility)
    }

    /** A BLE heater not read yet (no "h1"): Save on its run-time screen writes nothing and closes it. */
    @Test
    fun aBleHeatersRunTimeBeforeItsFirstReadingIsNotWritten() {
        // Empty JSON: no h1 entry has been read yet.
        repo.updateDevice(Device().apply { deviceId = "F1E2D3"; name = "Boat"; deviceType = "fenrero"; localStatus = "ok"; setJsonString("{}") })
        settle { repo.findDevice("F1E2D3") != null }
        // HeatingTime is built straight from an intent with empty outLine and outType.
        val screen = Robolectric.buildActivity(HeatingTime::class.java,
            Intent().putExtra("deviceId", "F1E2D3").putExtra("outLine", "").putExtra("outType", "")).setup().get()
        screen.findViewById<View>(R.id.saveButton).performClick()
        assertTrue(screen.isFinishing)
        // No _duration key in the BLE wrapper's values shows that Save wrote no duration.
        assertFalse(BleWrapper.getBleWrapper().values.containsKey("_duration"))
    }

    /** While the heater waits, the settings button opens nothing and leaves paging on. */
    @Test
    fun theSettingsOfAWaitingHeaterKeepPaging() {
        val state = heaterState()
        state.getJSONArray("outputs").getJSONObject(0).put("state", "ON_WAIT")
        storedHeater(state)
        val activity = startRegistered()
        val view = devicePage(activity).requireView()
        settle { texts(view).contains("21 °C") }
        view.findViewById<View>(R.id.topRight).performClick()
        // Paging stays enabled after the click.
        assertTrue(activity.advancedViewFragment!!.viewPager.isUserInputEnabled)
    }

    /** The default run time per output, kept within the output line's limits, and shown in the settings. */
    @Test
    fun heatingTimeIsClampedPerLineAndStored() {
        val state = heaterState()
        // A second output, the relay line OUT1, gives the settings a second row.
        state.getJSONArray("outputs").put(JSONObject("{\"line\":\"OUT1\",\"name\":\"Aux\",\"type\":\"relay\",\"state\":\"OFF\",\"timers\":[]}"))
        storedHeater(state)
        val activity = startRegistered()
        val settings = openSettings(activity)
        val rows = settings.findViewById<ViewGroup>(R.id.output_holder)
        // The OUTH row starts at 30min.
        assertEquals("30min", rows.getChildAt(0).findViewById<TextView>(R.id.itemSubtitle).text.toString())

        val (intent, heater) = heatingTime(settings, 0)
        val picker = heater.findViewById<TimePicker>(R.id.defaultTimePicker)
        // 3:10 is over the 2 h maximum and becomes 2:00.
        picker.hour = 3; picker.minute = 10
        assertEquals(2 to 0, picker.hour to picker.minute)
        // 0:03 is under 5 min and becomes 0:05.
        picker.hour = 0; picker.minute = 3
        assertEquals(0 to 5, picker.hour to picker.minute)
        // 45 min is 2700 seconds, stored as a string.
        picker.minute = 45
        heater.findViewById<View>(R.id.saveButton).performClick()
        assertEquals("2700", prefs.getString("default_time_${heaterId}_OUTH", ""))
        // The screen was built outside the settings, so its result is delivered by hand; the row
        // then shows 45min.
        shadowOf(settings).receiveResult(intent, 0, null)
        assertEquals("45min", rows.getChildAt(0).findViewById<TextView>(R.id.itemSubtitle).text.toString())

        // OUT1 runs from a minute to a day, and may run without end
        val (auxIntent, aux) = heatingTime(settings, 1)
        val auxPicker = aux.findViewById<TimePicker>(R.id.defaultTimePicker)
        // 23:30 lies in OUT1's range of a minute to a day, so it stays.
        auxPicker.hour = 23; auxPicker.minute = 30
        assertEquals(23 to 30, auxPicker.hour to auxPicker.minute)
        // 0:00 is under one minute and becomes 0:01.
        auxPicker.hour = 0; auxPicker.minute = 0
        assertEquals(0 to 1, auxPicker.hour to auxPicker.minute)
        aux.findViewById<CompoundButton>(R.id.nonstopCheckbox).isChecked = true
        aux.findViewById<View>(R.id.saveButton).performClick()
        // Non-stop is stored as 0, the same value the ON command uses for running without end.
        assertEquals("0", prefs.getString("default_time_${heaterId}_OUT1", ""))
        shadowOf(settings).receiveResult(auxIntent, 0, null)
        assertEquals(app.getString(R.string.continuos_operation), rows.getChildAt(1).findViewById<TextView>(R.id.itemSubtitle).text.toString())
    }

    /** Location services: on only after the approval, off after the notice; a cancel puts the switch back. */
    @Test
    fun locationServicesAreSwitchedWithTheCloud() {
        storedHeater()
        registered()
        // The cloud starts with location services OFF for this device, so the switch opens
        // unchecked.
        cloud.clients[clientId]!!.locationServices[heaterId] = "OFF"
        val activity = launch().get()
        val settings = openSettings(activity)
        val switch = settings.findViewById<CompoundButton>(R.id.location_service_switch)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.location_service_item).visibility)
        assertFalse(switch.isChecked)

        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        var approve = settings.supportFragmentManager.findFragmentByTag("ALLOW_LOCATION_USAGE") as ApproveDialogFragment
        // Allow stays disabled until the accept toggle is checked.
        assertFalse(approve.dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        // Cancelling puts the switch back and keeps OFF in the preferences.
        approve.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(switch.isChecked)
        assertEquals("OFF", prefs.getString("locationServices$heaterId", ""))

        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        approve = settings.supportFragmentManager.findFragmentByTag("ALLOW_LOCATION_USAGE") as ApproveDialogFragment
        // Checking the toggle enables Allow; the cloud then turns to ON and the preference
        // follows.
        approve.acceptToggle.isChecked = true
        approve.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { cloud.clients[clientId]!!.locationServices[heaterId] == "ON" }
        assertEquals("ON", prefs.getString("locationServices$heaterId", ""))

        // Switching off shows the DENY_LOCATION_USAGE notice, and only its OK sends OFF.
        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ((settings.supportFragmentManager.findFragmentByTag("DENY_LOCATION_USAGE") as DialogFragment).dialog as AlertDialog)
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { cloud.clients[clientId]!!.locationServices[heaterId] == "OFF" }
        assertTrue(cloud.log.contains("POST /mobile/client/$clientId/location-services {\"dev_id\":\"$heaterId\",\"state\":\"OFF\"}"))
    }

    /** Add is enabled only for a name of 1 to 19 characters, a 16-character id not yet stored and a 4-character check id. */
    @Test
    fun addIsEnabledOnlyForAValidNewId() {
        // This stored id is typed later, where it must disable Add and show the already-exists
        // snackbar.
        storedDevice("1a1b2c3d4e5f6071", "ok")
        registered()
        val controller = launch()
        val activity = controller.get()
        navigate(activity, R.id.add_thermoconnect)
        val page = addPage(activity)
        val view = page.requireView()
        val add = view.findViewById<Button>(R.id.addBtn)
        val name = view.findViewById<EditText>(R.id.nameEdit)
        val id = view.findViewById<EditText>(R.id.deviceId)
        val checkId = view.findViewById<EditText>(R.id.checkID)
        name.setText("Van"); id.setText(heaterId); checkId.setText("1234")
        assertTrue(add.isEnabled)
        // Each bad value is set, Add checked off, then the old text restored and Add checked on,
        // so every case starts from a valid form: 15 or 17 id characters, 3 or 5 check id
        // characters, an empty or a 20-character name.
        for ((field, text) in listOf(id to heaterId.dropLast(1), id to heaterId + "0", checkId to "123", checkId to "12345",
                name to "", name to "x".repeat(20))) {
            val before = field.text.toString()
            field.setText(text)
            // The failing text is used as the assertion message.
            assertFalse(text, add.isEnabled)
            field.setText(before)
            assertTrue(add.isEnabled)
        }
        // 19 characters is the longest name accepted.
        name.setText("x".repeat(19))
        assertTrue(add.isEnabled)
        id.setText("1a1b2c3d4e5f6071")
        assertFalse(add.isEnabled)
        assertTrue(page.statusBar.isShownOrQueued)
        assertEquals(app.getString(R.string.newRemotePage_IdAlreadyExists), page.statusBar.view.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // the screen turns: the page comes back with the texts, Add still off
        controller.recreate()
        val turned = addPage(controller.get()).requireView()
        assertFalse(turned.findViewById<Button>(R.id.addBtn).isEnabled)
        // the keyboard's Done adds a valid device as the button does
        turned.findViewById<EditText>(R.id.deviceId).setText(heaterId)
        // Done on the check id field adds the device like the button, with the 19-character name
        // kept across the recreation.
        turned.findViewById<EditText>(R.id.checkID).onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle { repo.findDevice(heaterId) != null }
        assertEquals("x".repeat(19), repo.findDevice(heaterId)!!.name)
    }

    /** Opens the run-time screen of the settings' output row [row]: its intent and the screen. */
    fun heatingTime(settings: Settings, row: Int): Pair<Intent, HeatingTime> {
        // The row click starts HeatingTime for a result; its intent is returned so the caller can
        // hand it to receiveResult.
        settings.findViewById<ViewGroup>(R.id.output_holder).getChildAt(row).performClick()
        val intent = shadowOf(settings).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(HeatingTime::class.java, intent).setup().get()
    }

    /**
     * Waits for the device page's first data, 21 °C, before clicking its settings button, then
     * builds Settings from the intent the main activity started for a result.
     */
    fun openSettings(activity: MainActivity): Settings {
        val page = devicePage(activity)
        settle { texts(page.requireView()).contains("21 °C") }
        page.requireView().findViewById<View>(R.id.settings).performClick()
        return Robolectric.buildActivity(Settings::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
    }

    /**
     * Registers before launching, then returns the started main activity.
     */
    fun startRegistered(): MainActivity {
        registered()
        return launch().get()
    }

    /** Past the first run, with a client the cloud knows. */
    fun registered() {
        pastFirstRun()
        registeredClient()
    }

    /**
     * Finds the add page by its tag; the cast throws if no fragment carries that tag.
     */
    fun addPage(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("new_device_fragment") as NewDeviceFragment

    /**
     * Selects the menu item as a user tap would, then idles the main looper so the fragment change
     * is done before returning.
     */
    fun navigate(activity: MainActivity, item: Int) {
        activity.onNavigationItemSelected(activity.navigationView!!.menu.findItem(item))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fills the form with the fixed name Van, clicks Add and waits only until the device is
     * stored, not for the association's answer.
     */
    fun addDevice(activity: MainActivity, id: String, checkId: String) {
        val view = addPage(activity).requireView()
        view.findViewById<EditText>(R.id.nameEdit).setText("Van")
        view.findViewById<EditText>(R.id.deviceId).setText(id)
        view.findViewById<EditText>(R.id.checkID).setText(checkId)
        view.findViewById<Button>(R.id.addBtn).performClick()
        settle { repo.findDevice(id) != null }
    }

    /** Presses the round control at its centre for [ms] (0: a tap, 600: a long press). */
    fun press(control: View, ms: Long) {
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, control.width / 2f, control.height / 2f, 0))
        // The looper runs for ms while the finger is down; after a long press the finger stays
        // down, and only a tap gets its up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        if (ms == 0L) control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, control.width / 2f, control.height / 2f, 0))
    }

    /**
     * The pager's current page, cast to the device page; throws if another kind of page is shown.
     */
    fun devicePage(activity: MainActivity) = activity.advancedViewFragment!!.currentFragment as AdvancedDeviceFragment

    /**
     * Reads the association panel's info text, used to wait for each association step.
     */
    fun infoText(activity: MainActivity) = devicePage(activity).mAssocFragment!!.rootView.findViewById<TextView>(R.id.infoText).text.toString()

    /**
     * Lets the app's answers arrive; if [done] is not met, the periodic refresh (60 s) runs once, for
     * what the app learns only from the full fetch.
     */
    fun answered(done: () -> Boolean) {
        // Two seconds first; if the condition holds by then, synced runs and the helper returns.
        if (settle(2000, done)) return synced()
        aMinuteLater()
        // After the minute, three more seconds, and the test fails if the condition is still
        // unmet.
        assertTrue(settle(3000, done))
    }
}
