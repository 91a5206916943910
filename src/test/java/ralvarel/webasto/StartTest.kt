/*
 * Walks through the first launch of a fresh install. The welcome fragment's two switches enable
 * its continue button, and continuing registers a client with the test base's cloud server and
 * records the accepted terms. TcallActivity and the what's-new dialog then come before the
 * add-device page. A second test starts from a finished first run with only the terms flag
 * removed, so just the welcome page returns and the terms are reported for an existing client.
 */
package ralvarel.webasto

import android.app.AlertDialog
import android.widget.Button
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import app.fenrero.WelcomeFragment
import cloud.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ralvarel.webasto.activities.TcallActivity

/** J1 and J2: the first start, the terms page, the first-run screens, and the main screen after them. */
class StartTest : AppTest() {
    @Test
    fun firstStartShowsTermsThenFirstRunScreensThenTheMainScreen() {
        val controller = launch()
        val activity = controller.get()
        val welcome = activity.supportFragmentManager.fragments.filterIsInstance<WelcomeFragment>().single()
        val continueButton = welcome.requireView().findViewById<Button>(R.id.accept_tos_btn)
        assertFalse(continueButton.isEnabled)
        welcome.requireView().findViewById<Switch>(R.id.tosSwitch).isChecked = true
        assertFalse(continueButton.isEnabled)
        welcome.requireView().findViewById<Switch>(R.id.ppSwitch).isChecked = true
        // The button is enabled only when both switches are on; either one alone leaves it off.
        assertTrue(continueButton.isEnabled)

        continueButton.performClick()
        // The wait ends once a client secret is stored and the server has logged an /updatelang
        // request.
        settle { prefs.getString("clientSecret", "")!!.isNotEmpty() && cloud.log.any { it.contains("/updatelang") } }

        // Accepting stores true under the key named by the latest_terms_and_conditions string
        // resource.
        assertTrue(prefs.getBoolean(app.getString(R.string.latest_terms_and_conditions), false))
        assertTrue(activity.supportFragmentManager.fragments.none { it is WelcomeFragment && it.isAdded })
        // registered with the cloud: a client id, its secret, the build and the language
        val clientId = prefs.getString("clientId", "")!!
        assertEquals(prefs.getString("clientSecret", ""), cloud.clients[clientId]!!.secret)
        // The client's info must begin with "Android " followed by the git_desc string.
        assertTrue(cloud.clients[clientId]!!.info.startsWith("Android " + app.getString(R.string.git_desc)))
        // the first-run screen, and the what's-new dialog once, kept when the screen turns
        assertEquals(TcallActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        // recreate rebuilds the activity as on a configuration change; the dialog is then found by
        // its fragment tag in the new instance.
        controller.recreate()
        val whatsNew = (controller.get().supportFragmentManager.findFragmentByTag("AppUpdateDialog") as DialogFragment).dialog as AlertDialog
        assertTrue(texts(whatsNew.window!!.decorView).contains(app.getString(R.string.whats_new_description)))
        // By the time the dialog is shown, the stored versionCode is 48.
        assertEquals(48L, prefs.getLong("versionCode", 0))
        val ok = whatsNew.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.ok), ok.text.toString())
        ok.performClick()
        settle(100)
        assertFalse(whatsNew.isShowing)
        // no device yet: the add page, under the toolbar and beside the drawer
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("new_device_fragment"))
        assertNotNull(controller.get().findViewById(R.id.toolbar))
        assertNotNull(controller.get().findViewById(R.id.navigation_view))
    }

    @Test
    fun termsOfAKnownClientAreReportedAndTheFirstRunScreensStayAway() {
        pastFirstRun()
        // Removing only the terms flag from a finished first run brings the welcome page back.
        prefs.edit().remove(app.getString(R.string.latest_terms_and_conditions)).commit()
        val activity = launch().get()
        val welcome = activity.supportFragmentManager.fragments.filterIsInstance<WelcomeFragment>().single()
        // a client registered before
        val clientId = registeredClient()
        welcome.requireView().findViewById<Switch>(R.id.tosSwitch).isChecked = true
        welcome.requireView().findViewById<Switch>(R.id.ppSwitch).isChecked = true
        welcome.requireView().findViewById<Button>(R.id.accept_tos_btn).performClick()
        settle { cloud.clients[clientId]!!.approvedTerms.isNotEmpty() }

        // For this known client, only PRIVACY_POLICY is reported as approved.
        assertEquals(listOf("PRIVACY_POLICY"), cloud.clients[clientId]!!.approvedTerms)
        // Neither TcallActivity nor the what's-new dialog appears for a known client.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(activity.supportFragmentManager.findFragmentByTag("AppUpdateDialog"))
    }

    @Test
    fun firstRunScreenClosesOnAcknowledge() {
        // TcallActivity is opened alone; its acknowledge button finishes it.
        val tcall = Robolectric.buildActivity(TcallActivity::class.java).setup().get()
        tcall.findViewById<Button>(R.id.button_tcall_acknowledge).performClick()
        assertTrue(tcall.isFinishing)
    }

    /** A client the cloud knows, with its id and secret stored as after a registration. */
    fun registeredClient(): String {
        // The same id and secret as PagesTest's storeCloudDevice, written to the server's client
        // map and to prefs alike.
        val clientId = "a1b2c3d4e5f60718"
        cloud.clients[clientId] = CloudServer.Client().apply { secret = "0123456789abcdef0123456789abcdef" }
        prefs.edit().putString("clientId", clientId).putString("clientSecret", "0123456789abcdef0123456789abcdef").commit()
        return clientId
    }
}
