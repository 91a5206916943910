/*
 * A fragment where the user registers a new device. The device ID can be typed or read from a QR
 * or Data Matrix code, and the user also enters a name and a check ID. Every text change runs
 * isInputValid through updateAddButton, which enables the add button and shows a duplicate-ID
 * snackbar. The camera scanner is opened in onResume and paused in onPause, but only while
 * cameraPermissionDenied is clear; that flag is updated by the creation check and by the
 * permission result for request code 1. Saving stores a Device marked "new", queues a JSON payload
 * with the check ID through the API client and starts the activity's update timer. onCreateView
 * must run before onResume, and onResume builds the statusBar that isInputValid reuses.
 */
package app.fenrero

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import app.background.DeviceListener
import app.core.VariantHolder
import app.device.Device
import app.dialog.TextDialog
import app.heater.DeviceListListener
import app.wrapper.TaggedWrapper
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import androidx.core.content.ContextCompat
import ralvarel.webasto.MainActivity
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import org.json.JSONException
import org.json.JSONObject
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.google.android.material.snackbar.Snackbar

class NewDeviceFragment : Fragment(), OnClickListener, TextWatcher,
    OnEditorActionListener {

    private var deviceListener: DeviceListener? = null
    /**
     * Tracked here rather than read from the camera, and flipped after each setTorch call, so it
     * starts off and follows taps on the scanner.
     */
    private var torchOn = false
    /**
     * Set when permission is missing at creation or refused in the permission result, and cleared
     * when the scanner is shown.
     */
    private var cameraPermissionDenied = false
    lateinit var deviceId: EditText
    lateinit var deviceName: EditText
    private lateinit var deviceCheckId: EditText
    private lateinit var addButton: Button
    lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var qrreader: View
    private lateinit var rootView: View
    /**
     * Rebuilt on every onResume; isInputValid checks it is initialized before replacing its text
     * with the duplicate-ID message.
     */
    lateinit var statusBar: Snackbar
    @JvmField var dialog: TextDialog? = null
    @JvmField var deviceListListener: DeviceListListener? = null

    /**
     * Kept in a field so one instance is handed to the continuous decoder built in onCreateView.
     */
    private val barcodeResultCallback = TaggedWrapper(23, this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException unless the host context implements both interfaces.
        deviceListener = context as DeviceListener
        deviceListListener = context as DeviceListListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_new_device, container, false)
        rootView.setOnClickListener(this)

        qrreader = rootView.findViewById<View>(R.id.activate_qr_reader)

        qrreader.setOnClickListener(this)

        val formats = listOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX)

        barcodeView = rootView.findViewById<View>(R.id.barcode_scanner) as DecoratedBarcodeView
        val barcodeInner = barcodeView.barcodeView
        val decoderFactory = DefaultDecoderFactory(formats)
        barcodeInner.setDecoderFactory(decoderFactory)
        val variant = VariantHolder(barcodeView, 27, barcodeResultCallback)
        // decodeContinuous keeps decoding after each result instead of stopping at the first one.
        barcodeInner.decodeContinuous(variant)
        barcodeView.setOnClickListener(this)

        deviceId = rootView.findViewById<View>(R.id.deviceId) as EditText
        deviceId.addTextChangedListener(this)
        deviceId.setOnEditorActionListener(this)

        deviceCheckId = rootView.findViewById<View>(R.id.checkID) as EditText
        deviceCheckId.addTextChangedListener(this)
        deviceCheckId.setOnEditorActionListener(this)

        addButton = rootView.findViewById<View>(R.id.addBtn) as Button
        addButton.setOnClickListener(this)

        deviceName = rootView.findViewById<View>(R.id.nameEdit) as EditText
        deviceName.addTextChangedListener(this)
        // A missing camera permission at creation is remembered, so later calls never reopen the
        // scanner on their own until it is opened with the permission granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.cameraPermissionDenied = true
        }

        val message = getString(R.string.thermocall_unsupported_hint)
        // The dialog is only built and flagged as a warning here, and is not shown by this class.
        dialog = TextDialog("", message)
        dialog!!.showWarning = true

        return rootView
    }

    override fun onResume() {
        super.onResume()

        statusBar = Snackbar.make(
            rootView,
            rootView.getResources().getText(R.string.invalid_device), Snackbar.LENGTH_LONG
        )

        val lp =
            statusBar.view.getLayoutParams() as CoordinatorLayout.LayoutParams
        // setMargins takes raw pixels, so these gaps change in size with screen density.
        lp.setMargins(10, 10, 10, 150)
        statusBar.view.setLayoutParams(lp)
        statusBar.view.setBackgroundColor(resources.getColor(R.color.dark_blue))
        val textView =
            statusBar.view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(Color.WHITE)

        // hasCameraPermission requests the permission when it is missing, so the flag is checked
        // first to stop a new prompt on every resume after a refusal.
        if (!this.cameraPermissionDenied) {
            if (hasCameraPermission()) {
                setScannerVisible(true)
            }
        }
        // Besides setting the button state, this may show the duplicate-ID snackbar right away if
        // restored text matches a stored device.
        updateAddButton()
    }

    override fun onPause() {
        super.onPause()
        // Same guard as onResume, so an unanswered permission request is not repeated on pause.
        if (!this.cameraPermissionDenied) {
            if (hasCameraPermission()) {
                setScannerVisible(false)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Code 1 matches the request made in hasCameraPermission. An empty grantResults, as when
        // the request is cancelled, counts as a refusal.
        if (requestCode == 1) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setScannerVisible(true)
            } else {
                this.cameraPermissionDenied = true
            }
        }
    }

    /**
     * Showing swaps the placeholder for the scanner and resumes the camera. Hiding pauses the
     * camera and makes the scanner INVISIBLE rather than GONE, then brings the placeholder back.
     */
    private fun setScannerVisible(visible: Boolean) {
        if (visible) {
            qrreader.visibility = android.view.View.GONE
            barcodeView.visibility = android.view.View.VISIBLE
            barcodeView.setStatusText(getString(R.string.read_qrcode))

            barcodeView.barcodeView.resume()
            // The scanner runs, so the permission is granted now: pause and resume handle it again
            this.cameraPermissionDenied = false

            return
        }
        // This guard makes a repeated hide do nothing, so pause is not called on a scanner that is
        // already hidden.
        if (barcodeView.getVisibility() == android.view.View.VISIBLE) {
            barcodeView.pause()
            barcodeView.setVisibility(android.view.View.INVISIBLE)
            qrreader.setVisibility(android.view.View.VISIBLE)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Every keystroke in any of the three watched fields revalidates, which also checks the
     * repository for duplicates.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        updateAddButton()
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun onClick(view: View?) {
        hideKeyboard()
        // A null view leaves viewID null and falls through to the plain return without acting.
        var viewID: Int? = null
        if (view != null) {
            viewID = view.id
        }
        // The add button saves when input is valid. The QR placeholder clears the ID and opens the
        // scanner. Tapping the scanner toggles the torch while the camera preview is active;
        // otherwise it clears the ID and scans again.
        if (viewID == null || viewID != R.id.addBtn) {
            if (viewID == null || viewID != R.id.activate_qr_reader) {
                if (viewID != null && viewID == R.id.barcode_scanner) {
                    if (barcodeView.barcodeView.isPreviewActive) {
                        if (torchOn) {
                            barcodeView.barcodeView.setTorch(false)
                        } else {
                            barcodeView.barcodeView.setTorch(true)
                        }
                        torchOn = !torchOn
                        return
                    }
                    // When the preview is not active, the tap clears the old ID and restarts
                    // decoding.
                    deviceId.setText("")
                    barcodeView.setStatusText(getString(R.string.read_qrcode))
                    barcodeView.barcodeView.resume()
                    return
                }
                return
            }
            deviceId.setText("")
            // If permission is missing, hasCameraPermission asks for it, and
            // onRequestPermissionsResult opens the scanner once it is granted.
            if (hasCameraPermission()) {
                setScannerVisible(true)
                return
            }
            return
        }
        if (isInputValid()) {
            saveDevice()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false for other actions or invalid input lets the keyboard handle the action
        // itself; the name field has no editor listener, so Done there does not save.
        if (actionId != EditorInfo.IME_ACTION_DONE || !isInputValid()) {
            return false
        }
        saveDevice()
        return true
    }

    /**
     * The Device gets a fresh repository id and the current field texts and is stored locally. The
     * check ID is then sent as {"checkId": ..., "msg": ""} together with the device ID.
     */
    private fun saveDevice() {
        hideKeyboard()

        val repository = WebastoApplication.instance.getDeviceRepository()
        val newId = repository.nextId()
        val client = Device()

        client.id = newId
        client.deviceId = deviceId.getText().toString()
        client.name = deviceName.getText().toString()
        client.checkId = deviceCheckId.getText().toString()
        client.localStatus = "new"
        repository.updateDevice(client)

        val jsonObject = JSONObject()
        val checkIdString = deviceCheckId.getText().toString()
        try {
            jsonObject.put("checkId", checkIdString)
            jsonObject.put("msg", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val apiClient = WebastoApplication.instance.getApiClient()
        val deviceToken = client.deviceId
        apiClient.enqueue(40, deviceToken, jsonObject.toString())

        // The cast throws if the listener is a DeviceListener that is not MainActivity.
        if (deviceListener != null) {
            (deviceListener as MainActivity).startUpdateTimer()
        }

        hideKeyboard()
    }

    /**
     * For example, name "Garage", a 16-character ID and check ID "1234" give an enabled dark blue
     * button; clearing the name turns it grey and disabled.
     */
    private fun updateAddButton() {
        addButton.setEnabled(isInputValid())
        var color: ColorStateList? =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.dark_blue))
        if (!addButton.isEnabled()) {
            color = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.grey))
        }
        addButton.setBackgroundTintList(color)
    }

    private fun hasCameraPermission(): Boolean {
        // A detached fragment has no context, so it returns false without requesting anything.
        val context = getContext() ?: return false
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        // The request is only made while the activity is non-null. Until the user answers, the result stays
        // false.
        if (activity != null) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA), 1
            )
        }
        return false
    }

    /**
     * All four conditions must hold: name 1 to 19 characters, ID exactly 16, check ID exactly 4,
     * and the ID not already stored. A 20-character name fails even when everything else is valid.
     * The repository lookup runs on every call, even for an empty ID.
     */
    private fun isInputValid(): Boolean {
        val nameLen = deviceName.getText().length
        val idLen = deviceId.getText().length
        val isDuplicate = WebastoApplication.instance
            .getDeviceRepository()
            .hasDevice(deviceId.getText().toString())
        // This runs on every keystroke through updateAddButton, so the duplicate warning reappears
        // as long as the ID matches a stored device. Before the first onResume (text restored after
        // a configuration change) there is no status bar yet to show it in.
        if (isDuplicate && ::statusBar.isInitialized) {
            val text = statusBar.context.getText(R.string.newRemotePage_IdAlreadyExists)
            ((statusBar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView.text = text
            statusBar.show()
        }
        val checkIdLen = deviceCheckId.getText().length
        return nameLen in 1..19 && idLen == 16 && !isDuplicate && checkIdLen == 4
    }

    private fun hideKeyboard() {
        // When the activity is null, nothing is done.
        if (activity == null) {
            return
        }
        // If no view has focus, there is no window token to use, so the keyboard is left as it is.
        val currentFocus = requireActivity().getCurrentFocus()
        if (currentFocus != null) {
            (requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                currentFocus.getWindowToken(),
                0
            )
        }
    }
}
