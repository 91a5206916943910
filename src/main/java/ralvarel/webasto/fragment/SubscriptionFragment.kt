package ralvarel.webasto.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.background.AdvancedDeviceFragment
import ralvarel.webasto.WebastoApplication

/**
 * Subscription view under the device pages. The page's device observer sets deviceId and calls
 * refresh(); the view then shows the plan and journal warning of that stored device, and nothing
 * when there is none.
 */
class SubscriptionFragment : Fragment() {
    lateinit var deviceId: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply { visibility = View.GONE }
    }

    fun refresh() {
        val textView = view as TextView? ?: return
        val device = WebastoApplication.instance.deviceRepository.findDevice(deviceId)
        val text = AdvancedDeviceFragment.checkSubscriptions(requireContext(), device)
        textView.text = text
        textView.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
