/*
 * Drives one heater page. onCreateView inflates the layout, registers this fragment as click,
 * touch and switch listener, and calls refreshUi. refreshUi fills the tiles, the next timer, the
 * terms overlay and the blockers from the device's "h1" JSON and the BleWrapper connection state.
 * Tapping the top-right tile copies mode, level and setpoint into fields; the mode buttons and
 * bottom tiles change those fields, and the save button writes them back through BleWrapper. A
 * short tap inside the round control button queues an on/off command pair, sometimes after a
 * confirmation dialog. rootView, the colors and animationDrawable are set only in onCreateView, so
 * every other method needs it to have run first.
 */
package app.fenrero

import app.background.AlertClickListener
import app.background.ForwardingObserver
import app.device.Device
import app.devices.ResultHandler
import app.heater.BleWrapper
import app.heater.ConnectionState
import app.heater.PendingCommand
import app.heater.util.isNetworkConnected
import app.preferences.AppPreferences
import app.timers.DayUtil
import viewmodel.DeviceViewModel
import ralvarel.webasto.AdvancedViewFragment
import ralvarel.webasto.MessagesView
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import ralvarel.webasto.activities.FenreroTimers
import ralvarel.webasto.activities.Settings

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// the view model's device under the name this page uses
private val DeviceViewModel.device: MutableLiveData<Device> get() = deviceLiveData

