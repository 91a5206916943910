package qrcode.detection;

import com.google.zxing.ResultPoint;

/** A QR alignment pattern: its centre and estimated module size (ZXing's ctor is package-private). */
public final class AlignmentPattern extends ResultPoint {
    public final float estimatedModuleSize;

    public AlignmentPattern(float x, float y, float estimatedModuleSize) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
    }
}
