package o8;

import com.google.zxing.ResultPoint;

/** A QR alignment pattern: its centre and estimated module size (ZXing's ctor is package-private). */
public final class a_2 extends ResultPoint {
    public final float estimatedModuleSize;

    public a_2(float x, float y, float estimatedModuleSize) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
    }
}
