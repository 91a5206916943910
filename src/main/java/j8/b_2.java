package j8;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * A PDF417 symbol's bounding box (ZXing's BoundingBox is package-private): the image, the four
 * corners (b top left, c bottom left, d top right, e bottom right) and, after a(), the row range
 * h_2..i they span.
 */
public final class b_2 {
    public BitMatrix a;
    public ResultPoint b;
    public ResultPoint c;
    public ResultPoint d;
    public ResultPoint e;
    public int h_2;
    public int i;

    // Missing left or right corners are taken at the image's edge on the same rows.
    public void a() {
        if (b == null) {
            b = new ResultPoint(0, d.getY());
            c = new ResultPoint(0, e.getY());
        } else if (d == null) {
            d = new ResultPoint(a.getWidth() - 1, b.getY());
            e = new ResultPoint(a.getWidth() - 1, c.getY());
        }
        h_2 = (int) Math.min(b.getY(), d.getY());
        i = (int) Math.max(c.getY(), e.getY());
    }
}
