/*
 * When run, hands the stored barcode result to the ScannerState held in the wrapper's value. This
 * lets the result be posted to a handler and delivered later. The value must be a ScannerState for
 * the cast to succeed.
 */
package scanner;

import com.journeyapps.barcodescanner.BarcodeResult;

import app.wrapper.TaggedWrapper;

/** Stands in for zxing-android-embedded CaptureManager's private returnResult runnable (kind 0). */
public final class ResultDispatch implements Runnable {
    public final TaggedWrapper wrapper;
    public final int kind;
    public final BarcodeResult result;

    public ResultDispatch(TaggedWrapper wrapper, int kind, BarcodeResult result) {
        this.wrapper = wrapper;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        ((ScannerState) wrapper.value).returnResult(result);
    }
}
