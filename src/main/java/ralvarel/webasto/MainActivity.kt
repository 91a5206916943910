/*
 * Hosts the app's main screen: a device pager fragment, a side drawer, and a welcome page that
 * blocks everything until the current terms are accepted. Drawer entries select a device page,
 * swap a new-device or about page into the main area, or open a web link. onCreate sets up insets,
 * notification channels, the sidebar, the connectivity tracker, the BLE wrapper and an update
 * prompt. onResume registers the tracker, runs the startup tasks (data fetch, 60-second refresh
 * timer, what's-new dialog), starts a heater task and initializes BLE, and onPause undoes the
 * receiver and the timer. currentMenuId and selectedPage record the active menu entry and device
 * page, and dialog, permission and connectivity callbacks feed back into the same pager.
 */
package ralvarel.webasto

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import app.background.AdvancedDeviceFragment
import app.background.AndroidHelpers
import app.background.ClickHandler
import app.background.DeviceListener
import app.background.DialogClickListener
import app.background.HeaterActionTask
import app.background.PageRefreshListener
import app.background.PeriodicRefreshHandler
import app.fenrero.AboutFragment
import app.fenrero.AssocFragmentListener
import app.fenrero.FenreroFragment
import app.fenrero.NewDeviceFragment
import app.fenrero.WelcomeFragment
import app.fenrero.WelcomeFragmentListener
import app.dialog.ApproveDialogFragment
import app.dialog.DeviceListCallback
import app.dialog.DeviceListDialog
import app.dialog.DialogResultListener
import app.dialog.TextDialog
import app.heater.BleWrapper
import app.heater.ConnectionState
import app.heater.DeviceListListener
import app.heater.util.ConnectionListener
import app.heater.util.isNetworkConnected
import app.heater.util.setLocationServices
import app.insets.InsetsListener
import app.preferences.AppPreferences
import app.sidebar.SidebarController
import app.wrapper.TaggedWrapper
import com.google.android.material.navigation.NavigationView
import pager.PagerListener
import ralvarel.webasto.activities.NoConnection
import ralvarel.webasto.activities.TcallActivity
import ralvarel.webasto.util.ConnectionTracker
import java.util.regex.Pattern

/**
 * The activity implements many listener interfaces and hands itself to its helpers (timer handler,
 * sidebar, connection tracker, BLE callback wrapper, heater task), so all of their callbacks land
 * in this one class.
 */
