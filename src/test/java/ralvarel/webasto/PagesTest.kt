/*
 * Drives MainActivity through its device pager, navigation drawer, connectivity handling, about
 * page, and update and location prompts, against the cloud server object held by the test base.
 * Most tests first store devices in the application's device repository through the private
 * helpers at the end, launch MainActivity, and wait until heater "4711" has local status "ok".
 * Then they act on views or menu items and check the pager, the drawer's checked items, started
 * intents, dialogs and the server's client records. storeCloudDevice writes the same client id and
 * secret to the server and to prefs before any device is stored.
 */
package ralvarel.webasto

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.background.AdvancedDeviceFragment
import app.device.Device
import app.device.DeviceWriteTask
import app.dialog.ApproveDialogFragment
import app.fenrero.AboutFragment
import app.fenrero.FenreroFragment
import cloud.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import ralvarel.webasto.activities.NoConnection
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.ExecutorService

/** J4, J18-J21: the device pager and drawer, connectivity, the about page, the update and location prompts. */
class PagesTest : AppTest() {
    /**
     * Key of every cloud.clients lookup below; storeCloudDevice registers it on the server and
     * writes it to prefs, so the server records checked here belong to the app's client.
     */
    private val clientId = "a1b2c3d4e5f60718"

    @Test
    fun pagerShowsOnePagePerDeviceAndTheDrawerPagesToThem() {
        storeCloudAndBleDevices()
        val activity = launchUntilOk().get()

        val pager = activity.advancedViewFragment!!
        // One page per stored device: the cloud heater "Van" comes first as an
        // AdvancedDeviceFragment, and the BLE device "Boat" is a FenreroFragment.
        assertEquals(2, pager.sectionsPagerAdapter.itemCount)
        assertTrue(pager.currentFragment is AdvancedDeviceFragment)
        assertEquals(2, pager.indicatorAdapter.itemCount)
        // the drawer lists both devices; choosing the second pages to it, and the dots follow
        val devices = activity.navigationView!!.menu.findItem(R.id.device_list).subMenu!!
        assertEquals(listOf("Van", "Boat"), (0 until devices.size()).map { devices.getItem(it).title.toString() })
        // Identifier 1 selects the second submenu entry, as the assertions after it show; the BLE
        // device was stored with id 1.
        activity.navigationView!!.menu.performIdentifierAction(1, 0)
        // Waits until the pager reports a current fragment again before its type is checked.
        settle { pager.currentFragment != null }
        assertTrue(pager.currentFragment is FenreroFragment)
        assertEquals(1, pager.indicatorAdapter.selectedPosition)
        assertTrue(devices.getItem(1).isChecked)
        // swiping back: the dots and the drawer follow the page
        pager.viewPager.currentItem = 0
        settle(200)
        assertEquals(0, pager.indicatorAdapter.selectedPosition)
        assertTrue(devices.getItem(0).isChecked)
        assertFalse(devices.getItem(1).isChecked)
    }

    @Test
    fun offlineShowsTheNoConnectionScreenThatClosesWhenBackOnline() {
        storeCloudDevice()
        val main = launchUntilOk()
        // Each setOnline change is followed by a CONNECTIVITY_ACTION broadcast, the event the
        // app's connectivity handling is sent.
        setOnline(false)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(200)
        // nextStartedActivity removes the start it returns, so the later assertNull shows that the
        // second broadcast added no new start.
        val shown = shadowOf(main.get()).nextStartedActivity
        assertEquals(NoConnection::class.java.name, shown.component!!.className)
        // told once: a second broadcast while still offline starts nothing more
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(200)
        assertNull(shadowOf(main.get()).nextStartedActivity)

        // The main activity is paused while NoConnection is in front and resumed afterwards.
        main.pause()
        // NoConnection is built from the very intent the main activity started, so whatever that
        // intent carries reaches it.
        val noConnection = Robolectric.buildActivity(NoConnection::class.java, shown).setup()
        assertTrue(texts(noConnection.get().window.decorView).contains(app.getString(R.string.label_no_internet)))
        // Changing the heater's temperature while offline means "5 °C" on the page can only come
        // from a fetch made after coming back online.
        cloud.heaters["4711"]!!.state.put("temperature", "5C")
        setOnline(true)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(200)
        assertTrue(noConnection.get().isFinishing)
        // the device page comes back with the heater's present state
        main.resume()
        val page = main.get().advancedViewFragment!!.currentFragment!!
        // settle returns whether its condition came true, so the assertion fails if the page never
        // shows the new state; the server's "5C" is shown as "5 °C".
        assertTrue(settle { page.requireView().findViewById<TextView>(R.id.temp_text).text.toString() == "5 °C" })
    }

