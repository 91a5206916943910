package ralvarel.webasto

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not a test: starts the app for a person to look at (its name is not one Surefire runs by itself).
 *   mvn -q test -Dtest=LaunchApp                               -> target/launch.png
 *   mvn -q test -Dtest=LaunchApp -Dlaunch.accept=true          accept the terms on the welcome page
 *   mvn -q test -Dtest=LaunchApp -Dlaunch.accept=true -Dlaunch.drawer=true -Dlaunch.click="About" -Dlaunch.out=target/about.png
 * The cloud stand-in runs where the app's server setting points; the app starts as a fresh install,
 * through the launcher intent of its manifest.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp : AppTest() {
    @Test
    fun start() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        settle(2000)
        if (System.getProperty("launch.accept") == "true") {
            activity.findViewById<Switch>(R.id.tosSwitch).isChecked = true
            activity.findViewById<Switch>(R.id.ppSwitch).isChecked = true
            activity.findViewById<Button>(R.id.accept_tos_btn).performClick()
            settle(3000)
            ShadowDialog.getLatestDialog()?.dismiss()
            settle(500)
        }
        if (System.getProperty("launch.drawer") == "true") {
            (activity as MainActivity).drawerLayout!!.openDrawer(androidx.core.view.GravityCompat.START, false)
            settle(500)
        }
        System.getProperty("launch.click")?.let { text ->
            var v = find(activity.window.decorView, text) ?: error("no view shows \"$text\"")
            while (!v.isClickable && v.parent is View) v = v.parent as View
            v.performClick()
            settle(1500)
        }
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        if (dialog != null) {
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val out = File(System.getProperty("launch.out", "target/launch.png"))
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("LaunchApp: ${activity.javaClass.simpleName} shown, texts on screen: ${texts(root) + (dialog?.let { texts(it) } ?: emptyList())}")
        println("LaunchApp: screenshot ${bmp.width}x${bmp.height} -> ${out.absolutePath}")
    }

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
