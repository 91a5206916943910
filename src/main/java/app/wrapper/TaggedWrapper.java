/*
 * Bundles many unrelated roles into one class: an int tag chosen at construction decides what the
 * single value field holds, and each method casts value to the type its role needs. The roles
 * include a barcode callback that either pauses a scanner and posts the result or checks a scanned
 * device id for the new-device screen. Others are Bluetooth scan and disconnect handlers for the
 * main and timer screens, content-info builder and accessor methods, and a profile-install result
 * logger. There are also a settings JSON parser, a Reed-Solomon decoder over a GaloisField, a
 * parameter list editor, a toast holder and an HTTP request factory. The only state is tag, value
 * and a lazily created static toast wrapper used by the disconnect handlers. A method must be
 * called on an instance whose tag and value fit it, or its cast fails.
 */
package app.wrapper;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContentInfo;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.client.android.BeepManager;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.snackbar.SnackbarContentLayout;

import ralvarel.webasto.MainActivity;
import ralvarel.webasto.R;
import ralvarel.webasto.WebastoApplication;
import ralvarel.webasto.activities.FenreroTimers;
import ralvarel.webasto.activities.TimerConfigFenrero;
import ralvarel.webasto.util.ConnectionTracker;

import insets.LegacyInsetsHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import scanner.PreviewHolder;
import scanner.ResultDispatch;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import scanner.ScannerState;

import app.background.PeriodicRefreshHandler;
import androidx.core.app.ActivityCompat;

import viewcompat.ContentInfoBuilder;
import viewcompat.ContentInfoSource;
import viewcompat.ContentInfoWrapper;
import viewcompat.InsetsHelper30;

import profile.InstallResultHandler;

import app.timer.ui.Parameter;

import app.heater.BleWrapper;
import app.heater.StatusReport;
import app.heater.DeviceListListener;

import app.dialog.TextDialog;

import javax.inject.Provider;

import app.heater.util.HeaterUtilsKt;
import json.JsonBodyBuilder;
import http.HttpResponse;
import http.RequestUrl;
import net.CookieStore;
import app.device.Device;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import app.fenrero.NewDeviceFragment;
import com.google.android.datatransport.runtime.time.WallTimeClock;
import app.reedsolomon.GaloisField;
import app.reedsolomon.GaloisPoly;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import app.owner.ListenerHost;
import app.listener.HostListener;
import contentinfo.ContentInfoHelper;
import androidx.core.content.ContextCompat;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.firebase.encoders.DataEncoder;
import settings.DefaultSettingsTransform;
import transforms.SettingsTransform3;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import accessibility.NodeProvider26;
import accessibility.NodeProviderLegacy;