    @Test
    fun aboutPageShowsTheVersionAndLinkItemsOpenTheirPages() {
        storeCloudDevice()
        val activity = launchUntilOk().get()
        val menu = activity.navigationView!!.menu
        menu.performIdentifierAction(R.id.show_info, 0)
        // Waits for the fragment tagged "about_fragment" before it is cast.
        settle { activity.supportFragmentManager.findFragmentByTag("about_fragment") != null }
        val about = activity.supportFragmentManager.findFragmentByTag("about_fragment") as AboutFragment
        // The text is the version name followed, in parentheses, by a fixed timestamp in the
        // default locale's date format, so the expected string follows the test machine's locale.
        assertEquals("2.9.0 (" + DateFormat.getDateInstance().format(Date(1717977600000L)) + ")",
            about.requireView().findViewById<TextView>(R.id.versionInfo).text.toString())
        assertTrue(texts(about.requireView()).any { it.contains("2024 Acme Corp.") })
        assertTrue(menu.findItem(R.id.show_info).isChecked)
        // Each link item must start one ACTION_VIEW intent whose data is its string resource; one
        // start is taken per item, so a missing start would make the next check read the wrong
        // intent.
        for ((item, url) in listOf(R.id.show_pp to R.string.pp_link_tc, R.id.show_tac to R.string.tos_link_tc,
                R.id.show_imprint to R.string.imprint_link, R.id.show_faq to R.string.faq_link_tc)) {
            menu.performIdentifierAction(item, 0)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(app.getString(url), intent.dataString)
        }
        // back returns to the device list
        activity.onBackPressed()
        settle { activity.supportFragmentManager.findFragmentByTag("about_fragment") == null }
        assertNull(activity.supportFragmentManager.findFragmentByTag("about_fragment"))
        // Leaving the about page unchecks its item and puts the check back on the first device's
        // entry.
        assertFalse(menu.findItem(R.id.show_info).isChecked)
        assertTrue(menu.findItem(R.id.device_list).subMenu!!.getItem(0).isChecked)
    }

