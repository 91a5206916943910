/*
 * Shows and edits the settings of one device, found in the repository by the "deviceId" intent
 * extra. onCreate binds the views and wires the listeners, then buildOutputRows and refreshViews
 * fill them from the device's parsed JSON and from AppPreferences, so those fields must be set
 * before either runs. Clicks route through onClick: an output row opens HeatingTime, the id row
 * opens DeviceID, rename opens a TextInputDialog and remove opens an AlertDialog. The location
 * switch opens approve or deny dialogs tagged "ALLOW_LOCATION_USAGE" or "DENY_LOCATION_USAGE", and
 * the DialogResultListener callbacks match on those tags. A device of type "fenrero" gets a
 * different id display, removal title and a single output row.
 */
package ralvarel.webasto.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.insets.InsetsListener
import app.background.ClickHandler
import app.device.Device
import app.dialog.ApproveDialogFragment
import app.dialog.DialogResultListener
import app.dialog.TextDialog
import app.dialog.TextInputDialog
import app.dialog.TextInputDialogListener
import app.heater.util.createQrCode
import app.heater.util.formatDuration
import app.heater.util.isLocationServicesOn
import app.heater.util.isLocationSupported
import app.heater.util.outputLabel
import app.heater.util.setLocationServices
import app.preferences.AppPreferences
import app.heater.BleWrapper
import androidx.core.view.ViewCompat
import ralvarel.webasto.HeatingTime
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Device settings screen
 */