public class TaggedWrapper implements
        Provider, BarcodeCallback, ContentInfoBuilder, ContentInfoSource, InstallResultHandler {


    // Selects which role this shared wrapper plays.
    public final int tag;
    /**
     * Role-dependent payload, for example a ScannerState under tag 3, a MainActivity under tag 8
     * or a Toast under tag 9. Most methods cast it without checking tag, so a mismatched pairing
     * ends in ClassCastException.
     */
    public Object value;

    /**
     * Stores the given payload as it is; the caller picks a tag that matches the methods it will
     * later call.
     */
    public TaggedWrapper(int tag, Object obj) {
        this.tag = tag;
        this.value = obj;
    }

    public TaggedWrapper(int tag) {
        this.tag = tag;
        switch (tag) {
            default:
                // Any tag other than 19 gets an empty LinkedHashMap in access order (third
                // argument true), so iteration runs from the least to the most recently accessed
                // entry.
                this.value = new LinkedHashMap(0, 0.75f, true);
                return;
            case 19:
                // Tag 19 picks the node provider that matches the platform level; both kinds
                // receive this wrapper.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.value = new NodeProvider26(this);
                    return;
                } else {
                    this.value = new NodeProviderLegacy(this);
                    return;
                }
        }
    }

    /**
     * The boolean only selects this overload; value stays null until a role method or caller sets
     * it.
     */
    public TaggedWrapper(int tag, boolean ignored) {
        this.tag = tag;
    }

    public TaggedWrapper(Uri uri, ClipDescription description, Uri uri2) {
        // Tag 20 holds an InputContentInfoCompat built from the content URI, its description and
        // the second URI.
        this.tag = 20;
        if (Build.VERSION.SDK_INT >= 25) {
            this.value = new InputContentInfoCompat(uri, description, uri2);
        } else {
            this.value = new InputContentInfoCompat(uri, description, uri2);
        }
    }

    public TaggedWrapper(View view) {
        // Tag 14 from a view: from API 30 the newer helper is used and its view field is set,
        // while earlier levels get the legacy helper.
        this.tag = 14;
        InsetsHelper30 compat;
        if (Build.VERSION.SDK_INT >= 30) {
            {
                compat = new InsetsHelper30(view);
                compat.view = view;
                this.value = compat;
            }
        } else {
            this.value = new LegacyInsetsHelper(view);
        }
    }

    public TaggedWrapper(WindowInsetsController controller) {
        // Also tag 14, but built straight from an existing controller, so the helper is created
        // without a view.
        this.tag = 14;
        InsetsHelper30 compat;
        {
            compat = new InsetsHelper30(null);
            compat.controller = controller;
            this.value = compat;
        }
    }

    public TaggedWrapper(Context ctx, GestureDetector.OnGestureListener callback) {
        // Tag 12 holds a GestureDetector that reports to the given listener.
        this.tag = 12;
        this.value = new GestureDetector(ctx, callback, null);
    }

    public TaggedWrapper(ContentInfo obj) {
        this.tag = 11;
        // Calling getClass makes a null argument fail here with NullPointerException instead of
        // later in the accessors.
        obj.getClass();
        this.value = (android.view.ContentInfo) obj;
    }

    public TaggedWrapper(ClipData clip, int source) {
        this.tag = 10;
        // Tag 10 holds a ContentInfo.Builder from the helper; build, setLinkUri, setFlags and
        // setExtras cast value back to that builder.
        this.value = ContentInfoHelper.newBuilder(clip, source);
    }

    public TaggedWrapper(CookieStore publicKey) {
        // Tag 5 keeps the cookie store that request hands to every HttpResponse it creates.
        this.tag = 5;
        this.value = publicKey;
    }

    public TaggedWrapper(ListenerHost registry, Object g3) {
        this.tag = 26;
        this.value = g3;
        // Registers a listener that carries this wrapper with the host during construction, so the
        // host holds it from the moment the wrapper exists.
        registry.addListener(new HostListener(1, this));
    }


    @Override
    public void barcodeResult(BarcodeResult obj) {
        switch (this.tag) {
            case 3:
                ScannerState holder = (ScannerState) this.value;
                // The barcode view is paused and the beep played under the beep manager's lock
                // before the result is posted. This keeps new frames from producing more results
                // while this one is handled.
                holder.barcodeView.pause();
                BeepManager cameraInstance = holder.beepManager;
                synchronized (cameraInstance) {
                    if (cameraInstance.isBeepEnabled()) {
                        cameraInstance.playBeepSoundAndVibrate();
                    }
                }
                ((ScannerState) this.value).handler.post(new ResultDispatch(this, 0, obj));
                return;
            default:
                // Any tag other than 3 treats value as the new-device fragment and checks the
                // scanned text.
                final NewDeviceFragment fragment = (NewDeviceFragment) this.value;
                String text = obj.getText();
                // Data Matrix codes that contain one of the listed substrings open a dialog that
                // cannot be cancelled; other Data Matrix codes are ignored.
                if (obj.getBarcodeFormat() == com.google.zxing.BarcodeFormat.DATA_MATRIX) {
                    if (text.contains("7100353") || text.contains("9032140") || text.contains("9032125")) {
                        TextDialog tcallDialog = fragment.dialog;
                        // Both the fragment and its current Dialog, if one exists yet, are made
                        // non-cancelable, so back press and outside taps do not dismiss it.
                        tcallDialog.showNegative = false;
                        tcallDialog.setCancelable(false);

                        Dialog dialog = tcallDialog.getDialog();
                        if (dialog != null) {
                            dialog.setCancelable(false);
                        }

                        // Skips show when the dialog is already added, so repeated scans do not
                        // show it a second time.
                        if (!tcallDialog.isAdded()) {
                            tcallDialog.show(fragment.requireActivity().getSupportFragmentManager(), "AppUpdateDialog");
                        }
                        fragment.barcodeView.pause();
                        fragment.barcodeView.setStatusText(fragment.getString(R.string.rescan_qr_code));
                    }
                } else if (text != null) {
                    // Spaces are removed before the length check, so "12 34 56" counts as six
                    // characters.
                    text = text.replace(" ", "");
                    // Six characters take the Bluetooth path; any other length is checked against
                    // the ids already in the device repository.
                    if (text.length() == 6) {
                        int trackerState = ConnectionTracker.state;
                        // Without a network connection only the snackbar message is set and shown;
                        // the id field is not filled and the scanner keeps running.
                        if (!HeaterUtilsKt.isNetworkConnected(fragment.getContext())) {
                            // The snackbar view's first child is cast to its content layout, whose
                            // message view gets the new text before show.
                            CharSequence message = fragment.statusBar.getContext().getText(R.string.fenrero_first_usage);
                            ((SnackbarContentLayout) ((android.view.ViewGroup) fragment.statusBar.getView()).getChildAt(0)).getMessageView().setText(message);
                            fragment.statusBar.show();
                        } else {
                            BluetoothAdapter adapter = BleWrapper.getBleWrapper().adapter;
                            permissions:
                            {
                                // With Bluetooth off, the system enable request is started and the
                                // labeled block ends; the id is still written below.
                                if (!adapter.isEnabled()) {
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    fragment.requireActivity().startActivityForResult(enableBtIntent, 1, null);
                                } else {
                                    DeviceListListener listener = fragment.deviceListListener;
                                    EditText nameView = fragment.deviceName;
                                    String deviceName = nameView.getText().toString();
                                    MainActivity activity = (MainActivity) listener;
                                    // The device name is stored on the dialog so it is available
                                    // once location use is allowed.
                                    activity.fenreroDialog.subtitle = deviceName;
                                    int sdk = Build.VERSION.SDK_INT;
                                    // From API 31, scan, connect and fine location must all be
                                    // granted, and a non-zero check result means not granted. API
                                    // 23 to 30 need only fine location, and earlier levels grant
                                    // at install time, so they fall straight through.
                                    if (sdk >= 31) {
                                        if (ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") != 0
                                                || ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") != 0
                                                || ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                                            ActivityCompat.requestPermissions(activity,
                                                    new String[]{"android.permission.BLUETOOTH_SCAN",
                                                            "android.permission.BLUETOOTH_CONNECT",
                                                            "android.permission.ACCESS_FINE_LOCATION"}, 1);
                                            // Leaving the block skips the dialog and the scan for
                                            // this result after the permission request is made.
                                            break permissions;
                                        }
                                    } else if (sdk >= 23
                                            && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                                        break permissions;
                                    }
                                    // The scan starts whether or not the dialog was shown.
                                    if (!activity.fenreroDialog.isAdded()) {
                                        activity.fenreroDialog.show(activity.getSupportFragmentManager(), "ALLOW_LOCATION_USAGE");
                                    }
                                    activity.mBleWrapper.startScan();
                                }
                            }
                            // Reached after every Bluetooth branch, so the id is filled in and
                            // scanning paused even when enabling or permissions were only just
                            // requested.
                            fragment.deviceId.setText(text);
                            fragment.barcodeView.pause();
                            fragment.barcodeView.setStatusText(fragment.getString(R.string.rescan_qr_code));
                        }
                    } else {
                        int trackerState = ConnectionTracker.state;
                        if (!HeaterUtilsKt.isNetworkConnected(fragment.getContext())) {
                            CharSequence message = fragment.statusBar.getContext().getText(R.string.tc_needs_internet_connection);
                            ((SnackbarContentLayout) ((android.view.ViewGroup) fragment.statusBar.getView()).getChildAt(0)).getMessageView().setText(message);
                            fragment.statusBar.show();
                        } else if (WebastoApplication.instance.getDeviceRepository().hasDevice(text)) {
                            CharSequence message = fragment.statusBar.getContext().getText(R.string.newRemotePage_IdAlreadyExists);
                            ((SnackbarContentLayout) ((android.view.ViewGroup) fragment.statusBar.getView()).getChildAt(0)).getMessageView().setText(message);
                            fragment.statusBar.show();
                        } else {
                            fragment.deviceId.setText(text);
                            fragment.barcodeView.pause();
                            fragment.barcodeView.setStatusText(fragment.getString(R.string.rescan_qr_code));
                        }
                    }
                }
        }
    }

    @Override
    public void possibleResultPoints(List<com.google.zxing.ResultPoint> resultPoints) {
        // Intermediate result points are ignored for every tag.
        switch (this.tag) {
            case 3:
                break;
            default:
                break;
        }
    }

    @Override
    public ContentInfoWrapper build() {
        // The built ContentInfo goes through the tag 11 constructor, so the returned wrapper's
        // accessors cast value to ContentInfo.
        return new ContentInfoWrapper(new TaggedWrapper(((ContentInfo.Builder) this.value).build()));
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) this.value, linkUri);
    }

    @Override
    public Object get() {
        // Here value is another Provider that must yield a Context; every call builds a new
        // factory with a wall clock and an uptime clock.
        Context context = (Context) ((Provider) this.value).get();
        return CreationContextFactory_Factory.newInstance(context, new WallTimeClock(), new UptimeClock());
    }

    /**
     * No node info is supplied for any id.
     */
    public AccessibilityNodeInfoCompat providerFor(int fieldNumber) {
        return null;
    }

    public AccessibilityNodeInfoCompat providerAt(int i) {
        return null;
    }

    /**
     * Every action is reported as not handled.
     */
    public boolean handleCommand(int command, int mode, Bundle args) {
        return false;
    }

    private void onDeviceChanged(BluetoothDevice device) {

    }

    private void onDeviceDiscovered(BluetoothDevice device) {

    }

    public void onScanResult(BluetoothDevice device) {
        switch (this.tag) {
            case 8:
                StatusReport reportInstance = (StatusReport) StatusReport.codec.getValue();
                MainActivity activity = (MainActivity) this.value;
                BleWrapper w = activity.mBleWrapper;
                HashMap values = w.values;
                reportInstance.getClass();
                StatusReport.buildStatusJson(values);
                // Nothing is updated until the device repository has loaded its list;
                // connectFenrero then matches the padded device name against stored device ids.
                if (WebastoApplication.instance.getDeviceRepository().devices.getValue() != null) {
                    BleWrapper.getBleWrapper().checkPermission();
                    String name = device.getName();
                    connectFenrero(MainActivity.padVersionString(activity, name));
                }
                return;
            default:
                return;
        }
    }

    private void onDeviceLost(BluetoothDevice device) {

    }

    public void onDeviceDisconnected(BluetoothDevice device) {
        switch (this.tag) {
            case 8: {
                MainActivity activity = (MainActivity) this.value;
                // A null device is ignored. Otherwise pending messages with what 4 are dropped and
                // the 10 s poll is stopped until the device connects again.
                if (device != null) {
                    BleWrapper.getBleWrapper().checkPermission();
                    Handler handler = activity.updateHandler;
                    handler.removeMessages(4);
                    PeriodicRefreshHandler refreshHandler = activity.updateHandler;
                    refreshHandler.stopped = true;
                    String name = device.getName();
                    // The padded name selects the stored "fenrero" device that receives the
                    // current status JSON.
                    connectFenrero(MainActivity.padVersionString(activity, name));
                }
                return;
            }
            case 16: {
                // Tag 16: value is the timer list screen. The shared device is cleared, a toast is
                // shown through the shared wrapper, and MainActivity is started with the given
                // flag.
                BleWrapper.getBleWrapper().device = null;
                TaggedWrapper toaster = getInstance();
                FenreroTimers timers = (FenreroTimers) this.value;
                toaster.showToast(timers.getString(R.string.device_disconnected));
                Intent intent = new Intent(timers.getBaseContext(), MainActivity.class);
                intent.addFlags(67108864);
                timers.startActivity(intent);
                return;
            }
            default: {
                // Default tag: the same steps as tag 16, for the timer configuration screen.
                BleWrapper.getBleWrapper().device = null;
                TaggedWrapper toaster = getInstance();
                TimerConfigFenrero timerConfig = (TimerConfigFenrero) this.value;
                String message = timerConfig.getString(R.string.device_disconnected);
                toaster.showToast(message);
                Intent intent = new Intent(timerConfig.getBaseContext(), MainActivity.class);
                intent.addFlags(67108864);
                timerConfig.startActivity(intent);
                return;
            }
        }
    }

    private void onDeviceBonded(BluetoothDevice device) {

    }

    private void onDeviceFailed(BluetoothDevice device) {

    }

    private void onDeviceReady(BluetoothDevice device) {

    }

    private void onDeviceRemoved(BluetoothDevice device) {

    }

    private void onDeviceConnected(BluetoothDevice device) {

    }

    private void onListUpdated(List list) {
    }


    @Override
    public ClipData getClip() {
        // Tag 11 accessors read straight from the wrapped platform ContentInfo.
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public ContentInfo getWrapped() {
        return (ContentInfo) this.value;
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public void setFlags(int flags) {
        ContentInfoHelper.setFlags((ContentInfo.Builder) this.value, flags);
    }

    @Override
    public void onResultReceived(int resultCode, Object obj) {
        String name = "";
        // Maps the known result codes to names for logging; code 9 and unknown codes leave the
        // name empty.
        switch (resultCode) {
            case 1:
                name = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                name = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                name = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                name = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                name = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                name = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                name = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                name = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                name = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                name = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only codes 6, 7 and 8 are logged as errors, and only there is obj read, as the Throwable
        // for the failure. Every code, known or not, is then stored as the receiver's result code.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", name, (Throwable) obj);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(resultCode);
    }

    @Override
    public void setExtras(Bundle bundle) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) this.value, bundle);
    }


    // Reed-Solomon decoding; corrects the received words in place.
    public void decodeErrors(int[] received, int eccCount) throws ReedSolomonException {
        // Leading zero coefficients are stripped into a separate array that is used only for
        // syndromes. Corrections still go into received, counted from its end, so stripping does
        // not shift them.
        int[] coefficients = received;
        GaloisField field = (GaloisField) this.value;
        // An empty word has no polynomial and is rejected.
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        int i = 0;
        if (length > 1 && received[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++;
            }
            // All zeros collapse to the single coefficient 0; otherwise, for example, {0, 0, 5, 1}
            // becomes {5, 1}.
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int[] dataToRead = new int[length - firstNonZero];
                System.arraycopy(received, firstNonZero, dataToRead, 0, dataToRead.length);
                coefficients = dataToRead;
            }
        }
        int[] syndromes = new int[eccCount];
        boolean noError = true;
        // Each syndrome is the received polynomial evaluated at alpha^(generatorBase + i3), with
        // the power looked up in expTable.
        for (int i3 = 0; i3 < eccCount; i3++) {
            int expAlpha = field.expTable[field.generatorBase + i3];
            int val;
            // Evaluating at 0 gives the last coefficient, the constant term.
            if (expAlpha == 0) {
                val = coefficients[coefficients.length - 1];
            } else if (expAlpha == 1) {
                val = 0;
                for (int coefficient : coefficients) {
                    GaloisField shared = GaloisField.defaultField;
                    val ^= coefficient;
                }
            } else {
                // Otherwise Horner's rule multiplies the running value by the point and adds the
                // next coefficient; for {5, 1} at point a this gives 5a XOR 1.
                val = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    val = field.multiply(expAlpha, val) ^ coefficients[j];
                }
            }
            // Syndromes are stored in reverse, so the one for i3 = 0 ends up in the last slot.
            syndromes[(eccCount - 1) - i3] = val;
            if (val != 0) {
                noError = false;
            }
        }
        // When all syndromes are zero the word is a codeword, and received is left unchanged.
        if (!noError) {
            GaloisPoly remainder = new GaloisPoly(field, syndromes);
            // Extended Euclid starts from x^eccCount and the syndrome polynomial, with the
            // higher-degree one taken as the dividend.
            GaloisPoly divisor = field.buildMonomial(eccCount, 1);
            GaloisPoly zero = field.zeroPoly;
            if (divisor.degree() >= remainder.degree()) {
                GaloisPoly swap = divisor;
                divisor = remainder;
                remainder = swap;
            }
            GaloisPoly t = field.onePoly;
            GaloisPoly tLast = zero;
            // Stops once the remainder degree drops below eccCount / 2; with eccCount 4 the loop
            // runs while that degree is 2 or more, which allows at most 2 corrected symbols.
            while (divisor.degree() >= eccCount / 2) {
                if (divisor.isZero()) {
                    throw new ReedSolomonException("r_{i-1} was zero");
                }
                int inverseDenominatorLeadingTerm = field.inverse(divisor.coefficient(divisor.degree()));
                GaloisPoly quotient = zero;
                // Long division: each pass cancels the dividend's leading term by adding a scaled,
                // shifted divisor, and collects that monomial in the quotient.
                while (remainder.degree() >= divisor.degree() && !remainder.isZero()) {
                    int degreeDifference = remainder.degree() - divisor.degree();
                    int scale = field.multiply(remainder.coefficient(remainder.degree()), inverseDenominatorLeadingTerm);
                    quotient = quotient.add(field.buildMonomial(degreeDifference, scale));
                    remainder = remainder.add(divisor.multiplyByMonomial(degreeDifference, scale));
                }
                // t tracks the coefficient that becomes the error locator: the new t is quotient *
                // t + previous t, because subtraction equals addition in this field.
                GaloisPoly nextT = quotient.multiply(t).add(tLast);
                // The division must leave a remainder of lower degree, or the outer loop could not
                // make progress.
                if (remainder.degree() >= divisor.degree()) {
                    throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
                }
                GaloisPoly swap = remainder;
                remainder = divisor;
                divisor = swap;
                tLast = t;
                t = nextT;
            }
            // The locator needs a nonzero constant term. Both it and the last remainder are scaled
            // by that term's inverse, so sigma(0) = 1, which gives sigma and omega.
            int sigmaTildeAtZero = t.coefficient(0);
            if (sigmaTildeAtZero == 0) {
                throw new ReedSolomonException("sigmaTilde(0) was zero");
            }
            int inverse = field.inverse(sigmaTildeAtZero);
            GaloisPoly[] galoisPolyArr = {t.scale(inverse), divisor.scale(inverse)};
            GaloisPoly sigma = galoisPolyArr[0];
            GaloisPoly omega = galoisPolyArr[1];
            int degree = sigma.degree();
            int[] errorLocations;
            // A degree 1 locator 1 + X x gives its single error location X straight from
            // coefficient 1.
            if (degree == 1) {
                errorLocations = new int[]{sigma.coefficient(1)};
            } else {
                errorLocations = new int[degree];
                int index2 = 0;
                int e = 1;
                // Otherwise every nonzero field element is tried as a root, and each root e gives
                // location inverse(e). Finding fewer roots than the degree means the errors cannot
                // be located, and decoding fails.
                while (e < field.size && index2 < degree) {
                    if (sigma.evaluateAt(e) == 0) {
                        errorLocations[index2] = field.inverse(e);
                        index2++;
                    }
                    e++;
                }
                if (index2 != degree) {
                    throw new ReedSolomonException("Error locator degree does not match number of roots");
                }
            }
            // Forney's formula: for each location X_q, the error value is omega(X_q^-1) divided by
            // the product, over the other j, of (1 + X_j X_q^-1).
            int s = errorLocations.length;
            int[] y = new int[s];
            for (int q = 0; q < s; q++) {
                int denominator = field.inverse(errorLocations[q]);
                int aq = 1;
                for (int j3 = 0; j3 < s; j3++) {
                    if (q != j3) {
                        int termValue = field.multiply(errorLocations[j3], denominator);
                        // In a characteristic 2 field, 1 + v is v with its lowest bit flipped; the
                        // conditional does that flip, so 6 becomes 7 and 7 becomes 6.
                        aq = field.multiply(aq, (termValue & 1) == 0 ? termValue | 1 : termValue & -2);
                    }
                }
                y[q] = field.multiply(omega.evaluateAt(denominator), field.inverse(aq));
                int generatorBase = field.generatorBase;
                // With a nonzero generator base, the value is also multiplied by X_q^-1.
                if (generatorBase != 0) {
                    y[q] = field.multiply(y[q], denominator);
                }
            }
            while (i < errorLocations.length) {
                int location = errorLocations[i];
                // A location of 0 has no logarithm and is rejected.
                if (location == 0) {
                    throw new IllegalArgumentException();
                }
                // Location alpha^k points k symbols from the end: with 10 received symbols and log
                // 3, index 9 - 3 = 6 is corrected by XOR with its error value.
                int receivedPosition = (received.length - 1) - field.logTable[location];
                // A log larger than the word length gives a negative index, and decoding fails.
                if (receivedPosition < 0) {
                    throw new ReedSolomonException("Bad error location");
                }
                received[receivedPosition] = received[receivedPosition] ^ y[i];
                i++;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.tag) {
            case 11:
                // Tag 11 prints the wrapped ContentInfo inside ContentInfoCompat{...}; other tags
                // use Object's default text.
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }


    public SettingsData parseSettings(JSONObject json) {
        try {
            // A missing or non-integer settings_version throws JSONException, which leaves through
            // rethrowUnchecked without being declared.
            int settingsVersion = json.getInt("settings_version");
            SettingsTransform settingsSpi;
            // Only version 3 has its own transform; any other version is logged and parsed with
            // default values.
            if (settingsVersion != 3) {
                Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + settingsVersion + ". Using default settings values.", null);
                settingsSpi = new DefaultSettingsTransform();
            } else {
                settingsSpi = new SettingsTransform3(9);
            }
            // Here value must be the Clock that is passed to the transform with the JSON.
            return settingsSpi.fromJson((Clock) this.value, json);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public void notifyPreviewFailed() {
        // The running check and the message send happen under the holder's lock, so running cannot
        // change between them for code that takes the same lock.
        synchronized (((PreviewHolder) this.value).lock) {
            PreviewHolder holder = (PreviewHolder) this.value;
            if (holder.running) {
                holder.handler.obtainMessage(R.id.zxing_preview_failed).sendToTarget();
            }
        }
    }


    /**
     * Shared tag 9 wrapper that shows toasts; the disconnect handlers reach it through
     * getInstance.
     */
    public static TaggedWrapper instance;

    public static TaggedWrapper getInstance() {
        // Created on the first call with a null value, so showToast builds the Toast on first use.
        if (instance == null) {
            TaggedWrapper wrapper = new TaggedWrapper(9, false);
            wrapper.value = null;
            instance = wrapper;
        }
        return instance;
    }

    /**
     * For these list methods value must be an ArrayList of Parameter. Entries are keyed by index,
     * and an entry whose index is already present is dropped without notice, so the first one
     * added stays.
     */
    public void addEntry(Parameter entry) {
        for (Parameter e : (ArrayList<Parameter>) this.value) {
            if (e.index == entry.index) {
                return;
            }
        }

        ((ArrayList<Parameter>) this.value).add(entry);
    }

    /**
     * Same duplicate rule as addEntry; pos must be between 0 and the list size, or ArrayList
     * throws IndexOutOfBoundsException.
     */
    public void insertEntry(Parameter entry, int pos) {
        for (Parameter e : (ArrayList<Parameter>) this.value) {
            if (e.index == entry.index) {
                return;
            }
        }
        ((ArrayList<Parameter>) this.value).add(pos, entry);
    }

    /**
     * Renames the first entry with the given index and replaces its value; an unknown index
     * changes nothing.
     */
    public void updateEntry(int index, String name, String value) {
        for (Parameter e : (ArrayList<Parameter>) this.value) {
            if (e.index == index) {
                e.name = name;
                e.value = value;
                return;
            }
        }
    }

    /**
     * Removes only the first match. Returning right after remove matters, because continuing the
     * for-each over a changed ArrayList would throw ConcurrentModificationException.
     */
    public void removeEntry(int index) {
        for (Parameter e : (ArrayList<Parameter>) this.value) {
            if (e.index == index) {
                ((ArrayList<Parameter>) this.value).remove(e);
                return;
            }
        }
    }

    /**
     * Here value is the encoder. An IOException during encoding is swallowed, and whatever was
     * written so far is returned, possibly an empty string.
     */
    public String serialize(Object value) {
        StringWriter stringWriter = new StringWriter();
        try {
            DataEncoder config = (DataEncoder) this.value;
            config.encode(value, stringWriter);
        } catch (IOException e) {
        }
        return stringWriter.toString();
    }

    /**
     * Walks indices 0 to size - 1 inclusive and refreshes the status JSON of every "fenrero" device
     * whose id matches. An empty or not yet loaded list gives last = -1, so the loop is skipped.
     */
    public void connectFenrero(String fenreroName) {
        List deviceList = (List) WebastoApplication.instance.getDeviceRepository().devices.getValue();
        IntProgression range;
        if (deviceList != null) {
            range = new IntRange(0, deviceList.size() - 1);
        } else {
            range = new IntRange(0, -1);
        }
        int first = range.getFirst();
        int last = range.getLast();

        if (first <= last) {
            while (true) {
                // Both deviceType and deviceId must match; Objects.equals accepts nulls in either
                // field.
                if (Objects.equals(((Device) deviceList.get(first)).deviceType, "fenrero")) {
                    if (Objects.equals(((Device) deviceList.get(first)).deviceId, fenreroName)) {
                        Device device = (Device) deviceList.get(first);
                        // Each match gets a fresh status JSON from the current BLE values of the
                        // MainActivity in value, and is then saved back through the repository.
                        StatusReport sr = (StatusReport) StatusReport.codec.getValue();
                        HashMap values = ((MainActivity) this.value).mBleWrapper.values;
                        sr.getClass();
                        String statusJson = StatusReport.buildStatusJson(values).toString();
                        device.setJsonString(statusJson);
                        WebastoApplication.instance.getDeviceRepository().updateDevice((Device) deviceList.get(first));
                    }
                }

                // Comparing before incrementing ends the loop at last without ever stepping past
                // it.
                if (first == last) {
                    break;
                }

                ++first;
            }
        }
    }

    public void showToast(String msg) {
        // The first call creates a long toast on the application context; later calls reuse it and
        // only change its text instead of creating another toast.
        Toast toast = (Toast) this.value;
        if (toast == null) {
            this.value = Toast.makeText(WebastoApplication.instance, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }

        ((Toast) this.value).show();
    }

    public HttpResponse get2(RequestUrl url) {
        // GET passes no body builder, so body keeps whatever HttpResponse sets by default.
        return this.request("GET", url,  null);
    }

    public HttpResponse post(RequestUrl url, final JsonBodyBuilder builder) {
        return this.request("POST", url,  builder);
    }

    public HttpResponse request(String requestType, RequestUrl url, final JsonBodyBuilder builder) {
        // Every request shares the tag 5 cookie store and gets 10 s connect and read timeouts.
        // Only fields are set here; the returned object goes back to the caller as configured.
        HttpResponse response = new HttpResponse((CookieStore) this.value);
        response.connectTimeout = 10000;
        response.readTimeout = 10000;
        response.setMethod(requestType);
        response.url = url;
        if (builder != null) {
            response.body = builder;
        }
        return response;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Type erasure turns the cast into a no-op, so the original throwable, checked or not, is
        // thrown unchanged. The RuntimeException return type only lets callers write throw
        // rethrowUnchecked(th).
        throw (T) thrown;
    }
}