    @Test
    fun newerPublishedVersionOffersTheStorePage() {
        pastFirstRun()
        // A published version above the app's own 2.9.0 makes the launch show the store prompt;
        // the pref is written before launch.
        prefs.edit().putString("android_version_available", "3.0.0").commit()
        val activity = launch().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.new_app_title), shadowOf(dialog).title)
        // The positive button closes the dialog and starts a view intent for the app's store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(100)
        assertFalse(dialog.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=ralvarel.webasto", intent.dataString)
    }

    @Test
    fun locationPromptOfANewDeviceTurnsLocationServicesOn() {
        // "UNSET" in the server's locationServices for this client and heater brings up the first
        // location prompt, tagged ALLOW_LOCATION_USAGE_INIT.
        storeCloudDevice(location = "UNSET")
        val activity = launchUntilOk().get()
        val prompt = settledPrompt(activity, "ALLOW_LOCATION_USAGE_INIT")
        val address = activity.advancedViewFragment!!.currentFragment!!.requireView().findViewById<TextView>(R.id.address_text)
        address.text = ""
        // The prompt's toggle is checked before the positive button; accepting sends "ON" to the
        // server and stores it in prefs under "locationServices" plus the heater id.
        prompt.acceptToggle.isChecked = true
        prompt.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { cloud.clients[clientId]!!.locationServices["4711"] == "ON" }
        assertEquals("ON", cloud.clients[clientId]!!.locationServices["4711"])
        assertEquals("ON", prefs.getString("locationServices4711", ""))
        // the pager is redrawn (the text cleared above is written again): the page shows where the heater is
        assertEquals("52.52, 13.4", address.text.toString())
    }

    /** The version rule of J20: parts compared as numbers; equal, older or unreadable versions offer nothing. */
    @Test
    fun updatePromptComparesVersionsPartByPart() {
        pastFirstRun()
        // Writes the published version, creates a fresh MainActivity and reports whether the count
        // of shown dialogs grew; counts are compared because dialogs from earlier calls stay in
        // the shown list.
        fun prompts(published: String): Boolean {
            prefs.edit().putString("android_version_available", published).commit()
            val before = ShadowDialog.getShownDialogs().size
            Robolectric.buildActivity(MainActivity::class.java).create()
            return ShadowDialog.getShownDialogs().size > before
        }
        // 2.10.0 against 2.9.0: the second parts compare as 10 > 9, though as text "10" sorts
        // before "9", so a prompt shows.
        assertTrue(prompts("2.10.0"))
        // Ignore closes the prompt and opens nothing
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle(100)
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
        // 2.9.0 is equal, 2.9 is no newer, in 2.8.12 the second part 8 < 9 decides before the
        // larger 12 is reached, and "beta" cannot be read as numbers: none of them shows a dialog.
        assertFalse(prompts("2.9.0"))
        assertFalse(prompts("2.9"))
        assertFalse(prompts("2.8.12"))
        assertFalse(prompts("beta"))
    }

    /** The location prompts' other branches: declining the first prompt turns location off, declining a later one changes nothing. */
    @Test
    fun decliningLocationPrompts() {
        storeCloudDevice(location = "UNSET")
        val activity = launchUntilOk().get()
        settledPrompt(activity, "ALLOW_LOCATION_USAGE_INIT").dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle { cloud.clients[clientId]!!.locationServices["4711"] == "OFF" }
        assertEquals("OFF", prefs.getString("locationServices4711", ""))
        // the map asks again; declining leaves it off and sends nothing
        cloud.log.clear()
        val page = activity.advancedViewFragment!!.currentFragment!!
        // Tapping the page's bottomRight view brings up the later prompt, whose tag lacks the INIT
        // suffix.
        page.requireView().findViewById<android.view.View>(R.id.bottomRight).performClick()
        settledPrompt(activity, "ALLOW_LOCATION_USAGE").dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Nothing is expected to change, so there is no condition to wait for; a fixed wait gives
        // any request time to reach the log.
        settle(300)
        assertEquals("OFF", prefs.getString("locationServices4711", ""))
        assertTrue(cloud.log.none { it.contains("location-services") })
    }

    /** The vertical pager takes a drag that it did not intercept, so the moves that follow reach it. */
    @Test
    fun aVerticalPagerTakesTheDragFromItsStart() {
        // A plain Activity hosts the pager, so no app state is involved; the adapter supplies two
        // empty views.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = VerticalViewPager(activity, null)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, page: Any) = view === page
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
        }
        // Measure and layout give the pager a 1000 by 2000 size, so the touch at (10, 10) falls
        // inside it.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1000, 2000)
        // Returning true for ACTION_DOWN means the pager consumed the down event, so later moves
        // of the same gesture are sent to it.
        assertTrue(pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
    }

    /** The drawer's branches without devices: the add page opens, the drawer marks the page shown, back keeps it. */
    @Test
    fun withoutDevicesTheAddPageOpensAndBackStaysOnThePage() {
        pastFirstRun()
        val activity = launch().get()
        val menu = activity.navigationView!!.menu
        // With no device stored, the launch shows the add page and checks its drawer item.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("new_device_fragment"))
        assertTrue(menu.findItem(R.id.add_thermoconnect).isChecked)
        menu.performIdentifierAction(R.id.show_info, 0)
        settle { activity.supportFragmentManager.findFragmentByTag("about_fragment") != null }
        assertTrue(menu.findItem(R.id.show_info).isChecked)
        assertFalse(menu.findItem(R.id.add_thermoconnect).isChecked)
        activity.onBackPressed()
        // A fixed wait, since the assertions that follow check that nothing changed.
        settle(200)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("about_fragment"))
        assertFalse(activity.isFinishing)
    }

    /** The page last shown is the one the app reopens on (pref "selectedPage", restored on each list update). */
    @Test
    fun theAppReopensOnThePageLastShown() {
        storeCloudAndBleDevices()
        // selectedPage 1 is the second device's position, so the launch opens on the BLE device's
        // FenreroFragment and checks its drawer entry.
        prefs.edit().putInt("selectedPage", 1).commit()
        val activity = launchUntilOk().get()
        assertTrue(activity.advancedViewFragment!!.currentFragment is FenreroFragment)
        assertTrue(activity.navigationView!!.menu.findItem(R.id.device_list).subMenu!!.getItem(1).isChecked)
    }

    /**
     * The cloud device of [storeCloudDevice], then a BLE device stored the way BleWrapper stores it after
     * its handshake (DeviceWriteTask op 1, deviceType "fenrero"): the BLE stand-in comes later.
     */
    private fun storeCloudAndBleDevices() {
        val repo = storeCloudDevice()
        (repo.executors.first as ExecutorService).execute(DeviceWriteTask(repo, Device().apply {
            id = 1; deviceId = "000042"; name = "Boat"; localStatus = "new"; deviceType = "fenrero"; bluetoothAddress = "00:11:22:33:44:55"
        }, 1))
        settle { repo.devices.value?.size == 2 }
    }

    /**
     * A cloud heater of this phone (registered before), stored as the add page stores a typed device
     * (NewDeviceFragment.saveDevice); the app's full fetch then makes it "ok" and fills its state.
     */
    private fun storeCloudDevice(location: String? = null): app.device.DeviceRepository {
        pastFirstRun()
        // The server gets a client record with the same secret that the next line writes to prefs,
        // so the app starts as an already registered client.
        cloud.clients[clientId] = CloudServer.Client().apply { secret = "0123456789abcdef0123456789abcdef" }
        prefs.edit().putString("clientId", clientId).putString("clientSecret", "0123456789abcdef0123456789abcdef").commit()
        // addHeater returns the heater, whose clients map marks this client as "ok" for it; the
        // state comes from heaterState of the test base.
        cloud.addHeater("4711", "0815", heaterState()).clients[clientId] = "ok"
        location?.let { cloud.clients[clientId]!!.locationServices["4711"] = it }
        val repo = WebastoApplication.instance.deviceRepository
        // deviceId and checkId match the heater added above, so the app's fetch can find it on the
        // server.
        repo.updateDevice(Device().apply { id = 0; deviceId = "4711"; name = "Van"; checkId = "0815"; localStatus = "new" })
        settle { repo.devices.value?.size == 1 }
        return repo
    }

    private fun launchUntilOk(): ActivityController<MainActivity> {
        val controller = launch()
        // Status "ok" for heater 4711 marks the end of the app's first fetch; the tests act on the
        // pages only after it.
        settle { WebastoApplication.instance.deviceRepository.findDevice("4711")?.localStatus == "ok" }
        return controller
    }

    private fun settledPrompt(activity: MainActivity, tag: String): ApproveDialogFragment {
        // Location prompts are looked up in the pager fragment's child fragment manager, not the
        // activity's.
        val fm = activity.advancedViewFragment!!.childFragmentManager
        settle { fm.findFragmentByTag(tag) != null }
        return fm.findFragmentByTag(tag) as ApproveDialogFragment
    }
}