class MainActivity : AppCompatActivity(), PageRefreshListener, NavigationView.OnNavigationItemSelectedListener,
    ConnectionListener, DialogResultListener, WelcomeFragmentListener, AssocFragmentListener, DeviceListCallback,
    DeviceListListener, PagerListener, DeviceListener {

    /**
     * Looked up in onCreate from the fragment container and may stay null, so every use goes
     * through a null-checked call.
     */
    @JvmField var advancedViewFragment: AdvancedViewFragment? = null

    /**
     * Passed with the notification permission request in onCreate; onRequestPermissionsResult acts
     * only on code 1, so the answer to this request triggers nothing here.
     */
    @JvmField val permissionRequestCode = 2

    /**
     * Created once in onCreate and reused, so runStartupTasks can test isAdded instead of stacking
     * another welcome page on each resume.
     */
    @JvmField var welcomeFragment: WelcomeFragment? = null
    lateinit var mPrefs: AppPreferences

    /**
     * Its pending message 0 is the refresh timer: startUpdateTimer schedules it and onPause
     * removes it.
     */
    lateinit var updateHandler: PeriodicRefreshHandler

    /**
     * Registered in onResume and unregistered in onPause; both calls are wrapped because
     * unregistering a receiver that is not registered throws.
     */
    @JvmField var connectionTracker: ConnectionTracker? = null

    @JvmField var drawerLayout: DrawerLayout? = null
    @JvmField var navigationView: NavigationView? = null
    @JvmField var sidebarController: SidebarController? = null

    /**
     * Set in onCreate, initialized again with bleCallback on every onResume, and disconnected in
     * onDestroy unless already disconnected.
     */
    lateinit var mBleWrapper: BleWrapper
    @JvmField val bleCallback = TaggedWrapper(8, this)

    /**
     * Shown from onRequestPermissionsResult once the request with code 1 is granted; its dismiss
     * listener is the BLE wrapper.
     */
    lateinit var fenreroDialog: DeviceListDialog

    /**
     * Pager position to show; -1 until a device is picked, and restored from the "selectedPage"
     * preference when back closes an overlay page.
     */
    @JvmField var selectedPage: Int = -1
    @JvmField var currentMenuId: Int = R.id.device_list

    /**
     * Only the new-device and about entries change currentMenuId and replace the main page; their
     * tags let onBackPressed and selectDevice find and remove them later. The three link entries
     * open a URL through ACTION_VIEW and leave the page as it is, and any other id only refreshes
     * the menu.
     */
    fun navigateToPage(page: Int) {
        hideKeyboard()
        when (page) {
            R.id.add_thermoconnect -> {
                currentMenuId = R.id.add_thermoconnect
                val fragment = NewDeviceFragment()
                supportFragmentManager.beginTransaction().replace(R.id.app_main_page, fragment, "new_device_fragment").commit()
            }
            R.id.show_info -> {
                currentMenuId = R.id.show_info
                val fragment = AboutFragment()
                supportFragmentManager.beginTransaction().replace(R.id.app_main_page, fragment, "about_fragment").commit()
            }
            R.id.show_pp -> {
                val url = resources.getString(R.string.pp_link_tc)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            R.id.show_tac -> {
                val url = resources.getString(R.string.tos_link_tc)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            R.id.show_imprint -> {
                val url = resources.getString(R.string.imprint_link)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
        sidebarController!!.refreshMenu()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // The item id of a device entry goes to selectDevice, which uses it directly as the pager
        // position.
        if (menuItem.groupId == R.id.device_group) {
            selectDevice(menuItem.itemId)
        } else if (menuItem.itemId == R.id.show_faq) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_link_tc))))
        } else {
            navigateToPage(menuItem.itemId)
        }
        drawerLayout!!.closeDrawer(GravityCompat.START)
        // The item is not marked by the NavigationView; refreshMenu checks what is shown.
        return false
    }

    // Offline, the no-connection screen covers this one; it closes itself when the network is back.
    override fun onConnectionLost() {
        startActivity(Intent(this, NoConnection::class.java))
    }

    override fun onConnectionRestored() {
        refreshCurrentPage()
    }

    /**
     * Runs only once the activity has reached CREATED; only a current page that is an
     * AdvancedDeviceFragment is redrawn, and any other page or a missing pager is left alone.
     */
    override fun refreshCurrentPage() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        val currentFragment = advancedViewFragment?.currentFragment
        if (currentFragment is AdvancedDeviceFragment) {
            currentFragment.refreshView()
        }
    }

    override fun onCancel(dialog: DialogFragment) {}

    /**
     * Same guard and effect as refreshCurrentPage; runStartupTasks calls this one when there is no
     * network.
     */
    override fun refreshCurrentPageOnResume() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        val currentFragment = advancedViewFragment?.currentFragment
        if (currentFragment is AdvancedDeviceFragment) {
            currentFragment.refreshView()
        }
    }

    /**
     * Only the initial location prompt records a refusal; declining the other prompt changes
     * nothing. The adapter is notified so the pager re-evaluates its pages after the setting
     * changes.
     */
    override fun onNegative(dialog: DialogFragment) {
        if (dialog is ApproveDialogFragment) {
            val fragmentTag = dialog.tag
            if (fragmentTag != null && fragmentTag == "ALLOW_LOCATION_USAGE_INIT") {
                setLocationServices(dialog.note, false)
                advancedViewFragment?.sectionsPagerAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Either location prompt turns location services on with the dialog's note and makes the pager
     * re-evaluate its pages.
     */
    override fun onPositive(dialog: DialogFragment) {
        if (dialog is ApproveDialogFragment) {
            val fragmentTag = dialog.tag
            if (fragmentTag != null) {
                if (fragmentTag == "ALLOW_LOCATION_USAGE" || fragmentTag == "ALLOW_LOCATION_USAGE_INIT") {
                    setLocationServices(dialog.note, true)
                    advancedViewFragment?.sectionsPagerAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is consumed in this order: leave edit mode on a device page, hide the heating
        // controls on a Fenrero page, then close the new-device or about page.
        for (frag in supportFragmentManager.fragments) {
            // A device page counts as being edited when its settings are loaded and its
            // heatingMode view is visible; it then gets saveSettings(false), paging is re-enabled
            // and the press is consumed.
            if (frag is AdvancedViewFragment) {
                for (page in frag.childFragmentManager.fragments) {
                    if (page is AdvancedDeviceFragment) {
                        val view = page.view
                        if (page.mSettings != null && view != null && view.findViewById<View>(R.id.heatingMode).visibility == View.VISIBLE) {
                            page.saveSettings(false)
                            (page.parentFragment as AdvancedViewFragment?)?.setPagingEnabled(true)
                            return
                        }
                    } else if (page is FenreroFragment && page.hideHeatingControls()) {
                        // hideHeatingControls returns whether it consumed the press; only a true
                        // result stops the search.
                        return
                    }
                }
                // A pager with nothing to close passes the press on to the remaining fragments, so
                // an overlay page or the back stack may still take it.
                continue
            }
            if (frag !is NewDeviceFragment && frag !is AboutFragment) {
                continue
            }
            // With no devices there is no pager page to return to, so the overlay page stays open
            // while the press is still consumed by the return below.
            if ((advancedViewFragment?.deviceList?.size ?: 0) > 0) {
                hideKeyboard()
                val newFrag = supportFragmentManager.findFragmentByTag("new_device_fragment")
                val infoFrag = supportFragmentManager.findFragmentByTag("about_fragment")
                if (newFrag != null) {
                    supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(newFrag).commit()
                }
                if (infoFrag != null) {
                    supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(infoFrag).commit()
                }
                // The page shown before the overlay is read back from preferences.
                selectedPage = AppPreferences.getInstance().getInt("selectedPage")
                navigationView!!.menu.findItem(R.id.add_thermoconnect).isChecked = false
                navigationView!!.menu.findItem(R.id.show_info).isChecked = false
                sidebarController!!.refreshMenu()
                currentMenuId = R.id.device_list
                sidebarController!!.refreshMenu()
            }
            return
        }
        // Reached only when no fragment consumed the press: with an empty back stack the activity
        // handles it as usual, otherwise one entry is popped.
        with(supportFragmentManager) {
            val count = backStackEntryCount
            if (count <= 0) {
                super.onBackPressed()
                return
            }
            popBackStack()
            // Popping the last entry returns to the activity's own screen, so onResume runs again,
            // re-registering the tracker and repeating the startup tasks.
            if (count == 1) {
                this@MainActivity.onResume()
            }
        }
    }

    /**
     * Removing message 0 first keeps at most one refresh pending; calling this twice 10 s apart
     * leaves one refresh 60 s after the second call.
     */
    fun startUpdateTimer() {
        with(updateHandler) {
            removeMessages(0)
            sendEmptyMessageDelayed(0, 60000L)
        }
    }

    fun runStartupTasks() {
        // Until the current terms are accepted the welcome page covers the screen; its Continue
        // button runs these tasks again.
        if (!mPrefs.getBoolean(getString(R.string.latest_terms_and_conditions))) {
            if (!welcomeFragment!!.isAdded) {
                supportFragmentManager.beginTransaction().add(android.R.id.content, welcomeFragment!!).commit()
            }
            return
        }
        // Reached only after the terms are accepted, so no data is fetched behind the welcome
        // page.
        WebastoApplication.instance.apiClient.fetchAll()
        WebastoApplication.instance.apiClient.loadSettings()

        startUpdateTimer()
        with(mPrefs.sharedPreferences) {
            // A missing versionCode reads as 0, so on first run TcallActivity opens, and the
            // what's-new dialog also shows because 0 is below 48.
            val appVersionCode = getLong("versionCode", 0L)
            if (appVersionCode == 0L) {
                startActivityForResult(Intent(applicationContext, TcallActivity::class.java).setFlags(603979776), 5)
            }
            // Any stored value below 48 shows the dialog once and then stores 48 with a
            // synchronous commit, so later runs skip it; stored 47 shows it, stored 48 does not.
            if (48L > appVersionCode) {
                TextDialog(getString(R.string.whats_new_app_title), getString(R.string.whats_new_description)).apply {
                    showNegative = false
                    isCancelable = false
                }.show(supportFragmentManager, "AppUpdateDialog")
                edit().putLong("versionCode", 48L).commit()
            }
        }
        // Both branches redraw the current device page; the network state only picks which entry
        // point is used.
        if (isNetworkConnected(this)) {
            refreshCurrentPage()
        } else {
            refreshCurrentPageOnResume()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.app_main_page), InsetsListener(16))
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.navigation_view), InsetsListener(14))

        // Requested only on Android 13 and newer and only while denied; older versions grant this
        // permission at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.POST_NOTIFICATIONS"), permissionRequestCode)
            }
        }
        // Channels exist only on Android 8 and newer. Creating a channel whose id already exists
        // does not change its importance or sound, so the alarm sound set here takes effect only
        // when the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val otherChannel = NotificationChannel("other_notifications", getString(R.string.other_notifications), NotificationManager.IMPORTANCE_DEFAULT)
            // The alarm channel is the one every notification of the app is posted to.
            val webastoChannel = NotificationChannel("alarms", getString(R.string.thermoconnect_alarms), NotificationManager.IMPORTANCE_HIGH)
            webastoChannel.description = getString(R.string.geofence_alarms)
            // The sound is addressed as an android.resource URI built from the package name and
            // the raw resource id.
            val sound = "android.resource://" + packageName + "/" + R.raw.alarm
            val audioAttributes = AudioAttributes.Builder()
            audioAttributes.setUsage(AudioAttributes.USAGE_ALARM)
            webastoChannel.setSound(Uri.parse(sound), audioAttributes.build())
            (AndroidHelpers.getNotificationManager(this) as NotificationManager).apply {
                createNotificationChannel(otherChannel)
                createNotificationChannel(webastoChannel)
            }
        }
        advancedViewFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as AdvancedViewFragment?

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.appbar), InsetsListener(15))

        mPrefs = AppPreferences.getInstance()
        welcomeFragment = WelcomeFragment()
        updateHandler = PeriodicRefreshHandler().apply {
            activity = this@MainActivity
            stopped = true
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        drawerLayout = findViewById(R.id.main_container)
        val nav = findViewById<NavigationView>(R.id.navigation_view)
        this.navigationView = nav
        nav?.setNavigationItemSelectedListener(this)
        // The controller gets the three menu items it toggles; it must exist before
        // navigateToPage, selectDevice or onBackPressed run, since they dereference it with !!.
        val sideCtrl = SidebarController()
        sideCtrl.activity = this
        sideCtrl.addThermoconnectItem = navigationView!!.menu.findItem(R.id.add_thermoconnect)
        sideCtrl.showInfoItem = navigationView!!.menu.findItem(R.id.show_info)
        sideCtrl.deviceListItem = navigationView!!.menu.findItem(R.id.device_list)
        sidebarController = sideCtrl
        // The icon may be absent from the layout, in which case no click listener is attached.
        findViewById<ImageView>(R.id.menuIcon)?.setOnClickListener { drawerLayout!!.openDrawer(GravityCompat.START) }

        connectionTracker = ConnectionTracker().apply {
            activity = this@MainActivity
        }
        // Offer an update when the published version is newer than the installed one
        val version = mPrefs.getString("android_version_available")
        if (version != "") {
            // Everything from the first dash on is dropped before comparing, so "2.3-5-x" becomes
            // "2.3"; a dash at position 0 is kept.
            val gitDesc = resources.getString(R.string.git_desc).let { desc ->
                val dash = desc.indexOf("-", 0)
                if (dash > 0) desc.substring(0, dash) else desc
            }
            // The dot-separated parts are compared as numbers from the left and the first pair
            // that differs decides, so "1.10" counts as newer than "1.9" (a missing part is 0).
            val parts = version!!.split(".") to gitDesc.split(".")
            // If no part differs the index falls back to 0, whose parts are equal, so no dialog
            // appears. A part that is not a whole number on just one side counts as a difference.
            val index = (0 until maxOf(parts.first.size, parts.second.size)).firstOrNull { parts.first.getOrElse(it) { "0" }.toIntOrNull() != parts.second.getOrElse(it) { "0" }.toIntOrNull() } ?: 0
            val remote = parts.first.getOrElse(index) { "0" }
            val local = parts.second.getOrElse(index) { "0" }
            var remoteVal: Float
            var localVal: Float
            // If either chosen part is not a number, both values become 0 and no update is
            // offered.
            try {
                remoteVal = remote.toFloat()
                localVal = local.toFloat()
            } catch (e: NumberFormatException) {
                e.message
                remoteVal = 0f
                localVal = 0f
            }
            // The positive button is handled by ClickHandler and the negative one by
            // DialogClickListener; the dialog can also be dismissed without choosing.
            if (remoteVal > localVal) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.new_app_title)
                builder.setMessage(R.string.new_app_text)
                builder.setCancelable(true)
                builder.setPositiveButton(R.string.update, ClickHandler(1, this))
                builder.setNegativeButton(R.string.ignore, DialogClickListener())
                builder.create().show()
            }
        }
        mBleWrapper = BleWrapper.getBleWrapper()

        // Built once here; its dismiss listener is the wrapper fetched just above, so this must
        // come after mBleWrapper is set.
        fenreroDialog = DeviceListDialog().apply {
            dismissListener = mBleWrapper
            subtitle = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (BleWrapper.getBleWrapper().state != ConnectionState.DISCONNECTED) {
            BleWrapper.getBleWrapper().disconnect()
        }
    }

    /**
     * The "id" extra names a device; its position in the repository's current list goes to the
     * pager, or -1 when no device matches or the list is not loaded yet.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (intent.getSerializableExtra("id") as String?)?.let { deviceId ->
            advancedViewFragment?.let {
                val devices = WebastoApplication.instance.deviceRepository.devices.value ?: emptyList()
                var index = -1
                for (i in devices.indices) {
                    if (devices[i].deviceId == deviceId) {
                        index = i
                        break
                    }
                }
                it.setCurrentPage(index)
            }
        }
    }

    /**
     * Stopping the refresh timer and the connectivity receiver mirrors what onResume starts, so
     * neither runs while the activity is paused.
     */
    override fun onPause() {
        updateHandler.removeMessages(0)
        super.onPause()
        try {
            unregisterReceiver(connectionTracker)
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled, and only when the first permission was granted: the
        // device list dialog is shown unless already added, and a BLE scan starts.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!fenreroDialog.isAdded) {
                fenreroDialog.show(supportFragmentManager, "ALLOW_LOCATION_USAGE")
            }
            mBleWrapper.startScan()
        }
    }

    // Public: WelcomeFragment calls it once the terms are accepted.
    public override fun onResume() {
        super.onResume()
        // Registration runs on every resume and pairs with the unregister in onPause.
        val connectionFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        try {
            registerReceiver(connectionTracker, connectionFilter)
        } catch (e: Exception) {
            e.toString()
        }
        runStartupTasks()
        // Each resume starts a new thread for HeaterActionTask and initializes the BLE wrapper
        // with bleCallback again.
        Thread(HeaterActionTask(this, 1)).start()
        mBleWrapper.initialize(applicationContext, bleCallback)
    }

    /**
     * The keyboard is hidden only when some view has focus; otherwise nothing happens.
     */
    fun hideKeyboard() {
        val currentFocusView = currentFocus
        if (currentFocusView != null) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocusView.windowToken, 0)
        }
    }

    /**
     * Overlay pages are removed without the fade used on back, and page becomes the pager position
     * as is. Then every page is reset: Fenrero pages hide their controls and device pages leave
     * edit mode.
     */
    fun selectDevice(page: Int) {
        hideKeyboard()
        val newFrag = supportFragmentManager.findFragmentByTag("new_device_fragment")
        val infoFrag = supportFragmentManager.findFragmentByTag("about_fragment")
        if (newFrag != null) {
            supportFragmentManager.beginTransaction().remove(newFrag).commit()
        }
        if (infoFrag != null) {
            supportFragmentManager.beginTransaction().remove(infoFrag).commit()
        }
        currentMenuId = R.id.device_list
        selectedPage = page
        sidebarController!!.refreshMenu()
        advancedViewFragment?.setCurrentPage(selectedPage)
        val pageCount = advancedViewFragment?.sectionsPagerAdapter?.pages?.size ?: 0
        for (i in 0 until pageCount) {
            // Each page fragment is looked up under "f" followed by the adapter's item id for that
            // position; positions with no fragment yet are skipped.
            advancedViewFragment?.sectionsPagerAdapter?.getItemId(i)?.let { id ->
                advancedViewFragment?.childFragmentManager?.findFragmentByTag("f$id")?.let { fragment ->
                    if (fragment is FenreroFragment) {
                        fragment.hideControls()
                    } else if (fragment is AdvancedDeviceFragment) {
                        fragment.setEditMode(View.GONE)
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INT = 0

        // Left-pads the last space-separated part of the input with zeros to six characters
        @JvmName("padVersionString")
        @JvmStatic
        fun padVersionString(activity: MainActivity, input: String): String {
            // For "Version 42" the last part "42" replaces indices 4..5, giving "000042"; a
            // six-character part replaces all of "000000", and only the part after the last space
            // counts, so "a b 7" gives "000007".
            val parts = input.split(" ")
            val value = parts[parts.lastIndex]
            val padding = "000000"
            return padding.replaceRange((6 - value.length)..5, value)
        }
    }
}
