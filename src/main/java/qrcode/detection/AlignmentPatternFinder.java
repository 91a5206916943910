/*
 * Finds QR alignment patterns in a BitMatrix. A row scanner passes each white-black-white run
 * triple to foundPatternCross, and for triples that pass it calls handlePossibleCenter. That
 * method checks the same pattern vertically through the horizontal centre. A first sighting is
 * stored in possibleCenters and reported to the callback, and a later sighting near a stored one
 * returns their average as the found pattern. Only possibleCenters changes after construction.
 */
package qrcode.detection;

import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;

/**
 * Looks for a QR alignment pattern (1:1:1 white-black-white runs) in an area of the image (ZXing's
 * AlignmentPatternFinder is package-private): possibleCenters holds the candidates, startX/startY
 * the area's left/top, width/height its size; foundPatternCross(counts) tests a row's runs,
 * handlePossibleCenter(y, x, counts) confirms a centre.
 */
public final class AlignmentPatternFinder {
    public final BitMatrix image;
    public final ArrayList<AlignmentPattern> possibleCenters = new ArrayList<>(5);
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    public final float moduleSize;
    public final ResultPointCallback callback;

    public AlignmentPatternFinder(BitMatrix image, int startX, int startY, int width, int height, float moduleSize, ResultPointCallback callback) {
        this.image = image;
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        this.callback = callback;
    }

    /**
     * Gives the middle of the black run from the index just past the last white run. For counts
     * {2,3,2} ending at 20, the black run ends at 18 and its middle is 18 - 1.5 = 16.5.
     */
    private static float centerFromEnd(int[] stateCount, int end) {
        return (end - stateCount[2]) - stateCount[1] / 2.0f;
    }

    public boolean foundPatternCross(int[] stateCount) {
        // Each run must be less than half a module from moduleSize. With moduleSize 4, runs of 3
        // to 5 pass, while 2 or 6 differ by 2, which is not below 2, and fail.
        float maxVariance = moduleSize / 2.0f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(moduleSize - stateCount[i]) >= maxVariance) {
                return false;
            }
        }
        return true;
    }

    private float crossCheckVertical(int startI, int centerJ, int maxCount, int originalStateCountTotal) {
        int maxI = image.getHeight();
        int[] stateCount = new int[3];
        int i = startI;
        // Walks up from the start row through black, then through the white above it. Reaching the
        // top edge inside the black run, or any run exceeding maxCount, rejects the candidate.
        while (i >= 0 && image.get(centerJ, i) && stateCount[1] <= maxCount) {
            stateCount[1]++;
            i--;
        }
        if (i < 0 || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i >= 0 && !image.get(centerJ, i) && stateCount[0] <= maxCount) {
            stateCount[0]++;
            i--;
        }
        if (stateCount[0] > maxCount) {
            return Float.NaN;
        }
        // Walks down from the row below the start, adding to the same black count. Reaching the
        // bottom edge rejects the candidate.
        i = startI + 1;
        while (i < maxI && image.get(centerJ, i) && stateCount[1] <= maxCount) {
            stateCount[1]++;
            i++;
        }
        if (i == maxI || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i < maxI && !image.get(centerJ, i) && stateCount[2] <= maxCount) {
            stateCount[2]++;
            i++;
        }
        if (stateCount[2] > maxCount) {
            return Float.NaN;
        }
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        // The vertical total must differ from the horizontal one by less than 40%. With a
        // horizontal total of 10, a vertical 14 gives 20 >= 20 and is rejected, while 13 passes.
        if (5 * Math.abs(stateCountTotal - originalStateCountTotal) >= 2 * originalStateCountTotal) {
            return Float.NaN;
        }
        return foundPatternCross(stateCount) ? centerFromEnd(stateCount, i) : Float.NaN;
    }

    public AlignmentPattern handlePossibleCenter(int i, int j, int[] stateCount) {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        float centerJ = centerFromEnd(stateCount, j);
        float centerI = crossCheckVertical(i, (int) centerJ, 2 * stateCount[1], stateCountTotal);
        if (!Float.isNaN(centerI)) {
            float estimatedModuleSize = (stateCount[0] + stateCount[1] + stateCount[2]) / 3.0f;
            for (AlignmentPattern center : possibleCenters) {
                // A stored candidate within one estimated module on both axes, with a close module
                // size, confirms this one. The average is returned and nothing new is stored.
                if (Math.abs(centerI - center.getY()) <= estimatedModuleSize && Math.abs(centerJ - center.getX()) <= estimatedModuleSize) {
                    float moduleSizeDiff = Math.abs(estimatedModuleSize - center.estimatedModuleSize);
                    if (moduleSizeDiff <= 1.0f || moduleSizeDiff <= center.estimatedModuleSize) {
                        return new AlignmentPattern((center.getX() + centerJ) / 2.0f, (center.getY() + centerI) / 2.0f, (center.estimatedModuleSize + estimatedModuleSize) / 2.0f);
                    }
                }
            }
            AlignmentPattern point = new AlignmentPattern(centerJ, centerI, estimatedModuleSize);
            possibleCenters.add(point);
            if (callback != null) {
                callback.foundPossibleResultPoint(point);
            }
        }
        return null;
    }
}
