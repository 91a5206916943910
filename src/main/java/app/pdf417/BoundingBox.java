package app.pdf417;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * A PDF417 symbol's bounding box (ZXing's BoundingBox is package-private): the image, the four
 * corners and, after calculateMinMaxValues(), the row range minY..maxY they span.
 */
public final class BoundingBox {
    public BitMatrix image;
    public ResultPoint topLeft;
    public ResultPoint bottomLeft;
    public ResultPoint topRight;
    public ResultPoint bottomRight;
    public int minY;
    public int maxY;

    // Missing left or right corners are taken at the image's edge on the same rows.
    public void calculateMinMaxValues() {
        if (topLeft == null) {
            topLeft = new ResultPoint(0, topRight.getY());
            bottomLeft = new ResultPoint(0, bottomRight.getY());
        } else if (topRight == null) {
            topRight = new ResultPoint(image.getWidth() - 1, topLeft.getY());
            bottomRight = new ResultPoint(image.getWidth() - 1, bottomLeft.getY());
        }
        minY = (int) Math.min(topLeft.getY(), topRight.getY());
        maxY = (int) Math.max(bottomLeft.getY(), bottomRight.getY());
    }
}
