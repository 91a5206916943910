package ralvarel.webasto

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.background.AdvancedDeviceFragment
import app.background.RemoteClient
import app.insets.InsetsListener
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.preferences.AppPreferences

/**
 * Lists either the locally stored tags of a fenrero device or the server messages kept under
 * "messages", one row each with a delete icon.
 */
class MessagesView : Activity(), View.OnClickListener {
    lateinit var messages : JSONArray
    var netManager : RemoteClient? = null
    var deviceId : String? = null
    var isFenrero : Boolean = false

    /*
     * Lists messages from locally stored fenreroMessages array
     */
    fun showFenreroMessages() {
        AppPreferences.getInstance()
        var messages : JSONArray
        try {
            // The list is per device: the key is "fenreroMessages" followed by the id, and a null
            // deviceId gives "fenreroMessagesnull".
            val MSG_KEY = "fenreroMessages"+deviceId
            val msgString = AppPreferences.getString(MSG_KEY)
            // Parsing happens before the rows are cleared, so on a JSONException the rows already
            // shown stay on screen.
            // A device without a stored list yet has an empty value, which counts as no tags.
            messages = JSONArray(msgString.ifEmpty { "[]" })
            val box = findViewById<LinearLayout>(R.id.messages_layout)
            val inflater = LayoutInflater.from(this)
            box.removeAllViews()
            for (i in 0 until messages.length()) {
                val messageBox = inflater.inflate(R.layout.message_row, box, false)
                val messageText = messageBox.findViewById<TextView>(R.id.message_tv)
                var msg_text = ""
                // Entries are plain strings. A tag other than these two still gets a row, with
                // empty text.
                if (messages.get(i) == "heater_malfunction") {
                    msg_text += getString(R.string.error_heater_malfunction)
                } else if (messages.get(i) == "heater_interlock") {
                    msg_text += getString(R.string.error_interlock)
                }
                messageText.text = msg_text
                val delBox = messageBox.findViewById<View>(R.id.delete_icon)
                // The tag is the stored string itself, so a delete removes the first equal entry,
                // even if the same tag appears twice.
                delBox.tag = messages.get(i)
                delBox.setOnClickListener(this)
                box.addView(messageBox)
            }
            if (box.childCount > 0) {
                findViewById<View>(R.id.no_messages).visibility = View.GONE
                findViewById<View>(R.id.messages_layout).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.no_messages).visibility = View.VISIBLE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
    fun showMessages() {
        val box = findViewById<LinearLayout>(R.id.messages_layout)
        box.removeAllViews()
        val inflater = LayoutInflater.from(this)
        for (i in 0 until messages.length()) {
            val messageBox = inflater.inflate(R.layout.message_row, box, false)
            val messageText = messageBox.findViewById<TextView>(R.id.message_tv)
            val message = messages.optJSONObject(i)
            val gc = Calendar.getInstance()
            // "added" is an age in seconds: 3600 gives a timestamp one hour before now. A missing
            // value gives 0, which is now.
            val added = message.optInt("added")
            gc.add(Calendar.SECOND, -added)
            val df = DateFormat.getDateTimeInstance()
            val dt = df.format(gc.getTime())
            // After trimIndent the template is a newline followed by the message, so the date is
            // on the first line and the text on the second.
            var text = dt + """
                
                ${message.optString("message")}
                """.trimIndent()
            // Messages without a deviceid are shown for every device.
            if (message.has("deviceid")) { // Show only messages for this device
                if (message.optString("deviceid") != deviceId) {
                    continue
                } else { //Replace device ID with actual name
                    val device = WebastoApplication.instance.deviceRepository.findDevice(message.optString("deviceid"))
                    val name: String
                    if (device == null) { // Unknown device, show its id
                        name = message.optString("deviceid")
                    } else {
                        name = device.name
                    }
                    // "%device" becomes the device name, or the raw id when the repository does
                    // not know the device.
                    text = text.replace("%device", name)
                }
            }
            val messageId = message.optInt("message_id", -1)
            val messageType = message.optString("type", "")
            // For error 15 a non-empty code C turns the text into "... (C)".
            if (messageId == 15 && messageType == "webasto-error") { // Append the error code if any
                val errorCode = message.optString("webasto_error_code", "")
                if (errorCode != "") {
                    text += " ($errorCode)"
                }
            }
            messageText.text = text
            val delBox = messageBox.findViewById<View>(R.id.delete_icon)
            // The tag is the server "id", which the delete request sends. A missing id gives 0.
            delBox.tag = message.optInt("id")
            delBox.setOnClickListener(this)
            box.addView(messageBox)
        }
        if (box.childCount > 0) {
            findViewById<View>(R.id.no_messages).visibility = View.GONE
            findViewById<View>(R.id.messages_layout).visibility = View.VISIBLE
        } else {
            // With no entries for this device, the no-messages text is shown only while no
            // subscription notice is, so the two never appear together.
            if(this.findViewById<View>(R.id.subscription_text).getVisibility() == View.GONE) {
                findViewById<View>(R.id.no_messages).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.messages_layout).visibility = View.GONE
        }
    }
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.delete_icon) {
            if (isFenrero) { //Fenrero messages are stored in AppPreferences
                AppPreferences.getInstance()
                val MSG_KEY = "fenreroMessages"+deviceId
                var messages : JSONArray
                try {
                    val msgString = AppPreferences.getString(MSG_KEY)
                    messages = JSONArray(msgString)
                    for(i in 0 until messages.length()) {
                        // The view tag is the stored string itself, so only the first equal entry
                        // is dropped.
                        if (messages.get(i) == view.getTag()) {
                            messages.remove(i)
                            break
                        }
                    }
                    // This is written back before redrawing because showFenreroMessages reloads the
                    // list from preferences.
                    AppPreferences.putString(MSG_KEY, messages.toString())
                } catch (e : JSONException) {
                    e.printStackTrace()
                }
                showFenreroMessages()
            } else {
                /* Remove the element from array and server too, the tag carries message ID */
                val msgId = view.getTag() as Int
                val params = JSONObject()
                try {
                    params.putOpt("message_dbid", msgId.toString())
                } catch (e : JSONException) {
                    e.printStackTrace()
                    return
                }
                // Request 35 asks the server to delete. The local entry is removed without waiting
                // for a reply, so the row goes at once.
                netManager!!.enqueue(35, null, params.toString())
                for (i in 0 until messages.length()) {
                    if (messages.optJSONObject(i).optInt("id") == msgId) {
                        messages.remove(i)
                        break
                    }
                }
                AppPreferences.putString("messages", messages.toString())
                showMessages()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.messages_view)

        val appBar = findViewById<View>(R.id.appbar)
        ViewCompat.setOnApplyWindowInsetsListener(appBar, InsetsListener(17))
        val extras = intent.extras
        if (extras != null) {
            deviceId = extras.getString("deviceId")
            isFenrero = extras.getBoolean("is-fenrero", false)
            val expiration = extras.getString("fenrero-expiration", "")
            // Fenrero devices read only their local tags. Both paths below return, so the server
            // messages and netManager are never loaded for them.
            if (isFenrero) { //Show product subscription ending soon messages
                val msgExpiry = getString(R.string.subscription_expiring)
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                // This is hidden first. showFenreroMessages shows it again if it builds no row.
                findViewById<View>(R.id.no_messages).visibility = View.GONE
                showFenreroMessages()
                try {
                    val expDate = formatter.parse(expiration)
                    val expView = findViewById<TextView>(R.id.subscription_text)
                    var expMsg = formatter.format(expDate)
                    expMsg = msgExpiry.replace("%expiration", expMsg)
                    expMsg = expMsg.replace("%web_app_url", getString(R.string.myThermoConnectUrlVisible))
                    // Show only if expiring soon
                    val twoWeeks = (1000 * 60 * 60 * 24 * 14).toLong()
                    val now = Calendar.getInstance().getTime().time
                    // This is also true for a date already past, so an expired subscription keeps
                    // the notice.
                    if (expDate.compareTo(Date(now + twoWeeks)) < 0) {
                        expView.text = expMsg
                        expView.visibility = View.VISIBLE
                        findViewById<View>(R.id.no_messages).visibility = View.GONE
                    }
                    return
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                return
            }
            val dev = WebastoApplication.instance.deviceRepository.findDevice(deviceId)
            // This must run before showMessages, which checks whether subscription_text is visible
            // to decide on the no-messages text.
            val subscrMsg = AdvancedDeviceFragment.checkSubscriptions(applicationContext, dev)
            if (subscrMsg != null) {
                val expView = findViewById<TextView>(R.id.subscription_text)
                expView.setText(subscrMsg)
                expView.setVisibility(View.VISIBLE)
                findViewById<View>(R.id.no_messages).visibility = View.GONE
            }
        }
        netManager = WebastoApplication.instance.apiClient
        AppPreferences.getInstance()
        val MSG_KEY = "messages" // Stored messages, a JSONArray as string
        val msgString = AppPreferences.getString(MSG_KEY)
        try {
            messages = JSONArray(msgString)
        } catch (e: JSONException) {
            e.printStackTrace()
            // No rows are built on this path, so the uninitialized messages array is never read.
            return
        }
        showMessages()
    }
}
