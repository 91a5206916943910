/*
 * Finds the four corners of a dark region in a BitMatrix, where a set bit is black. A starting
 * square around a point is grown outward, right, bottom, left and top in turn, until every border
 * line is all white. Short diagonal lines are then walked inward from each corner of that
 * rectangle to the first black pixel. The constructor checks the start square, locateCorners runs
 * the search using hasEdgeInRange and findBlackAlongLine, and any failure throws
 * NotFoundException.
 */
package qrcode.detection;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

public final class AlignmentLocator {
    public final BitMatrix image;
    public final int left;
    public final int right;
    public final int top;
    public final int bottom;
    public final int width;
    public final int height;

    public AlignmentLocator(BitMatrix image) throws NotFoundException {
        // Defaults to a size-10 square at the image centre; a 100-wide, 80-high image gives left
        // 45, right 55, top 35, bottom 45.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public AlignmentLocator(BitMatrix image, int sizeGuess, int startX, int startY) throws NotFoundException {
        this.image = image;
        // The field named width holds the image height and bounds top and bottom; height holds the
        // image width and bounds left and right.
        this.width = image.getHeight();
        this.height = image.getWidth();
        // Integer division: an odd guess such as 11 gives halfSize 5, so the square spans 10
        // pixels.
        int halfSize = sizeGuess / 2;
        left = startX - halfSize;
        right = startX + halfSize;
        top = startY - halfSize;
        bottom = startY + halfSize;

        // The starting rectangle has to lie inside the image.
        if ((top < 0) || (left < 0) || (bottom >= width) || (right >= height)) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    // Grows the rectangle until every border is white, then finds its four corner points.
    public final ResultPoint[] locateCorners() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        boolean borderMoved = true;
        boolean blackSeenRight = false;
        boolean blackSeenBottom = false;
        boolean blackSeenLeft = false;
        boolean blackSeenTop = false;
        boolean blackSeenAnywhere = false;
        boolean sizeExceeded = false;

        // A further pass runs whenever any side moved on black, since a grown side lengthens the
        // lines the other sides test.
        while (borderMoved) {

            borderMoved = false;

            // Right column

            boolean rightColumnFound = true;
            // Until this side has met black it steps outward over white columns; afterwards it
            // steps only while the column holds black. From right 55, with column 55 white, 56
            // black and 57 white, right ends at 57.
            while ((rightColumnFound || !blackSeenRight) && right < height) {
                rightColumnFound = hasEdgeInRange(top, bottom, right, false);
                if (rightColumnFound) {
                    right++;
                    borderMoved = true;
                    blackSeenRight = true;
                } else if (!blackSeenRight) {
                    right++;
                }
            }
            // Reaching the image edge means the region is not enclosed by white, so the search
            // stops and fails.
            if (right >= height) {
                sizeExceeded = true;
                break;
            }

            // Bottom row

            boolean bottomRowFound = true;
            while ((bottomRowFound || !blackSeenBottom) && bottom < width) {
                bottomRowFound = hasEdgeInRange(left, right, bottom, true);
                if (bottomRowFound) {
                    bottom++;
                    borderMoved = true;
                    blackSeenBottom = true;
                } else if (!blackSeenBottom) {
                    bottom++;
                }
            }
            if (bottom >= width) {
                sizeExceeded = true;
                break;
            }

            // Left column

            boolean leftColumnFound = true;
            while ((leftColumnFound || !blackSeenLeft) && left >= 0) {
                leftColumnFound = hasEdgeInRange(top, bottom, left, false);
                if (leftColumnFound) {
                    left--;
                    borderMoved = true;
                    blackSeenLeft = true;
                } else if (!blackSeenLeft) {
                    left--;
                }
            }
            if (left < 0) {
                sizeExceeded = true;
                break;
            }

            // Top row

            boolean topRowFound = true;
            while ((topRowFound || !blackSeenTop) && top >= 0) {
                topRowFound = hasEdgeInRange(left, right, top, true);
                if (topRowFound) {
                    top--;
                    borderMoved = true;
                    blackSeenTop = true;
                } else if (!blackSeenTop) {
                    top--;
                }
            }
            if (top < 0) {
                sizeExceeded = true;
                break;
            }

            if (borderMoved) {
                // Set only once some pass moved a border on black; with no black at all, the inner
                // loops walk to the image edge instead.
                blackSeenAnywhere = true;
            }
        }

        if (sizeExceeded || !blackSeenAnywhere) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The final rectangle's width bounds the diagonal offsets, which run from 1 to one less
        // than it.
        int sizeGuess = right - left;
        ResultPoint topLeft = null;
        for (int i = 1; i < sizeGuess && topLeft == null; i++) {
            // Offset i joins (left, top+i) to (left+i, top) and cuts off the corner. Small offsets
            // test the lines closest to the corner, so the first hit is the black pixel nearest
            // it. At i = 1 the line has length 1 and only its start is tested.
            topLeft = findBlackAlongLine(left, top + i, left + i, top);
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topRight = null;
        for (int i = 1; i < sizeGuess && topRight == null; i++) {
            topRight = findBlackAlongLine(right, top + i, right - i, top);
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint bottomRight = null;
        for (int i = 1; i < sizeGuess && bottomRight == null; i++) {
            bottomRight = findBlackAlongLine(right, bottom - i, right - i, bottom);
        }
        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint bottomLeft = null;
        for (int i = 1; i < sizeGuess && bottomLeft == null; i++) {
            bottomLeft = findBlackAlongLine(left, bottom - i, left + i, bottom);
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        float bottomRightX = bottomRight.getX();
        float bottomRightY = bottomRight.getY();
        float bottomLeftX = bottomLeft.getX();
        float bottomLeftY = bottomLeft.getY();
        float topRightX = topRight.getX();
        float topRightY = topRight.getY();
        float topLeftX = topLeft.getX();
        float topLeftY = topLeft.getY();
        // Compares the bottom-right x with half the image width. Each branch shifts every point by
        // one pixel in x and y with its own signs, and both return topLeft, bottomLeft, topRight,
        // bottomRight in that order.
        if (bottomRightX < height / 2.0f) {
            ResultPoint[] returnArray = new ResultPoint[4];
            returnArray[0] = new ResultPoint(topLeftX - 1, topLeftY + 1);
            returnArray[1] = new ResultPoint(bottomLeftX + 1, bottomLeftY + 1);
            returnArray[2] = new ResultPoint(topRightX - 1, topRightY - 1);
            returnArray[3] = new ResultPoint(bottomRightX + 1, bottomRightY - 1);
            return returnArray;
        } else {
            ResultPoint[] returnArray = new ResultPoint[4];
            returnArray[0] = new ResultPoint(topLeftX + 1, topLeftY + 1);
            returnArray[1] = new ResultPoint(bottomLeftX + 1, bottomLeftY - 1);
            returnArray[2] = new ResultPoint(topRightX - 1, topRightY + 1);
            returnArray[3] = new ResultPoint(bottomRightX - 1, bottomRightY - 1);
            return returnArray;
        }

    }

    /**
     * Tests the inclusive range from left to right along row line when isHorizontal, and along
     * column line otherwise, returning at the first black pixel.
     */
    public final boolean hasEdgeInRange(int left, int right, int line, boolean isHorizontal) {
        if (isHorizontal) {
            for (int x = left; x <= right; x++) {
                if (image.get(x, line)) {
                    return true;
                }
            }
        } else {
            for (int y = left; y <= right; y++) {
                if (image.get(line, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Samples length points from the start toward the end, and the end itself is never sampled.
     * From (10,12) to (12,10) the length rounds from 2.83 to 3, giving samples (10,12), (11,11),
     * (11,11). When start equals end the length is 0, the loop never runs and null comes back.
     */
    public final ResultPoint findBlackAlongLine(float startX, float startY, float endX, float endY) {
        float dx = startX - endX;
        float dy = startY - endY;
        int length = MathUtils.round((float) Math.sqrt(dx * dx + dy * dy));
        float xIncrement = (endX - startX) / length;
        float yIncrement = (endY - startY) / length;
        for (int i = 0; i < length; i++) {
            int x = MathUtils.round(startX + i * xIncrement);
            int y = MathUtils.round(startY + i * yIncrement);
            if (image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }
}
