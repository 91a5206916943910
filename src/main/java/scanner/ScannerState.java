package scanner;

import android.app.Activity;
import android.os.Handler;

import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * A capture screen's scanner state (zxing-android-embedded's CaptureManager keeps these fields
 * private): the scanning view, the beep, the main-thread handler and the activity to answer.
 */
public final class ScannerState {
    public final Activity activity;
    public final DecoratedBarcodeView barcodeView;
    public final BeepManager beepManager;
    public final Handler handler = new Handler();

    public ScannerState(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
        this.beepManager = new BeepManager(activity);
    }

    // Hands the result to the activity that started the scan, and closes it.
    public void returnResult(BarcodeResult result) {
        activity.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(result, null));
        activity.finish();
    }
}
