package ralvarel.webasto

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.device.DeviceRepository
import app.heater.BleWrapper
import app.background.RemoteClient
import app.preferences.AppPreferences
import cloud.CloudServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import ralvarel.webasto.room.AppDatabase
import java.net.URI
import java.time.Duration
import java.util.TimeZone

/**
 * Base of the app's tests: a fresh install of the app (WebastoApplication), a network with
 * internet, and the cloud stand-in listening where the app's server setting points.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = app.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    @Before
    fun startCloudAndNetwork() {
        if (server == null) {
            server = CloudServer.start(URI.create(app.getString(R.string.server)).port)
        }
        cloud.clients.clear()
        cloud.heaters.clear()
        cloud.expirations.clear()
        cloud.fenreroTerms.clear()
        cloud.log.clear()
        cloud.androidVersionAvailable = ""
        setOnline(true)
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
    }

    /** The app's singletons outlive a test in this JVM: a new install starts without them. */
    @After
    fun forgetSingletons() {
        settle(300)
        RemoteClient.instance = null
        DeviceRepository.instance = null
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        AppPreferences::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.set(null, null)
        // the BLE link ends with the test; the next install looks its Bluetooth adapter up anew
        BleWrapper.getBleWrapper().takeIf { it.context != null }?.apply {
            callback = null; disconnect(); pending = null; values.clear(); adapter = null; bluetoothManager = null
            delayHandler.removeCallbacksAndMessages(null)
        }
    }

    val cloud: CloudServer get() = server!!

    /** Switches the network's internet capability, as the phone going on or off line. */
    fun setOnline(online: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm.activeNetworkInfo).setConnectionStatus(
            if (online) android.net.NetworkInfo.State.CONNECTED else android.net.NetworkInfo.State.DISCONNECTED)
    }

    /** The terms accepted and the first-run screens seen, as after a first start. */
    fun pastFirstRun() {
        prefs.edit().putBoolean(app.getString(R.string.latest_terms_and_conditions), true).putLong("versionCode", 48L).commit()
    }

    fun launch(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return controller
    }

    /** Runs the main looper and lets the app's background threads (HTTP, Room) answer, until [done]. */
    fun settle(timeoutMs: Long = 3000, done: () -> Boolean = { false }): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        looper.idle()
        return done()
    }

    /** A cloud heater the stand-in knows: one air heater output, inputs, location, plan and journal. */
    fun heaterState(): JSONObject = JSONObject(
        """{"alarms":"ON","temperature":"21C","voltage":"12.4","hw_version":2,"connection_lost":false,
           "subscription":{"status":"active","expiration":4102444800},
           "journal":{"state":"OFF","subscription":"active","expiration":4102444800},
           "location":{"state":"ON","lat":52.52,"lon":13.40},
           "outputs":[{"line":"OUTH","name":"Heater","type":"air","state":"OFF","ontime":0,"airtemp":20,"airlevel":3,
             "airmode":2,"eco_mode_available":true,"boost_mode_available":true,"ventilation_mode_available":true,"timers":[]}],
           "disabled_outputs":[],
           "inputs":[{"line":"IN1","state":"LOW","activestate":1,"alarmlevel":16}],
           "term-approvals":[]}""")

    fun texts(v: View): List<String> = when {
        v is TextView && v.isShown && v.text.isNotEmpty() -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs [run] with the phone's time zone set to [zone]. */
    fun <T> inZone(zone: String, run: () -> T): T {
        val before = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        try {
            return run()
        } finally {
            TimeZone.setDefault(before)
        }
    }

    companion object {
        var server: CloudServer? = null
    }
}