class Settings : FragmentActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    TextInputDialogListener, DialogResultListener {
    /**
     * Set once in onCreate; the lookup result is forced non-null, so the extra must name a device
     * the repository knows.
     */
    lateinit var device: Device
    /**
     * Stays null when no extras arrive; it is passed on unchanged to HeatingTime and DeviceID and
     * also drives the QR code.
     */
    private var deviceId: String? = null
    private lateinit var nameView: TextView
    private lateinit var checkIdView: TextView
    private lateinit var deviceIdView: TextView
    private lateinit var labelSW: TextView
    /**
     * Booleans are read through getBoolean in refreshViews and written through sharedPreferences
     * in onCheckedChanged under the same per-device keys.
     */
    private lateinit var store: AppPreferences
    private lateinit var switchStateChange: SwitchCompat
    private lateinit var switchBatteryVoltage: SwitchCompat

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_settings)
        val extras = intent.extras
        if (extras != null) {
            deviceId = extras.getString("deviceId")
        }

        val deviceRepository = WebastoApplication.instance.deviceRepository
        device = deviceRepository.findDevice(deviceId)!!

        store = AppPreferences.getInstance()

        nameView = findViewById(R.id.name_field)
        checkIdView = findViewById(R.id.check_id)
        deviceIdView = findViewById(R.id.settings_device_id)

        // software version
        labelSW = findViewById(R.id.sw_version_item_text)
        // Toggles
        switchStateChange = findViewById(R.id.state_change_switch)
        switchBatteryVoltage = findViewById(R.id.battery_voltage_switch)


        findViewById<View>(R.id.name_item).setOnClickListener(this)
        findViewById<View>(R.id.remove_device).setOnClickListener(this)
        findViewById<View>(R.id.device_id_item).setOnClickListener(this)
        findViewById<View>(R.id.location_service_item).setOnClickListener(this)
        // These listeners are attached before refreshViews sets the switches, so a stored state
        // that differs from the layout default makes onCheckedChanged write that same value back.
        switchStateChange.setOnCheckedChangeListener(this)
        switchBatteryVoltage.setOnCheckedChangeListener(this)

        val locationServiceSwitch = findViewById<SwitchCompat>(R.id.location_service_switch)

        // The switch gets its stored state before its listener is attached below, so setting it
        // here opens no approve or deny dialog.
        if (isLocationSupported(device.deviceId)) {
            findViewById<View>(R.id.location_service_item).visibility =
                View.VISIBLE
            locationServiceSwitch.setChecked(isLocationServicesOn(device.deviceId))
        } else {
            findViewById<View>(R.id.location_service_item).visibility =
                View.GONE
        }

        locationServiceSwitch.setOnCheckedChangeListener(this)
        locationServiceSwitch.setOnClickListener(this)

        // No image is set when the id extra is missing.
        val qrCode = findViewById<ImageView>(R.id.qrCodeImage)
        val qrDeviceId = deviceId
        if (qrDeviceId != null) {
            qrCode.setImageBitmap(createQrCode(this@Settings, qrDeviceId))
        }

        // Fenrero devices show the firmware row and a joined version string in place of the
        // standard label.
        if (device.deviceType == "fenrero") {
            findViewById<View>(R.id.fw_version_item).visibility = View.VISIBLE
            (findViewById<View>(R.id.id_title) as TextView).text = "Fenrero ID"
            // The software label becomes the elements of the BLE wrapper's pendingList joined with
            // dots.
            labelSW.text =
                BleWrapper.getBleWrapper().pendingList.joinToString(".")
        }

        // Output rows come first, then refreshViews fills the name, id, check id and toggles.
        buildOutputRows()
        refreshViews()

        // Manage UI insets throughout the screen
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.settings_menu),
            InsetsListener(24)
        )
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.scrollView2),
            InsetsListener(25)
        )
    }

    /**
     * Every returning activity, whatever the request or result code, rebuilds the rows so they
     * re-read the stored default times.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        buildOutputRows()
    }

    /**
     * Fills one inflated row from an output object and tags the row with that object, which
     * onClick reads back. getString throws when a key is absent. A missing "line" leaves the row
     * untagged and unfilled. A missing "name" leaves only the alias null.
     */
    fun bindOutputItem(vw: View, item: JSONObject) {
        val title = vw.findViewById<TextView>(R.id.itemTitle)
        val voltage = vw.findViewById<TextView>(R.id.itemSubtitle)

        var outLine: String? = null;
        var outAlias: String? = null;
        try {
            outLine = item.getString("line")
            outAlias = item.getString("name")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (outLine == null) {
            return
        }

        vw.tag = item
        vw.setOnClickListener(this)

        // An absent or empty alias falls back to the helper's label for the line, e.g. name "" on
        // line "OUT1" uses outputLabel("OUT1").
        val outLabel =
            if ((outAlias == null) || (outAlias == ""))
                outputLabel(outLine) else outAlias

        title.text = getString(R.string.default_time) + " (" + outLabel + ")"

        // For a device id "ABC" and line "OUT1" the key is "default_time_ABC_OUT1".
        val preferenceKey = "default_time_" + device.deviceId + "_" + outLine
        val value =
            store.getString(preferenceKey)

        val formattedDuration: String?

        if ((value == null) || (value == "")) {
            // Value not set yet
            formattedDuration = formatDuration("1800") // return 30 minutes
        } else if (value == "0") {
            // A stored "0" means continuous operation rather than a zero duration; any other value
            // goes to formatDuration as the same kind of string as the "1800" default.
            formattedDuration = getString(R.string.continuos_operation)
        } else {
            formattedDuration = formatDuration(value)
        }

        voltage.text = formattedDuration
    }

    /**
     * Can run again after a rename or location change, re-reading every field from the device and
     * the store.
     */
    private fun refreshViews() {
        val id = device.deviceId
        // Inserts a space after each group of four characters that is not at the end, e.g.
        // "ABCDEFGHIJ" becomes "ABCD EFGH IJ" and "ABCDEFGH" becomes "ABCD EFGH".
        deviceIdView.text = id.replace("(.{4})(?!$)".toRegex(), "$1 ")

        val deviceType = device.deviceType

        if (deviceType != null && deviceType == "fenrero") {
            findViewById<View>(R.id.check_id_item).visibility = View.GONE
            findViewById<View>(R.id.qrCodeImage).visibility = View.GONE
            // Undoes the listener set in onCreate, so the id item is not clickable for Fenrero.
            findViewById<View>(R.id.device_id_item).setOnClickListener(null)
            (findViewById<View>(R.id.remove_device_title) as TextView).setText(
                R.string.remove_fenrero
            )
            // Fenrero ids are shown unspaced, overwriting the grouped form set above.
            deviceIdView.text = id
        }

        nameView.text = device.name
        // A device JSON without "check_id" shows an empty text.
        checkIdView.text = device.parsedJson.optString("check_id", "")
        // Keys are the prefix plus the raw device id, the same ones onCheckedChanged writes.
        switchStateChange.isChecked = store.getBoolean(
            "confirmControlClicks$id"
        )
        switchBatteryVoltage.isChecked = store.getBoolean(
            "showVoltage$id"
        )
    }

    /**
     * Called from onCreate and after every activity result, so it clears the holder first to avoid
     * duplicate rows.
     */
    private fun buildOutputRows() {
        // Output Settings
        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val settingsHolder = findViewById<LinearLayout>(R.id.output_holder)
        settingsHolder.removeAllViews()
        try {
            // Base handling for most standard devices
            val rawOutJsonArr =
                JSONArray(device.parsedJson?.optString("outputs"))
            val newtArr = rawOutJsonArr.length()

            for (i in 0 until newtArr) {
                val rowView = inflater.inflate(R.layout.setting_item_row, null)
                // getJSONObject throws on a non-object element, which ends the loop and drops that
                // row and all later ones.
                val line = rawOutJsonArr.getJSONObject(i)
                // Only rows whose line is one of the four known output names are shown; other
                // outputs are skipped.
                if (outputLines.copyOf(4).asList().contains(line.optString("line"))) {
                    bindOutputItem(rowView, line)
                    settingsHolder.addView(rowView)
                    rowView.setOnClickListener(this)
                }
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        // Fenrero is a special case: it gets a single output row
        // built from its "h1" node

        val deviceType = device.deviceType

        if ((deviceType != null) && (deviceType == "fenrero")) {
            val rowView = inflater.inflate(R.layout.setting_item_row, null)
            val voltage = rowView.findViewById<TextView>(R.id.itemSubtitle)

            // default_duration is in minutes and is turned into seconds, e.g. 30 becomes "1800"; a
            // missing h1 node or key gives -1, shown as " - ".
            val h1Node: JSONObject? = device.parsedJson.optJSONObject("h1")
            val defaultDuration = if (h1Node != null) h1Node.optInt(
                "default_duration", -1
            )
            else
                -1


            if (defaultDuration == -1)
                voltage.text = " - "
            else
                voltage.text = formatDuration("" + (defaultDuration) * 60)


            settingsHolder.addView(rowView)
            // This row gets no title and no tag, which is why onClick must branch on device type
            // rather than on the tag.
            rowView.setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both the standard rows and the Fenrero row use this id, so the branch is chosen by
            // device type, not by the view.
            R.id.setting_item_row -> {
                val startIntent =
                    Intent(this@Settings, HeatingTime::class.java)
                startIntent.putExtra("deviceId", deviceId)

                try {
                    val isFenrero = ("fenrero" == device.deviceType)
                    if (isFenrero) {
                        // The Fenrero row carries no tag, so empty output values are sent instead.
                        startIntent.putExtra("outLine", "")
                        startIntent.putExtra("outType", "")
                    } else {
                        // Standard rows always carry a tag here, because buildOutputRows only adds
                        // a row whose line matched, so bindOutputItem got past its line check.
                        val tagObj = v.tag as JSONObject

                        startIntent.putExtra("outLine", tagObj.getString("line"))
                        // A missing "type" throws, and the catch below means HeatingTime is not
                        // started.
                        startIntent.putExtra("outType", tagObj.getString("type"))
                        startIntent.putExtra(
                            "waterContinuousHeating",
                            tagObj.optBoolean(
                                "water_heater_continuous_heating", false
                            )
                        )
                    }
                    startIntent.flags =
                        (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivityForResult(startIntent, 0)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }
            }

            // The edited name comes back through onDialogPositiveClick, which saves it and
            // refreshes the views.
            R.id.name_item -> {
                val field = getString(R.string.name)
                val text = device.name
                val dialog =
                    TextInputDialog()
                dialog.title = field
                dialog.currentText = text
                dialog.show(supportFragmentManager, "DEVICE_RENAME")
            }

            R.id.remove_device -> {
                val builder = AlertDialog.Builder(this)

                val deviceType = device.deviceType

                if ((deviceType != null) && (deviceType == "fenrero"))
                    builder.setTitle(R.string.remove_fenrero)
                else
                    builder.setTitle(R.string.remove_tc_confirmation)

                builder.setCancelable(true)
                // The removal itself runs in ClickHandler; the negative button only closes the
                // dialog.
                builder.setPositiveButton(R.string.remove, ClickHandler(2, this@Settings))
                builder.setNegativeButton(R.string.cancel, null)
                builder.create().show()
            }

            // Never reached for Fenrero devices, because refreshViews clears this item's listener.
            R.id.device_id_item -> {
                val startIntent = Intent(this@Settings, DeviceID::class.java)
                startIntent.putExtra("deviceId", deviceId)
                startIntent.putExtra("checkId", device.parsedJson.optString("check_id", ""))
                startIntent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivityForResult(startIntent, 0)
            }
        }
    }

    // ApproveDialogFragment and TextDialog report through DialogResultListener.
    override fun onCancel(dialog: DialogFragment) = onDialogCancelled(dialog)
    /**
     * onDialogCancelled and onDialogNegativeClick have identical bodies, so cancelling and
     * pressing the negative button undo the switch the same way.
     */
    override fun onPositive(dialog: DialogFragment) = onDialogPositiveClick(dialog)
    override fun onNegative(dialog: DialogFragment) = onDialogNegativeClick(dialog)

    /**
     * Puts the location switch back where it was before the user flipped it. The listener is
     * detached first so setChecked does not open another dialog. A tag other than the two known
     * ones falls through, and the listener is reattached.
     */
    override fun onDialogCancelled(dialog: DialogFragment) {
        if ((dialog is ApproveDialogFragment) || (dialog is TextDialog)) {
            val locationServiceSwitch =
                findViewById<SwitchCompat>(R.id.location_service_switch)

            locationServiceSwitch.setOnCheckedChangeListener(null)

            when (dialog.tag) {
                "ALLOW_LOCATION_USAGE" -> {
                    locationServiceSwitch.setChecked(false)
                }

                "DENY_LOCATION_USAGE" -> {
                    locationServiceSwitch.setChecked(true)
                }

                null -> {
                    return
                }
            }

            locationServiceSwitch.setOnCheckedChangeListener(this)
        }
    }

    /**
     * Location dialogs commit the choice the switch already shows; rename dialogs store the new
     * name. Either way refreshViews runs afterwards.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        if ((dialog is ApproveDialogFragment) || (dialog is TextDialog)) {
            val tag = dialog.tag
                ?: return

            // Any tag other than the allow tag turns location services off, e.g.
            // "DENY_LOCATION_USAGE" gives false.
            val allowLocationServices = tag == "ALLOW_LOCATION_USAGE"
            setLocationServices(device.deviceId, allowLocationServices)
        } else if (dialog is TextInputDialog) {
            device.name = dialog.currentText
            // The device object is changed in place before the repository update, so refreshViews
            // shows the new name at once.
            WebastoApplication.instance.deviceRepository.updateDevice(device)
        }

        refreshViews()
    }

    /**
     * Runs when the user declines either location dialog, restoring the switch as in
     * onDialogCancelled.
     */
    override fun onDialogNegativeClick(dialog: DialogFragment) {
        if ((dialog is ApproveDialogFragment) || (dialog is TextDialog)) {
            val locationServiceSwitch =
                findViewById<SwitchCompat>(R.id.location_service_switch)

            // Disable event caused by button state change
            locationServiceSwitch.setOnCheckedChangeListener(null)

            when (dialog.tag) {
                "ALLOW_LOCATION_USAGE" -> {
                    locationServiceSwitch.setChecked(false)
                }

                "DENY_LOCATION_USAGE" -> {
                    locationServiceSwitch.setChecked(true)
                }

                null -> {
                    return
                }
            }

            locationServiceSwitch.setOnCheckedChangeListener(this)
        }
    }

    /**
     * The two toggles are saved per device with commit, which writes synchronously. The location
     * switch saves nothing here; it only opens a dialog, and the stored setting changes only on a
     * positive answer.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val id = device.deviceId

        when (buttonView.id) {
            R.id.state_change_switch -> {
                val key = "confirmControlClicks$id"
                val editor = store.sharedPreferences.edit()
                editor.putBoolean(key, isChecked)
                editor.commit()
            }

            R.id.battery_voltage_switch -> {
                val key = "showVoltage$id"
                val editor = store.sharedPreferences.edit()
                editor.putBoolean(key, isChecked)
                editor.commit()
            }

            R.id.location_service_switch -> {
                if (isChecked) {
                    val msg = getString(R.string.location_services_enable_info)
                    // The token in the message is replaced by an anchor built from two string
                    // resources, closed with the appended tag; a message without the token is
                    // shown unchanged.
                    var pp = "%privacy_policy_link"

                    val privacyPolicyLink =
                        "<a href=\"" + resources.getString(
                            R.string.privacy_link_common
                        ) + "\">" + resources.getString(R.string.pp_link_translated)
                    pp = msg.replace(
                        pp, "$privacyPolicyLink</a>"
                    )

                    // The fragment tag passed to show is what the result callbacks match on to
                    // tell enabling from disabling.
                    ApproveDialogFragment(
                        getString(R.string.location_services_enable),
                        pp, getText(R.string.pp_approval).toString()
                    ).show(supportFragmentManager, "ALLOW_LOCATION_USAGE")
                } else {
                    val fragment = TextDialog(
                        getString(R.string.location_services_disable),
                        getString(R.string.location_services_disable_info)
                    )

                    fragment.show(supportFragmentManager, "DENY_LOCATION_USAGE")
                }
            }
        }
    }

    companion object {
        /**
         * These are the output lines that get a default-time row, in this order of lookup.
         */
        private val outputLines = arrayOf<String>("OUTH", "OUTV", "OUT1", "OUT2")
    }
}