class FenreroFragment : Fragment(), Observer, View.OnClickListener, View.OnTouchListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Inflated layout, assigned only in onCreateView. Every findViewById in this class goes
     * through it, so calling any UI method before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    /**
     * Tint for whichever of the two mode buttons (heating or ventilation) is currently selected;
     * cleared with a null tint on the other one.
     */
    private lateinit var activeColor: ColorStateList
    /**
     * Default text color of the eco, normal and boost labels; updateControls resets all three to
     * it before highlighting the active one.
     */
    private lateinit var primaryColor: ColorStateList
    /**
     * Highlight color of the heating sub-mode label that matches the edited mode.
     */
    private lateinit var secondaryColor: ColorStateList
    /**
     * Set in onCreateView to the view model's device LiveData and returned by getFenreroLiveData.
     * ViewModelProvider with the same owner hands back the same view model, so it stays the same
     * LiveData that initViewModel observes.
     */
    private lateinit var fenrero: MutableLiveData<Device>
    private lateinit var devModel: DeviceViewModel
    /**
     * True after updateControls has shown the editing controls, false after hideControls. While
     * true, the bottom tiles adjust values instead of opening timers, onTouch ignores the control
     * button, and refreshUi redraws the controls.
     */
    private var controlsVisible = false
    /**
     * Bluetooth icon animation. refreshUi starts it on every pass and stops it only at the end of
     * the READY branch, so it keeps running while the connection is not ready.
     */
    private lateinit var animationDrawable: AnimationDrawable
    /**
     * The three acceptance flags are mirrored from their switches; the accept button is enabled
     * only while all three are true.
     */
    private var tosAccepted = false
    private var ppAccepted = false
    private var carSaleAccepted = false
    /**
     * Set to true only in the READY branch of refreshUi and set back to false by showPlaceholders.
     * It gates sendControlCommand and the device-dependent half of onClick.
     */
    private var deviceReady = false
    /**
     * Key of the heater object inside the device's parsed JSON. Every read of heater data uses
     * this key.
     */
    private val heaterKey = "h1"
    /**
     * Taken from the fragment arguments and passed to DeviceViewModel.load; stays -1 when there
     * are no arguments.
     */
    private var sectionNumber = -1
    private val sectionKey = "section_number"
    /**
     * Edited setpoint in °C. adjustValue keeps it within 5..35; -1 means unknown and shows as "-
     * °C".
     */
    private var setpoint = -1
    /**
     * Edited ventilation level. adjustValue keeps it within 1..4; -1 means unknown.
     */
    private var level = -1
    /**
     * Edited mode. It is one of "heating", "eco", "boost" or "ventilation" when set from the
     * buttons; it may be empty when the heater JSON lacks a mode.
     */
    private var mode = ""
    /**
     * Time in milliseconds of the last ACTION_DOWN on the control button. An ACTION_UP counts as a
     * tap only when it comes within 200 ms of this time.
     */
    private var lastTouchTime = -1L

    /**
     * Besides refreshing, it starts a Bluetooth connection to the device's address when a device
     * is loaded and the wrapper is DISCONNECTED; any other connection state is left alone.
     */
    override fun onResume() {
        super.onResume()
        initViewModel()
        refreshUi()
        val fenrero = devModel.device.value
        if (fenrero != null) {
            if (BleWrapper.getBleWrapper().state == ConnectionState.DISCONNECTED) {
                BleWrapper.getBleWrapper().connect(fenrero.bluetoothAddress)
            }
        }
    }

    /**
     * Rebinds the view model observer and redraws on every start; onResume repeats this, which
     * initViewModel allows by dropping earlier observers.
     */
    override fun onStart() {
        super.onStart()
        initViewModel()
        refreshUi()
    }

    /**
     * Required by java.util.Observer; the body is empty, so notifications from any Observable are
     * ignored.
     */
    override fun update(observable: Observable?, data: Any?) {
    }

    /**
     * Steps the edited value by sign (+1 or -1). In ventilation mode the level changes; in any
     * other mode the setpoint changes. A step that would leave the range returns before the
     * redraw. For example, setpoint 35 with sign +1 gives 36, which is above 35, so nothing
     * changes. Nothing happens at all unless the heater JSON has both "type" and "mode". The
     * branch follows the field mode, not the JSON's mode.
     */
    fun adjustValue(heater: JSONObject, sign: Int) {
        if (heater.has("type") && heater.has("mode")) {
            heater.optString("type", "")

            if (mode == "ventilation") {
                val newLevel = level + sign
                if (newLevel < 1 || newLevel > 4) return
                level = newLevel
            } else {
                val newSetpoint = setpoint + sign
                if (newSetpoint < 5 || newSetpoint > 35) return
                setpoint = newSetpoint
            }

            updateControls()
        }
    }

    /**
     * Shows the page as not connected. The editing controls are hidden, the four tiles and the
     * control button are dimmed to half opacity, and the temperature and voltage texts are reset
     * to dashes. Clearing deviceReady here blocks commands until the next READY refresh.
     */
    fun showPlaceholders() {
        hideControls()
        deviceReady = false
        rootView!!.findViewById<View>(R.id.topRight).alpha = 0.5f
        rootView!!.findViewById<View>(R.id.topLeft).alpha = 0.5f
        rootView!!.findViewById<View>(R.id.bottomLeft).alpha = 0.5f
        rootView!!.findViewById<View>(R.id.bottomRight).alpha = 0.5f
        rootView!!.findViewById<View>(R.id.control_button_single).alpha = 0.5f
        (rootView!!.findViewById<View>(R.id.state_text_single_2) as TextView).setText("- °C")
        (rootView!!.findViewById<View>(R.id.temp_text) as TextView).text = "- °C"
        (rootView!!.findViewById<View>(R.id.volt_text) as TextView).text = "- V"
    }

    fun getFenreroLiveData(): LiveData<Device> {
        return fenrero
    }

    /**
     * Builds the running-time text from the on-time in minutes. State "0" gives an empty string.
     * At 60 minutes or more the hours template is used with h:mm; for example, 135 gives "2:15"
     * and 65 gives "1:05". From 2 to 59 minutes the minutes template is used with the plain
     * number. At 0 or 1 minute no template is chosen, so the result is empty.
     */
    fun formatOnTime(state: String, onTime: Long): String {
        var ret = ""
        var timeString = ""
        if (state == "0")
            return ret
        if (onTime >= 60) {
            ret = ret + resources.getString(R.string.onTimeHours)
            // The Long is narrowed to Int before dividing; the division is integer, so the minutes
            // left over are dropped from the hour part.
            val mins = onTime.toInt()
            timeString = (mins / 60).toString() + ":"
            // Recovers the hour count by stripping the trailing colon and subtracts it times 60.
            // For 135 that is 135 - 2 * 60 = 15 minutes.
            var min = (mins - (timeString.substring(0, timeString.length - 1)).toInt() * 60)
            // Pads single-digit minutes so that 65 shows as 1:05 and not 1:5.
            if (min < 10)
                timeString = timeString + "0"
            timeString = timeString + min
        }
        else if (onTime > 1) {
            ret = ret + resources.getString(R.string.onTimeMins)
            timeString = onTime.toString()
        }
        // The chosen template holds a %time placeholder that receives the formatted value; an
        // unchosen (empty) template stays empty.
        ret = ret.replace("%time", timeString)
        return ret
    }

    fun getRootView(): View {
        return this.rootView
    }

    /**
     * Does nothing without fragment arguments. Otherwise it reads the section number, loads that
     * section into the view model, and attaches a ForwardingObserver wrapping a ResultHandler to
     * the device LiveData, with this fragment as the lifecycle owner.
     */
    fun initViewModel() {
        val args = arguments
        if (args != null) {
            sectionNumber = args!!.getInt(sectionKey)
            devModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
            val s = devModel
            s.load(sectionNumber)

            // Called on every start and resume: the observer of the previous call is dropped first
            s.deviceLiveData.removeObservers(this)
            s.deviceLiveData.observe(this, ForwardingObserver(ResultHandler(4, this), 1))
        }
    }

    /**
     * Closes the editing panel. It lets the parent pager swipe again, hides the two mode buttons,
     * plus, minus, the control and save buttons, and clears controlsVisible so the bottom tiles
     * return to their timer and idle roles. The parent, when present, must be an
     * AdvancedViewFragment because of the cast.
     */
    fun hideControls() {
        val parentFragment = parentFragment
        if (parentFragment != null) {
            (parentFragment as AdvancedViewFragment).setPagingEnabled(true)
        }
        val ventilationModeButton = rootView!!.findViewById<View>(R.id.ventilationMode)
        val heatingModeButton = rootView!!.findViewById<View>(R.id.heatingMode)
        val controlButton = rootView!!.findViewById<View>(R.id.controlButtonAir)
        val saveButton = rootView!!.findViewById<View>(R.id.saveButton)
        val airPlus = rootView!!.findViewById<View>(R.id.airPlus)
        val airMinus = rootView!!.findViewById<View>(R.id.airMinus)

        ventilationModeButton.visibility = View.GONE
        heatingModeButton.visibility = View.GONE
        airPlus.visibility = View.GONE
        airMinus.visibility = View.GONE
        controlButton.visibility = View.GONE
        saveButton.visibility = View.GONE
        controlsVisible = false
    }

    /**
     * Returns true only when the editing panel was open (the heating mode button visible) and has
     * now been closed. A fragment not attached to its activity returns false without touching
     * views. Paging is re-enabled in either case.
     */
    fun hideHeatingControls(): Boolean {
        if (!isAdded) return false
        val parentFragment = parentFragment
        if (parentFragment != null) {
            (parentFragment as AdvancedViewFragment).setPagingEnabled(true)
        }
        if (rootView!!.findViewById<View>(R.id.heatingMode).visibility == View.VISIBLE) {
            hideControls()
            return true
        }
        return false
    }

    /**
     * Stores the new mode before looking up the heater, so the field changes even when there is no
     * heater JSON; in that case it returns without redrawing. Eco, boost and heating all select
     * the heating button. Otherwise both mode buttons lose their tint, the selected one gets
     * activeColor, and updateControls redraws.
     */
    fun setMode(newMode: String) {
        var toActivate = -1
        when (newMode) {
            "heating" -> toActivate = R.id.heatingMode
            "eco" -> toActivate = R.id.heatingMode
            "boost" ->toActivate = R.id.heatingMode
            "ventilation" -> toActivate = R.id.ventilationMode
        }
        mode = newMode
        val heater = devModel.device.value?.parsedJson?.optJSONObject(heaterKey) ?: return

        heater.optString("type", "")

        rootView!!.findViewById<View>(R.id.heatingMode).backgroundTintList = null
        rootView!!.findViewById<View>(R.id.ventilationMode).backgroundTintList = null
        val active = rootView!!.findViewById<View>(toActivate)
        active.backgroundTintList = activeColor

        updateControls()
    }

    /**
     * Shows and fills the editing panel from the fields mode, level and setpoint, and sets
     * controlsVisible. It returns before changing anything when the heater JSON is missing. The
     * device type decides the layout: "water" hides the sub-mode labels and the temperature icon
     * and shows the mode label instead of a value; air in ventilation shows the level instead of
     * the setpoint.
     */
    fun updateControls() {

        val ventilationModeButton = rootView!!.findViewById<View>(R.id.ventilationMode)
        val heatingModeButton = rootView!!.findViewById<View>(R.id.heatingMode)
        val controlButton = rootView!!.findViewById<View>(R.id.controlButtonAir)
        val saveButton = rootView!!.findViewById<View>(R.id.saveButton)
        val airPlus = rootView!!.findViewById<View>(R.id.airPlus)
        val airMinus = rootView!!.findViewById<View>(R.id.airMinus)
        val airValueText = rootView!!.findViewById<TextView>(R.id.airValueText)
        val airLevel = rootView!!.findViewById<View>(R.id.airValueDesc)
        val tempIcon = rootView!!.findViewById<View>(R.id.airTempValueIcon)

        val heatEco = rootView!!.findViewById<TextView>(R.id.heatingModeEco)
        val heatNormal = rootView!!.findViewById<TextView>(R.id.heatingModeNormal)
        val heatBoost = rootView!!.findViewById<TextView>(R.id.heatingModeBoost)

        val heater = getFenreroLiveData().value?.parsedJson?.optJSONObject(heaterKey) ?: return
        val devType = heater.optString("type")
        ventilationModeButton.visibility = View.VISIBLE
        heatingModeButton.visibility = View.VISIBLE
        controlButton.visibility = View.VISIBLE
        controlButton.visibility = View.VISIBLE
        saveButton.visibility = View.VISIBLE
        if (devType == "air") {
        }
        airPlus.visibility = View.VISIBLE
        airMinus.visibility = View.VISIBLE

        // Example: setpoint 21 shows "21 °C"; the unknown value -1 shows "- °C". The water and
        // ventilation branches below may replace this text.
        airValueText.text = String.format("%s °C", if (setpoint < 0) "-" else "" + setpoint)

        heatEco.setTextColor(primaryColor)
        heatNormal.setTextColor(primaryColor)
        heatBoost.setTextColor(primaryColor)
        tempIcon.visibility = View.VISIBLE

        if (devType == "water") {
            airValueText.visibility = View.VISIBLE
            airValueText.setText(R.string.mode)
            heatEco.visibility = View.GONE
            heatNormal.visibility = View.GONE
            heatBoost.visibility = View.GONE
            rootView!!.findViewById<TextView>(R.id.airPlusText).setText("")
            rootView!!.findViewById<TextView>(R.id.airMinusText).setText("")
            tempIcon.visibility = View.GONE
        }

        // Both tints are cleared first so that only the button matching the current mode stays
        // highlighted; an unmatched mode leaves both plain.
        ventilationModeButton.backgroundTintList = null
        heatingModeButton.backgroundTintList = null

        when (mode) {
            "ventilation" -> {
                ventilationModeButton.backgroundTintList = activeColor
                if (devType == "air") {
                    airLevel.visibility = View.VISIBLE
                    tempIcon.visibility = View.GONE
                    // Level is shown bare (for example "3"); -1 shows as "-1" when no level was
                    // known.
                    airValueText.text = String.format("%s", level)
                }
            }
            "heating" -> {
                airLevel.visibility = View.GONE
                // Among heating, eco and boost, only the label of the active sub-mode gets
                // secondaryColor; the others keep primaryColor, set above.
                heatNormal.setTextColor(secondaryColor)
                heatingModeButton.backgroundTintList = activeColor

            }
            "eco" -> {
                airLevel.visibility = View.GONE
                heatEco.setTextColor(secondaryColor)
                heatingModeButton.backgroundTintList = activeColor
            }
            "boost" -> {
                airLevel.visibility = View.GONE
                heatBoost.setTextColor(secondaryColor)
                heatingModeButton.backgroundTintList = activeColor
            }
        }
        controlsVisible = true
    }

    /**
     * Toggles the heater over Bluetooth. state is the heater JSON's "state" value. It does nothing
     * until refreshUi has seen READY or when no device is loaded. It queues an interlock frame and
     * a control frame carrying the on/off byte, marks the air or water state as 5 (shown as
     * pending by refreshUi), notifies the wrapper's callback, and starts processing the queue.
     */
    fun sendControlCommand(state: Int) {
        if (!deviceReady) return
        val fenrero = devModel.device.value ?: return
        val preferences = AppPreferences.getInstance()
        val pref = "confirmControlClicks" + fenrero.deviceId
        preferences.getBoolean(pref)
        var turnOn = state == 0 || state == 6

        val device = BleWrapper.getBleWrapper()
        // Off (0) or malfunction (6) switches the heater on, any other state switches it off
        val value: Byte = if (turnOn) 1 else 0
        // A water heater (first byte of h1_available 1) is switched by 0x82 with its own interlock.
        val water = (device.values["h1_available"] as ByteArray)[0].toInt() == 1
        // The interlock id comes from BleWrapper.idByKey; a missing key throws here because of the
        // non-null assertion.
        val airInterlock: Byte = BleWrapper.idByKey[if (water) "water_interlock" else "air_interlock"]!!
        // The interlock frame ends with the interlock id; the control frame below ends with the
        // control id, 1 and the on/off value.
        val cmd1:ByteArray = byteArrayOf(0, 0, 0, 0, 0x55, 0, 1, airInterlock)
        // Both frames are inserted at index 0, so the one added later, the control frame, ends up
        // ahead of the interlock frame.
        device.requestQueue.add(0, PendingCommand(airInterlock, cmd1))

        val airControl: Byte = (if (water) 0x82 else 0x81).toByte()
        val cmd2:ByteArray = byteArrayOf(0, 0, 0, 0, 0x50, 0, 3, airControl, 1, value)
        cmd2.contentToString()
        device.requestQueue.add(0, PendingCommand(airControl, cmd2))

        // Writing 5 into both the state and the real-state entries makes the next refresh show the
        // pending icon before the heater reports back.
        val map = device.values
        if (water) {
            map.put("water_state", byteArrayOf(5))
            map.put("water_state_real", byteArrayOf(5))
        }
        else {
            map.put("air_state", byteArrayOf(5))
            map.put("air_state_real", byteArrayOf(5))
        }
        device.callback?.onScanResult(device.device)
        device.processQueue()
    }

    /**
     * Redraws everything from the device JSON and the connection state, in this order: messages
     * icon, terms overlay, offline and subscription blockers, scroll arrows, then the tiles chosen
     * by connection state. It returns at once when the device or its parsed JSON is missing.
     * Heater tiles are drawn only when the "h1" object exists.
     */
    fun refreshUi() {
        val json = getFenreroLiveData().value?.parsedJson
        val data = getFenreroLiveData().value?.parsedJson?.optJSONObject(heaterKey)
        if (json == null) return

        val inter = data?.optInt("interlock", 0)
        val stateR = data?.optInt("state_real", 0)
        // Icon choice: no heater shows the plain icon. Real state 6 or a non-zero interlock shows
        // the alert icon. Otherwise the alert icon shows when the stored expiration date falls
        // within the next 14 days or has passed. For example, an expiration 9 days ahead is
        // earlier than now plus 14 days, so the alert shows.
        val iconId = if (data == null)
                        R.drawable.mobileapp2_btn_messages
                     else if ((stateR == 6) || (inter != 0))
                        R.drawable.mobileapp2_btn_messages_2
                     else {
                        val fenreroId = devModel.device.value?.deviceId
                        val certLiveDate: Date?
                        val pref = "fenreroExpiration" + fenreroId
                        var certif = AppPreferences.getInstance().getString(pref)
                        if (certif == "")
                            R.drawable.mobileapp2_btn_messages
                        else {
                            try {
                                certLiveDate = SimpleDateFormat("yyyy-MM-dd").parse(certif)
                                // Now plus 14 days, in milliseconds (1000 * 3600 * 24 * 14 =
                                // 1,209,600,000).
                                val certExp = Calendar.getInstance().getTime().getTime() + 1000L * 3600 * 24 * 14
                                if (certLiveDate == null) R.drawable.mobileapp2_btn_messages
                                else if (certLiveDate.compareTo(Date(certExp)) < 0) R.drawable.mobileapp2_btn_messages_2
                                else R.drawable.mobileapp2_btn_messages

                            } catch (e: Exception) {
                                e.toString()
                                R.drawable.mobileapp2_btn_messages
                            }
                        }
                    }
        rootView!!.findViewById<ImageView>(R.id.messages_img).setImageResource(iconId)

        // The stored approvals text is parsed as a JSON array. An empty or missing value counts as
        // an empty array, and text that is not valid JSON gives null, which leaves the overlay as
        // it was.
        val termJsonArr: JSONArray? = try {
            val fenreroId = devModel.device.value?.deviceId
            var pref = "fenreroTermApprovals$fenreroId"
            val savedValue = AppPreferences.getInstance().getString(pref)
            if (savedValue != null && savedValue != "") JSONArray(savedValue) else JSONArray()
        } catch (e: JSONException) {
            e.toString()
            null
        }
        if (termJsonArr != null) {
            val overlay = rootView!!.findViewById<View>(R.id.termBlocker)
            val tosSwitch = overlay.findViewById<View>(R.id.tosSwitch) as SwitchCompat
            val ppSwitch = overlay.findViewById<View>(R.id.ppSwitch) as SwitchCompat
            val carSaleSwitch = overlay.findViewById<View>(R.id.car_sale_switch) as SwitchCompat

            // The overlay stays visible while any term lacks "approved": true. When every term is
            // approved, including the case of an empty list, it is hidden and the three switches
            // are unchecked.
            var nothingToShow = true
            val len = termJsonArr.length()
            var i = 0
            while (i < len) {
                val currTerm = termJsonArr.getJSONObject(i)
                if (!currTerm.optBoolean("approved", false)) {
                    nothingToShow = false
                    break
                }
                ++i
            }
            if (nothingToShow) {
                overlay.visibility = View.GONE
                tosSwitch.isChecked = false
                ppSwitch.isChecked = false
                carSaleSwitch.isChecked = false
            } else {
                overlay.visibility = View.VISIBLE
            }
        }

        val loaderShadow = rootView!!.findViewById<View>(R.id.loadingShadow)
        val blockedTextView = rootView!!.findViewById<TextView>(R.id.blockedText)

        // The device value is non-null here because json was read from it above.
        val fenreroId = devModel.device.value!!.deviceId
        val pref = "fenreroExpiration" + fenreroId
        var certLive = AppPreferences.getInstance().getString(pref)

        // When there is no network and no expiration date has ever been stored, the page is
        // covered with the first-usage message and no progress bar.
        if (!isNetworkConnected(requireContext()) && certLive == "") {
            loaderShadow.visibility = View.VISIBLE
            rootView!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
            blockedTextView.visibility = View.VISIBLE
            blockedTextView.text = getString(R.string.fenrero_first_usage)
        }
        else {
            loaderShadow.visibility = View.GONE
            // The subscription blocker appears when the stored expiration date is before the
            // current time and is hidden otherwise. With no stored date, or a date that fails to
            // parse, it keeps its previous visibility.
            val blockedView = rootView!!.findViewById<View>(R.id.subscription_blocker)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            try {
                if (certLive != "") {
                    val time = simpleDateFormat.parse(certLive)
                    if (time != null) {
                        if (time.compareTo(Calendar.getInstance().getTime()) < 0)
                            blockedView.visibility = View.VISIBLE
                        else
                            blockedView.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.toString()
            }
        }

        animationDrawable.start()

        // Both scroll arrows are hidden unless the JSON has both "h1" and "h2".
        val has_h1 = json.has("h1")
        val has_h2 = json.has("h2")
        if (!has_h1 || !has_h2){
            rootView!!.findViewById<View>(R.id.heater_scroll_up).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.heater_scroll_down).visibility = View.GONE
        }

        if (data != null) {
            if (controlsVisible)
                updateControls()
            (rootView!!.findViewById<View>(R.id.device_name) as TextView).text = getFenreroLiveData().value?.name
            (rootView!!.findViewById<View>(R.id.device_name_tos) as TextView).text = getFenreroLiveData().value?.name

            // INITIALIZING shows placeholders and keeps the icon animating. READY fills the tiles.
            // Every other state also shows placeholders, which clears deviceReady.
            when (BleWrapper.getBleWrapper().state.name) {
            "INITIALIZING" -> {
                    showPlaceholders()
                    animationDrawable.start()
                }
             "READY" ->{
                 deviceReady = true
                 rootView!!.findViewById<View>(R.id.topRight).alpha = 1f
                 rootView!!.findViewById<View>(R.id.topLeft).alpha = 1f
                 rootView!!.findViewById<View>(R.id.bottomLeft).alpha = 1f
                 rootView!!.findViewById<View>(R.id.bottomRight).alpha = 1f
                 rootView!!.findViewById<View>(R.id.control_button_single).alpha = 1f

                 val devType = data.optString("type", "air")
                 val real_voltage_icon: ImageView = rootView!!.findViewById<ImageView>(R.id.volt_icon)
                 val voltage_text: TextView = rootView!!.findViewById<TextView>(R.id.volt_text)
                 val showVoltageKey = "showVoltage" + getFenreroLiveData().value?.deviceId
                 // Voltage is shown only when the device's showVoltage preference is true; a
                 // missing value shows as "-1 V".
                 if (AppPreferences.getInstance().getBoolean(showVoltageKey)) {
                     real_voltage_icon.setVisibility(View.VISIBLE)
                     voltage_text.setVisibility(View.VISIBLE)
                     val voltage = data.optString("voltage", "-1") + " V"
                     voltage_text.text = voltage
                 } else {
                     real_voltage_icon.setVisibility(View.GONE)
                     voltage_text.setVisibility(View.GONE)
                 }

                 val temperature:String =  data.optString("temperature", "-1")
                 (rootView!!.findViewById<View>(R.id.temp_text) as TextView).text = temperature + " °C"

                 val stateIcon = rootView!!.findViewById<ImageView>(R.id.state_icon_single)
                 val streeView = rootView!!.findViewById<TextView>(R.id.state_value)
                 val stateTypeIcon = rootView!!.findViewById<ImageView>(R.id.state_type_icon_single)
                 val stateSubText = rootView!!.findViewById<TextView>(R.id.state_text_single_2)
                 val setpointIcon = rootView!!.findViewById<View>(R.id.state_setpoint_icon)
                 var icon = 0
                 // Mode decides the title, type icon, subtitle and running time, and picks the
                 // "on" icon used for states 1 to 4. A missing mode falls to the else branch,
                 // which treats it as heating.
                 when (data.optString("mode", "heating")) {
                     "eco" -> {
                         val setpoint = data.optString("setpoint", "-")
                         stateTypeIcon.setImageResource(R.drawable.car_heat)
                         (rootView!!.findViewById<TextView>(R.id.state_text_single)).text = getString(R.string.heating)
                         stateSubText.text = "" + setpoint + " °C " + getString(R.string.eco)
                         stateSubText.visibility = View.VISIBLE
                         setpointIcon.visibility = View.VISIBLE
                         val stateReal = data.optString("state_real")
                         val maxDur = data.optLong("max_duration", 0)
                         streeView.text = formatOnTime(stateReal, maxDur)
                         icon = R.drawable.state_heat_on
                     }
                     "boost" -> {
                         val setpoint = data.optString("setpoint", "-")
                         stateTypeIcon.setImageResource(R.drawable.car_heat)
                         (rootView!!.findViewById<TextView>(R.id.state_text_single)).text = getString(R.string.heating)
                         stateSubText.text = "" + setpoint + " °C " + getString(R.string.boost)
                         stateSubText.visibility = View.VISIBLE
                         setpointIcon.visibility = View.VISIBLE
                         val stateReal = data.optString("state_real")
                         val maxDur = data.optLong("max_duration", 0)
                         streeView.text = formatOnTime(stateReal, maxDur)
                         icon = R.drawable.state_heat_on
                     }
                     "ventilation" -> {
                         (rootView!!.findViewById<TextView>(R.id.state_text_single)).text = getString(R.string.newRemoteListItemPage_DefaultOutNameVent)
                         stateTypeIcon.setImageResource(R.drawable.car_vent)
                         if (devType == "air") {
                             val level = data.optString("level", "-")
                             stateSubText.text = getString(R.string.ventilation_level) + " " + level
                         } else
                             stateSubText.text = ""
                         val stateReal = data.optString("state_real")
                         val maxDur = data.optLong("max_duration", 0)
                         streeView.text =  formatOnTime(stateReal, maxDur)
                         icon = R.drawable.state_vent_on_fenrero
                         setpointIcon.visibility = View.GONE
                     }
                     else -> {
                         val setpoint = data.optString("setpoint", "-")
                         (rootView!!.findViewById<TextView>(R.id.state_text_single)).text = getString(R.string.heating)
                         stateTypeIcon.setImageResource(R.drawable.car_heat)
                         val stateReal = data.optString("state_real")
                         val maxDur = data.optLong("max_duration", 0)
                         val outText =  formatOnTime(stateReal, maxDur)
                         if (devType == "air"){
                             stateSubText.text = "" + setpoint + " °C"
                             setpointIcon.visibility = View.VISIBLE
                             stateSubText.visibility = View.VISIBLE
                             streeView.text = outText
                         } else {
                             stateSubText.visibility = View.VISIBLE
                             stateSubText.text = ""
                             setpointIcon.visibility = View.GONE
                             streeView.text = outText
                         }
                         icon = R.drawable.state_heat_on
                     }
                 }
                 // The requested state is applied first and the real state after it. Because both
                 // blocks write the same icon and text, the real state's result is what stays on
                 // screen. For example, state 1 with state_real 5 ends on the pending icon with no
                 // running time.
                 when (data.optInt("state", -1)) {
                     5 -> {
                         stateIcon.setImageResource(R.drawable.state_heat_pending)
                         streeView.text = ""
                     }
                     6 ->  {
                         stateIcon.setImageResource(R.drawable.state_off_fenrero)
                         streeView.text = ""
                     }
                     1, 2, 3, 4 -> stateIcon.setImageResource(icon)
                     else ->  {
                         stateIcon.setImageResource(R.drawable.state_off_fenrero)
                         streeView.text = "" }
                 }
                 when (data.optInt("state_real", -1)) {
                     5 -> {
                         stateIcon.setImageResource(R.drawable.state_heat_pending)
                         streeView.text = ""
                     }
                     6 ->  {
                         stateIcon.setImageResource(R.drawable.state_off_fenrero)
                         streeView.text = ""
                     }
                     1, 2, 3, 4 -> stateIcon.setImageResource(icon)
                     else ->  {
                         stateIcon.setImageResource(R.drawable.state_off_fenrero)
                         streeView.text = "" }
                 }

                 // Both calendars end up on the same instant, read in UTC for the weekday below.
                 val currentDate = Date()
                 val calendarObject = Calendar.getInstance(TimeZone.getDefault())
                 calendarObject.time = currentDate
                 var epochTime = calendarObject.time.time
                 val calCurrDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

                 calCurrDate.time = Date(epochTime)

                 // Nearest timer from today on; otherwise the earliest one of the days already passed
                 val timers = json.optJSONArray("timers")
                 var timToShow: JSONObject? = null
                 if (timers != null) {
                     val count = timers.length()
                     var timMinInFuture: JSONObject? = null
                     for (i in 0 until count) {
                         val currTim = timers.getJSONObject(i)
                         val currDayIndex = currTim.getInt("day-index")
                         // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; shifted to Monday=1 up to
                         // Sunday=7 it is on the scale of "day-index" (DayUtil.dayIndex).
                         // The value is taken in UTC.
                         val codecDayIndex = (calCurrDate[Calendar.DAY_OF_WEEK] + 5) % 7 + 1
                         // Only days are compared, never hours or minutes, so a timer earlier
                         // today still counts as upcoming. On a Tuesday (2), timers on days 2 and
                         // 5 pick day 2.
                         // a day of the status JSON holds its timers (hour, minute) in "day-timers"
                         val dayTimers = currTim.getJSONArray("day-timers")
                         // The current day-timer replaces the kept one when the kept one's day
                         // index is greater than or equal to this day's. So the lowest day index
                         // wins, and within that day the last-listed timer wins.
                         for (dayTimer in List(dayTimers.length()) { dayTimers.getJSONObject(it) }) {
                             if (codecDayIndex <= currDayIndex) {
                                 if (timToShow == null || timToShow.getInt("day-index") >= currDayIndex) {
                                     timToShow = DayUtil.copyTimer(dayTimer)
                                     timToShow?.put("day-index",currDayIndex)
                                 }
                             } else {
                                 // Days before today are kept separately with the same rule. The
                                 // lowest of them is used only when no timer exists today or
                                 // later, which covers wrapping to next week.
                                 if (timMinInFuture == null || timMinInFuture.getInt("day-index") >= currDayIndex) {
                                     timMinInFuture = DayUtil.copyTimer(dayTimer)
                                     timMinInFuture?.put("day-index",currDayIndex)
                                 }
                             }
                         }
                     }
                     if (timToShow == null)
                         timToShow = timMinInFuture
                 }
                 if (timToShow != null) {
                     val timCalToShow = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                     // day-index runs from Monday = 1, and Calendar counts Sunday = 1, so adding 1
                     // maps them; for example, day-index 3 becomes DAY_OF_WEEK 4, which is
                     // Wednesday. The date moves within the calendar's current week.
                     timCalToShow[Calendar.DAY_OF_WEEK] = timToShow.getInt("day-index") + 1
                     // The hour and minute are set on a UTC calendar but printed in the default
                     // zone. For example, a stored 06:00 appears as 08:00 on a device set to
                     // UTC+2.
                     timCalToShow[Calendar.HOUR_OF_DAY] = timToShow.getInt("hour")
                     timCalToShow[Calendar.MINUTE] = timToShow.getInt("minute")
                     val sdf = SimpleDateFormat("EEEE HH:mm", Locale.getDefault())
                     sdf.timeZone = TimeZone.getDefault()
                     val timToShowFormatted = sdf.format(timCalToShow.time)
                     (rootView!!.findViewById<View>(R.id.upcoming_event_text) as TextView).text = getString(R.string.start_time) + ": " + timToShowFormatted
                     val timIconId = R.drawable.active_timers_temp_fenrero
                     (rootView!!.findViewById<View>(R.id.bottomLeftIcon) as ImageView).setImageResource(timIconId)
                 } else {
                     (rootView!!.findViewById<View>(R.id.upcoming_event_text) as TextView).text = getString(R.string.no_upcoming_event)
                     val timIconId = R.drawable.mobileapp2_icon_timers_fenrero
                     (rootView!!.findViewById<View>(R.id.bottomLeftIcon) as ImageView).setImageResource(timIconId)
                 }

                 // The animation stops only here, after the READY tiles are complete.
                 animationDrawable.stop()
             }
            else ->  {
                     showPlaceholders()
                 }
            }
        }
    }

    /**
     * Records which of the three switches changed. The accept button is enabled only when all
     * three are on; turning any one off disables it again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView!!.id == R.id.tosSwitch)
            tosAccepted = isChecked
        else if (buttonView.id == R.id.ppSwitch)
            ppAccepted = isChecked
        else if (buttonView.id == R.id.car_sale_switch)
            carSaleAccepted = isChecked
        rootView!!.findViewById<View>(R.id.accept_tos_btn_fenrero).setEnabled(tosAccepted && ppAccepted && carSaleAccepted)
    }

    /**
     * The first block handles buttons that work without a ready connection. The second block,
     * reached after it, needs deviceReady and heater JSON. The two blocks share no view ids, so
     * each click is handled by at most one of them.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.web_service -> {
                // The payment URL comes from resources with its host prefix rewritten, and the
                // device id is appended as the cronusid query parameter. When no app can open it,
                // the ActivityNotFoundException is caught and nothing happens.
                val url = getString(R.string.fenrero_payment_url).replace(
                        "https://portal.example",
                        "https://portal.example/portal-dev")
                val deviceId = devModel.device.value?.deviceId
                val myUrl = Uri.parse(url + "&cronusid=" + deviceId)
                val i = Intent(Intent.ACTION_VIEW, myUrl)
                try {
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    e.toString()
                }
            }
            R.id.messages -> {
                val fenrero = devModel.device.value ?: return
                val parentDeviceId = fenrero.deviceId
                val activity = this.activity
                val intent = Intent(activity, MessagesView::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("deviceId", parentDeviceId)
                intent.putExtra("is-fenrero", true)
                val pref = AppPreferences.getInstance()
                val pref2 = "fenreroExpiration" + devModel.device.value?.deviceId
                intent.putExtra("fenrero-expiration", pref.getString(pref2))
                val fenreroMessagesKey = "fenreroMessages"
                val fenreroMessages = AppPreferences.getInstance()
                // The current alerts are saved for MessagesView under "fenreroMessages" plus the
                // device id, in List.toString form. For example, a malfunction with an interlock
                // saves "[heater_malfunction, heater_interlock]", and no alert saves "[]". Nothing
                // is saved when there is no heater JSON. The activity starts either way.
                val currRet = ArrayList<String>()
                try {
                    val h1 = fenrero.parsedJson!!.optJSONObject(heaterKey)
                    if (h1 != null) {
                        val stateReal = h1.optInt("state_real", 0)
                        if (stateReal == 6)
                            currRet.add("heater_malfunction")
                        val inter = h1.optInt("interlock", 0)
                        if (inter != 0)
                            currRet.add("heater_interlock")
                        val pref3 = fenreroMessagesKey + parentDeviceId
                        fenreroMessages.putString(pref3, currRet.toString())
                    }
                }
                catch (e: Exception) {
                    e.toString()
                }
                startActivity(intent)
            }
            R.id.settings -> {
                val activity = this.activity
                val intent = Intent(activity, Settings::class.java)
                intent.putExtra("deviceId", devModel.device.value?.deviceId)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Opened with request code 0; the flags bring an existing Settings activity to the
                // top instead of stacking a new one.
                startActivityForResult(intent, 0)
            }
            R.id.accept_tos_btn_fenrero -> {
                val fenrero = devModel.device.value ?: return
                val fenreroId: String = fenrero.deviceId
                var pref = "fenreroTermApprovals" + devModel.device.value?.deviceId
                val custStr = AppPreferences.getInstance().getString(pref)
                // The body has the form {"fenrero-id": id, "terms": [{"fenrero-id", "term-id",
                // "version"}]}. The version comes from each term's "current" field.
                val approvals = JSONArray(custStr)
                val approvalsAll = JSONArray()
                val len = approvals.length()
                for (i in 0 until len) {
                    val currApprovalObj = JSONObject()
                    try {
                        currApprovalObj.putOpt("fenrero-id", fenreroId)
                        currApprovalObj.putOpt("term-id", approvals.getJSONObject(i).getString("id"))
                        currApprovalObj.putOpt("version", approvals.getJSONObject(i).getInt("current"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    approvalsAll.put(currApprovalObj)
                }
                val approvObj = JSONObject()
                try {
                    approvObj.put("fenrero-id", fenreroId)
                    approvObj.put("terms", approvalsAll)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The approval body is handed to the app's API client as a queued request; the
                // overlay itself is not changed here.
                WebastoApplication.instance.apiClient.enqueue(39, "", approvObj.toString())
            }
        }

        if (!deviceReady)  return
        val heater = getFenreroLiveData().value?.parsedJson?.optJSONObject(heaterKey) ?: return
        when (view.id) {
            // With a heating sub-mode active, each tap cycles heating to boost, boost to eco and
            // eco to heating. Water heaters have no sub-modes, so for them the tap returns
            // unchanged. From ventilation a tap goes to heating.
            R.id.heatingMode -> {
                if (mode == "heating" || mode == "eco" || mode == "boost") {
                    if (heater.optString("type") == "water") return
                    when (mode) {
                        "heating" -> setMode("boost")
                        "eco" -> setMode("heating")
                        "boost" -> setMode("eco")
                    }

                }
                else if (mode == "ventilation") {
                    setMode("heating")
                }
            }
            R.id.ventilationMode -> {
                setMode("ventilation")
                // setMode already redraws; this second updateControls call repeats the same
                // drawing.
                updateControls()
            }
            // When READY, it opens the editing panel. The parent pager stops swiping so drags do
            // not change pages, and the fields are reloaded from the heater JSON. The setpoint
            // keeps its current value when the JSON has none; a missing level becomes -1.
            R.id.topRight -> {
                val state = BleWrapper.getBleWrapper()
                if (state.state.name == "READY") {
                    val parentFragment = parentFragment
                    if (parentFragment != null) {
                        (parentFragment as AdvancedViewFragment).setPagingEnabled(false)
                    }
                    mode = heater.optString("mode", "heating")
                    level = heater.optInt("level", -1)
                    setpoint = heater.optInt("setpoint", setpoint)
                    this.updateControls()
                }
            }
            // Saves the edited values. The mode goes to "air_mode" or "water_mode" as heating 0,
            // ventilation 1, boost 2 or eco 3, and is written only when the wrapper already holds
            // that key. The level goes under type plus "_level". The setpoint goes under type plus
            // "_setpoint", with "_eco" or "_boost" appended for those modes; for example, air in
            // eco writes "air_setpoint_eco". The panel is then closed.
            R.id.saveButton -> {
                val curStateReadable = heater.getString("type")
                var storageKey = ""
                if (curStateReadable == "air") storageKey = "air_mode" else if (curStateReadable == "water") storageKey = "water_mode"
                var numericMode = 0
                when (mode) {
                    "heating" -> numericMode = 0
                    "ventilation" -> numericMode = 1
                    "boost" -> numericMode = 2
                    "eco" -> numericMode = 3
                }
                var setpointKey = heater.getString("type") + "_setpoint"
                if (mode != "heating" && mode != "ventilation") setpointKey = setpointKey + "_" + mode
                val device = BleWrapper.getBleWrapper()
                // A type other than air or water leaves the key empty, so the mode is written only
                // if the wrapper happens to hold an empty key.
                if (device.values[storageKey] != null) {
                    val cmd = byteArrayOf(numericMode.toByte())
                    cmd.toString()
                    device.queueWrite(storageKey, cmd)
                    val address = device.device?.address
                    if (address != null) {
                        if (device.callback != null)
                            device.callback?.onScanResult(device.device)
                        device.processQueue()
                    }
                }
                // Setpoints are stored with an offset of 50
                BleWrapper.getBleWrapper().setIntSetting(heater.getString("type") + "_level", level)
                // Example: a 21 °C setpoint is written as 71. The level is written unchanged and
                // may be -1 if it was never known.
                BleWrapper.getBleWrapper().setIntSetting(setpointKey, setpoint + 50)
                hideHeatingControls()
            }
            // This tile has two roles: with the panel open it lowers the value (water heaters
            // excluded); with it closed it opens the timer screen for this device. Both happen
            // only while the connection is READY.
            R.id.bottomLeft -> {
                when (BleWrapper.getBleWrapper().state.name) {
                    "READY" -> {
                        if (controlsVisible) {
                            if (heater.optString("type") == "water") return
                            adjustValue(heater, -1)
                        } else {
                            val fenrero = devModel.device.value ?: return
                            val activity = this.activity
                            val intent = Intent(activity, FenreroTimers::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            intent.putExtra("deviceId", fenrero.deviceId)
                            startActivityForResult(intent, 0)
                        }
                    }
                }
            }
            // Raises the edited value by one step, only while the panel is open and never for
            // water heaters.
            R.id.bottomRight -> {
                if (controlsVisible) {
                    if (heater.optString("type") == "water") return
                    adjustValue(heater, 1)
                }
            }
        }
    }

    /**
     * Handles the round control button. Touches are passed on (false) unless the connection is
     * READY and the panel is closed. ACTION_DOWN records the time. Any later event other than an
     * ACTION_UP within 200 ms becomes performClick on the fragment's root view and is consumed. A
     * quick ACTION_UP goes to the circle test below.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val state = BleWrapper.getBleWrapper()
        if (state.state.name != "READY" || controlsVisible)
            return false
        val heater = getFenreroLiveData().value?.parsedJson?.optJSONObject(heaterKey) ?: return false
        if (event?.action == MotionEvent.ACTION_DOWN) {
            lastTouchTime = Calendar.getInstance().timeInMillis
            return true
        }

        if (event?.action != MotionEvent.ACTION_UP ||
                Calendar.getInstance().timeInMillis - lastTouchTime >= 200L) {
            requireView().performClick()
            return true
        }

        val fenreroId = devModel.device.value?.deviceId
        val pref2 = AppPreferences.getInstance()
        val pref = "confirmControlClicks" + fenreroId
        val clConfirmClicks = pref2.getBoolean(pref)
        var isPressed = false
        val btn = v!!
        // The tap counts only inside the circle inscribed in the touched view; the event's x and
        // y are relative to that view, so its own top-left corner is the origin
        val left = 0f
        val top = 0f
        // The center is at half the width on both axes, so the circle assumes the button is at
        // least as tall as it is wide.
        val cx:Double = btn.width.toDouble() / 2 + left
        val cy:Double = btn.width.toDouble() / 2 + top
        val x:Double = event?.x!!.toDouble()
        val y:Double = event?.y!!.toDouble()
        val dx = x - cx
        val dy = y - cy
        // The tap counts when its squared distance to the center is at most the squared radius.
        // With a width of 200 the radius squared is 10,000. A tap at (180, 100) gives 6,400 and
        // hits; (190, 190) gives 16,200 and misses.
        val val1 = dx * dx + dy * dy
        val val2 = (btn.width.toDouble())/2 * btn.width.toDouble() / 2
        if (val1 <= val2)
            isPressed = true
        if (isPressed) {
            // With confirmation on, real state 5 (pending) ignores the tap. States 1 to 4 and 6
            // ask whether to switch off; anything else asks whether to switch on. Yes is handled
            // by AlertClickListener and No does nothing. Without confirmation the command is sent
            // at once, based on the requested "state", not the real one.
            if (clConfirmClicks) {
                val state = devModel.device.value?.parsedJson?.optJSONObject(heaterKey)
                if (state != null) {
                    val stateReal = state.optInt("state_real", -1)
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.mobile_client_confirmation_title)
                    if (stateReal == 5)
                        return true
                    else if (stateReal == 1 || stateReal == 2 || stateReal == 3 || stateReal == 4 || stateReal == 6) {
                        builder.setMessage(R.string.mobile_client_confirmation_output_off)
                        builder.setPositiveButton(R.string.yes, AlertClickListener(this, state!!))
                        builder.setNegativeButton(R.string.no, null)
                    } else {
                        builder.setMessage(R.string.mobile_client_confirmation_output_on)
                        builder.setPositiveButton(R.string.yes,  AlertClickListener(this, state!!))
                        builder.setNegativeButton(R.string.no, null)
                    }
                    builder.create().show()
                }
            }
            else {
                sendControlCommand(heater.optInt("state", -1))
            }
        }
        return true
    }

    /**
     * Setup order matters. rootView must be inflated before any lookup, the colors and animation
     * drawable before the first refresh, and showPlaceholders before refreshUi so that tiles stay
     * dimmed until a READY refresh restores them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_fenrero, container, false)

        devModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
        fenrero = devModel.device

        activeColor = ColorStateList.valueOf(
                ContextCompat.getColor(
                        requireContext(),
                        R.color.blueSelection
                )
        )
        primaryColor = ColorStateList.valueOf(
                ContextCompat.getColor(
                        requireContext(),
                        R.color.dark_blue
                )
        )
        secondaryColor = ColorStateList.valueOf(
                ContextCompat.getColor(
                        requireContext(),
                        R.color.secondary
                )
        )
        rootView!!.findViewById<View>(R.id.control_button_single).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.topRight).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.bottomLeft).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.bottomRight).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.ventilationMode).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.heatingMode).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.settings).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.saveButton).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.messages).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.web_service).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.control_button_single).setOnTouchListener(this)

        val tosSwitch = rootView!!.findViewById<View>(R.id.tosSwitch) as CompoundButton
        val ppSwitch = rootView!!.findViewById<View>(R.id.ppSwitch) as CompoundButton
        val carSaleSwitch = rootView!!.findViewById<View>(R.id.car_sale_switch) as CompoundButton
        tosSwitch.setOnCheckedChangeListener(this)
        ppSwitch.setOnCheckedChangeListener(this)
        carSaleSwitch.setOnCheckedChangeListener(this)

        rootView!!.findViewById<ImageView>(R.id.bluetoothIcon).setImageResource(R.drawable.bt_icon_animation)
        animationDrawable = rootView!!.findViewById<ImageView>(R.id.bluetoothIcon).drawable as AnimationDrawable
        animationDrawable.isOneShot = false
        animationDrawable.setEnterFadeDuration(100)
        animationDrawable.setExitFadeDuration(100)

        // Without heater JSON the mode starts as "heating"; with heater JSON but no "mode" it
        // starts empty.
        mode = getFenreroLiveData().value?.parsedJson?.optJSONObject(heaterKey)?.optString("mode", "") ?: "heating"
        // The setpoint starts at -1 when the heater has no "setpoint" and at 0 when there is no
        // heater JSON at all.
        setpoint = getFenreroLiveData().value?.parsedJson?.optJSONObject(heaterKey)?.optInt("setpoint", -1) ?: 0
        level = getFenreroLiveData().value?.parsedJson?.optJSONObject(heaterKey)?.optInt("level", -1) ?: -1

        this.showPlaceholders()

        val supportEmail = getString(R.string.tos_email_address)
        // The support address from resources replaces %email_addr as a mail link.
        // LinkMovementMethod, set below, makes this and the two policy links respond to taps.
        val mailtoString = "<a href=\"mailto:$supportEmail\">$supportEmail</a>"
        var tosAndPp = resources.getString(R.string.tos_and_pp_desc)
        tosAndPp = tosAndPp.replace("%email_addr", mailtoString)
        rootView!!.findViewById<TextView>(R.id.tos_and_pp_desc).text = HtmlCompat.fromHtml(tosAndPp, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val ppLink = rootView!!.findViewById<TextView>(R.id.pp_link)
        val tosLink = rootView!!.findViewById<TextView>(R.id.tos_link)
        ppLink.text = HtmlCompat.fromHtml("<a href=\"" + resources.getString(R.string.pp_link_tc) + "\">" + resources.getString(R.string.privacy_policy) + "</a> ", HtmlCompat.FROM_HTML_MODE_LEGACY)
        tosLink.text = HtmlCompat.fromHtml("<a href=\"" + resources.getString(R.string.tos_link_tc) + "\">" + resources.getString(R.string.terms_of_use) + "</a> ", HtmlCompat.FROM_HTML_MODE_LEGACY)

        rootView!!.findViewById<TextView>(R.id.tos_and_pp_desc).movementMethod = LinkMovementMethod.getInstance()
        ppLink.movementMethod = LinkMovementMethod.getInstance()
        tosLink.movementMethod = LinkMovementMethod.getInstance()
        // The tos and pp switches were already registered above; setting the same listener again
        // replaces it, so each change still arrives once.
        rootView!!.findViewById<SwitchCompat>(R.id.tosSwitch).setOnCheckedChangeListener(this)
        rootView!!.findViewById<SwitchCompat>(R.id.ppSwitch).setOnCheckedChangeListener(this)
        rootView!!.findViewById<View>(R.id.accept_tos_btn_fenrero).setOnClickListener(this)
        this.refreshUi()
        return rootView
    }
}
