/*
 * Shows a one-time login code for a device so the user can sign in to the web service, or opens
 * that service in a browser with the device id attached. Tapping the generate button queues a
 * request through the shared RemoteClient. While the screen is resumed it is that client's
 * loginHandler, so replies can reach handleMessage, which shows the code and arms a Timer that
 * runs LoginTimeoutTask when the code's lifetime ends. expiryTime survives recreation through the
 * saved state, and onResume re-arms the timer from it.
 */
package ralvarel.webasto

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.snackbar.Snackbar
import app.background.LoginTimeoutTask
import app.background.PendingRequest
import app.background.RemoteClient
import app.insets.InsetsListener
import java.util.Calendar
import java.util.Timer
import org.json.JSONException
import org.json.JSONObject

class WebclientLogin : Activity(), Handler.Callback, View.OnClickListener {
    var deviceId : String? = null
    var expiryTime : Long = 0
    var expiryTimer : Timer? = null
    lateinit var netManager : RemoteClient
    /**
     * Passing true hides the code text and shows the generate button. Passing false shows the code
     * and hides the button.
     */
    fun setCodeVisible (visible : Boolean) {
        findViewById<TextView>(R.id.myRemucLoginCode).visibility = if (visible) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.generateCode).visibility = if (visible) View.VISIBLE else View.GONE
    }
    /**
     * Arms a timer only while the code is still valid, and replaces any earlier timer so at most
     * one is pending. For example, an expiryTime 90 s after now gives a 90000 ms delay. If the
     * time has passed, or expiryTime is still 0, nothing is scheduled.
     */
    fun scheduleExpiry() {
        val now = Calendar.getInstance().getTimeInMillis()
        if (now < expiryTime) {
            if (expiryTimer != null) {
                expiryTimer!!.cancel()
                expiryTimer!!.purge()
                expiryTimer = null
            }
            expiryTimer = Timer()
            expiryTimer!!.schedule(LoginTimeoutTask(this), expiryTime-now);
        }
    }
    override fun handleMessage(msg: Message): Boolean {
        // msg.obj must be a PendingRequest; any other object makes this cast throw.
        val reply = msg.obj as PendingRequest
        val tv = findViewById<TextView>(R.id.myRemucLoginCode)
        if (reply.errorCode == 24) { // Show the button for requesting a new code
            setCodeVisible(true)
        } else {
            val content = reply.message
            try {
                val login = JSONObject(content)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f)
                // The reply is a JSON object with a "code" string and an "expiration" count in
                // seconds.
                val loginCode = login.getString("code")
                var shownCode : String
                WebastoApplication.instance.deviceRepository.findDevice(deviceId)!!
                // The code is split after its fourth character, so "12345678" becomes "1234 5678".
                // A code shorter than four characters makes substring throw.
                shownCode = loginCode.substring(0, 4)
                shownCode += " " + loginCode.substring(4)
                tv.text = shownCode
                // For example, an expiration of 300 puts expiryTime five minutes after now, and
                // scheduleExpiry arms the timer for that moment.
                val seconds = login.getInt("expiration");
                val c = Calendar.getInstance();
                c.add(Calendar.SECOND, seconds)
                expiryTime = c.getTimeInMillis()
                scheduleExpiry()
                setCodeVisible(false)
            } catch (e: JSONException) {
                e.printStackTrace()
                // An unreadable reply brings back the generate button, as error 24 does.
                setCodeVisible(true)
                return true
            }

        }
        return true
    }
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.generateCode) {
            val tv = findViewById<TextView>(R.id.myRemucLoginCode)
            // The smaller size fits the loading text; handleMessage switches back to 30 dip when a
            // code arrives.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f)
            tv.text = getResources().getString(R.string.mainPage_loading)
            v.visibility = View.GONE
            // The button stays hidden until handleMessage shows it again, so the request is not
            // sent twice from this screen.
            netManager.enqueue(30, deviceId, "")
        } else if (id == R.id.loginWithMobile) {
            // The device id is percent-encoded before being appended as the clientlogin parameter,
            // so characters such as '&' cannot break the URL.
            val encodedId = Uri.encode(deviceId)
            val uri = Uri.parse(
                getResources().getString(R.string.myThermoConnectUrl) +
                        "&clientlogin=" + encodedId
            )
            val webIntent  = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(webIntent)
            } catch (err: ActivityNotFoundException) {
                // When no app can open the link, a long snackbar is shown instead.
                val parentLayout = getWindow().getDecorView().getRootView()
                val snackbar = Snackbar.make(parentLayout, parentLayout.getResources().getText(R.string.geofence_disabled), Snackbar.LENGTH_LONG)
                // Gets the snack bar view
                val snackbarView = snackbar.view
                snackbarView.setBackgroundColor(
                    getResources().getColor(R.color.dark_blue)
                )
                // Changes message text color
                snackbarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                snackbar.show()
            }

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_remuc_login)
        val mytc = getResources().getString(R.string.my_thermoconnect)
        title = " $mytc"
        /* Get device id from bundle */
        val extras = intent.extras
        if (extras != null) {
            deviceId = extras.getString("deviceId")
        }
        // Without a device id the screen has nothing to request or open, so it closes before
        // netManager is set.
        if (deviceId == null) {
            finish()
            return
        }
        netManager = WebastoApplication.instance.apiClient
        val button = findViewById<Button>(R.id.loginWithMobile)
        button.setOnClickListener(this)
        findViewById<Button>(R.id.generateCode).setOnClickListener(this)
        // A restored expiryTime is re-armed by onResume, which runs after onCreate.
        if (savedInstanceState != null) {
            expiryTime = savedInstanceState.getLong("exptime")
        }
        val screen = findViewById<View>(R.id.appbar)
        ViewCompat.setOnApplyWindowInsetsListener(screen, InsetsListener(19))
    }

    override fun onPause () {
        // The activity is the client's loginHandler only while resumed; clearing it here stops a
        // paused screen from being the reply target.
        netManager.loginHandler = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        netManager.loginHandler = this
        scheduleExpiry()

    }
    override fun onDestroy() {
        // A timer still pending when the screen closes is cancelled with it.
        expiryTimer?.cancel()
        super.onDestroy()
    }
    override fun onSaveInstanceState (outState: Bundle) {
        // The timer is dropped before saving because onResume re-arms it from the saved
        // expiryTime.
        if (expiryTimer != null) {
            expiryTimer!!.cancel()
            expiryTimer!!.purge()
            expiryTimer = null
        }
        outState.putLong("exptime", expiryTime)
        super.onSaveInstanceState(outState)
    }
}
