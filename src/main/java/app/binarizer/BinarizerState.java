/*
 * estimateBlackPoint is static and reads only the array passed to it, so it serves these buckets
 * or any other histogram. Nothing here fills the buckets or sets the matrix, which start zeroed
 * and null.
 */
package app.binarizer;

import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

/**
 * A binarizer's state (ZXing's HybridBinarizer keeps it private): the source, a row buffer
 * (luminances), the 32 luminance buckets and the cached black matrix; estimateBlackPoint(buckets)
 * estimates the black point from a histogram.
 */
public final class BinarizerState {
    public final LuminanceSource source;
    public byte[] luminances = new byte[0];
    public final int[] buckets = new int[32];
    public BitMatrix matrix;

    public BinarizerState(LuminanceSource source) {
        this.source = source;
    }

    public static int estimateBlackPoint(int[] buckets) throws NotFoundException {
        int numBuckets = buckets.length;
        int maxBucketCount = 0;
        int firstPeak = 0;
        int firstPeakSize = 0;
        // Strict > keeps the lowest index on a tie, so counts of 5 at buckets 3 and 9 make 3 the
        // first peak.
        for (int x = 0; x < numBuckets; x++) {
            if (buckets[x] > firstPeakSize) {
                firstPeak = x;
                firstPeakSize = buckets[x];
            }
            if (buckets[x] > maxBucketCount) {
                maxBucketCount = buckets[x];
            }
        }
        int secondPeak = 0;
        int secondPeakScore = 0;
        for (int x = 0; x < numBuckets; x++) {
            int distanceToBiggest = x - firstPeak;
            // Squared distance favours a far, smaller peak: count 10 at distance 8 scores 640 and
            // beats count 40 at distance 2, which scores 160.
            int score = buckets[x] * distanceToBiggest * distanceToBiggest;
            if (score > secondPeakScore) {
                secondPeak = x;
                secondPeakScore = score;
            }
        }
        if (firstPeak > secondPeak) {
            int temp = firstPeak;
            firstPeak = secondPeak;
            secondPeak = temp;
        }
        // Peaks no more than numBuckets/16 apart (2 for 32 buckets) leave no valley between light
        // and dark, so no black point is returned.
        if (secondPeak - firstPeak <= numBuckets / 16) {
            throw NotFoundException.getNotFoundInstance();
        }
        int bestValley = secondPeak - 1;
        int bestValleyScore = -1;
        for (int x = secondPeak - 1; x > firstPeak; x--) {
            int fromFirst = x - firstPeak;
            // Low buckets far from the first peak but short of the second score highest.
            int score = fromFirst * fromFirst * (secondPeak - x) * (maxBucketCount - buckets[x]);
            if (score > bestValleyScore) {
                bestValley = x;
                bestValleyScore = score;
            }
        }
        // Shifting by 3 turns a bucket index into a luminance, so bucket 12 gives 96.
        return bestValley << 3;
    }
}
