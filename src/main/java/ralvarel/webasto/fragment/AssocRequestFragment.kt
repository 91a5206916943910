/*
 * Shows the association request screen for one device entry and lets the user send a message about
 * it or remove it. onCreateView inflates the layout, fills the lateinit view fields, builds a
 * non-cancelable dialog, and registers the fragment as the click listener for both buttons.
 * onClick then dispatches on the clicked view's id. The send button posts a JSON message through
 * the application's API client, and the remove button opens a confirmation dialog.
 * checkLocalStatus queues a write of the entry on the repository's executor and may enqueue an API
 * request. The host context must implement AssocFragmentListener, and every method that touches
 * views must run after onCreateView.
 */
package ralvarel.webasto.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import org.json.JSONException
import org.json.JSONObject
import app.background.DatabaseCallback
import app.fenrero.AssocDialogClickListener
import app.fenrero.SoftKeyboardHider
import app.fenrero.AssocFragmentListener
import app.device.DeviceWriteTask
import app.device.Device
import app.preferences.AppPreferences
import java.util.concurrent.ExecutorService
import java.util.regex.Pattern

class AssocRequestFragment : Fragment(), View.OnClickListener {
    /**
     * Assigned only in onCreateView, so setSendVisible, setInfoText and onClick throw if they are
     * called before the view exists.
     */
    lateinit var rootView: View
    lateinit var messageInput: EditText
    lateinit var messageBtn: View
    lateinit var removeBtn: View
    lateinit var inputManager: InputMethodManager
    lateinit var progressBar: ProgressBar
    @JvmField
    var assocEntry: Device? = null
    lateinit var listener: AssocFragmentListener
    /**
     * Built in onCreateView; its OK button hands control to AssocDialogClickListener with code 1,
     * and it cannot be dismissed any other way.
     */
    lateinit var dialog: AlertDialog

    /**
     * First submits a DeviceWriteTask for the entry to the repository's first executor. Then it
     * enqueues an API request carrying the client id plus " none", but only when the local status
     * is none of the listed values.
     */
    fun checkLocalStatus() {
        if (assocEntry != null) {
            val deviceRepository = WebastoApplication.instance.deviceRepository
            val entry = assocEntry!!
            (deviceRepository.executors.first as ExecutorService)
                .execute(DeviceWriteTask(deviceRepository, entry, 2))
            // Pattern.matches needs the whole status to match one alternative, so "failed" skips
            // the request while "failed_x" still sends it.
            if (!Pattern.matches("new|deleted|not_verified|failed", assocEntry!!.localStatus)) {
                val apiClient = WebastoApplication.instance.apiClient
                AppPreferences.getInstance()
                apiClient.enqueue(7, assocEntry!!.deviceId, AppPreferences.getString("clientId") + " none")
            }
        }
    }

    fun setSendVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden button and input take no layout space.
        val visibility = if (visible) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.sendMessageBtn).visibility = visibility
        rootView.findViewById<View>(R.id.messageInputLayout).visibility = visibility
    }



    fun setInfoText(textRes: String) {
        (rootView.findViewById<View>(R.id.infoText) as TextView).text = textRes
    }

    override fun onClick(view: View?) {
        val windowToken = rootView.windowToken
        val id: Int? = view?.id
        // Any click other than the send button returns here; only the remove button does anything
        // on this path, and other ids are ignored.
        if (id == null || id != R.id.sendMessageBtn) {
            if (id != null && id == R.id.removeBtn) {
                val builder = AlertDialog.Builder(this.requireContext())
                builder.setTitle(R.string.remove_tc_confirmation)
                builder.setCancelable(true)
                // Confirming goes to AssocDialogClickListener with code 0; the cancel button has
                // no listener, so it only closes the dialog.
                builder.setPositiveButton(R.string.remove, AssocDialogClickListener(this, 0))
                builder.setNegativeButton(R.string.cancel, null)
                builder.create().show()
            }
            return
        } else {
            // The keyboard is hidden before the message is read and sent.
            inputManager.hideSoftInputFromWindow(windowToken, 0)
            val apiClient = WebastoApplication.instance.apiClient
            val message = rootView.findViewById<View>(R.id.messageInput) as EditText
            val s1 = message.text.toString()
            val msg = JSONObject()
            try {
                val entry = assocEntry
                // With a null entry, the value is null, and org.json's put then removes the key,
                // so the body becomes {"msg":"..."} alone.
                msg.put("checkId", entry?.checkId)
                msg.put("msg", s1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val entry  = assocEntry
            // The request is enqueued even if building the JSON threw, carrying whatever fields
            // were added before the failure.
            apiClient.enqueue(40, entry?.deviceId, msg.toString())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as AssocFragmentListener
        } catch (e: ClassCastException) {
            // The cast failure is rethrown naming the context, so a host that lacks the interface
            // fails at attach time.
            throw ClassCastException("$context must implement AssocFragmentListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_assoc_request, container, false)
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(getString(R.string.assoc_failed_tc))
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.ok), AssocDialogClickListener(this, 1))
        dialog = builder.create()
        messageInput = rootView.findViewById(R.id.messageInput)
        messageBtn = rootView.findViewById(R.id.sendMessageBtn)
        removeBtn = rootView.findViewById(R.id.removeBtn)
        rootView.findViewById<View>(R.id.assocFragment)
        progressBar = rootView.findViewById(R.id.loadingProgress)
        val context: Context? = context
        val systemService: Any? = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
        inputManager = systemService as InputMethodManager
        messageBtn.setOnClickListener(this)
        removeBtn.setOnClickListener(this)
        // Editor actions on the message box go to SoftKeyboardHider, which receives this fragment.
        messageInput.setOnEditorActionListener(SoftKeyboardHider(this))
        // Leaving the message box hides the keyboard.
        messageInput.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) inputManager.hideSoftInputFromWindow(v.windowToken, 0)
        }
        return rootView
    }
}
