/*
 * Holds a polynomial over a GaloisField, highest degree first, and provides evaluation, addition,
 * multiplication and shifting by a monomial. Coefficient products go through GaloisField.multiply
 * and coefficient sums are XOR. The constructor normalizes its input so that only the zero
 * polynomial {0} has a leading zero, which degree() and isZero() rely on. Operations build new
 * polynomials, though add can return an operand itself. The constructor may keep the caller's
 * array as is, so later changes to that array show through.
 */
package app.reedsolomon;

/**
 * A polynomial over a GaloisField, coefficients highest degree first, with leading zeros removed
 * (ZXing's GenericGFPoly, package-private in the library).
 */
public final class GaloisPoly {
    private final GaloisField field;
    private final int[] coefficients;

    public GaloisPoly(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        // Strips leading zeros: {0,0,3,1} becomes {3,1} with degree 1, and an all-zero array
        // becomes {0}.
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    public int degree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Holds only because the constructor leaves a leading zero in {0} alone.
        return coefficients[0] == 0;
    }

    public int coefficient(int degree) {
        // Counts from the end: for {3,1}, coefficient(0) is 1 and coefficient(1) is 3.
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        // At zero only the constant term survives.
        if (a == 0) {
            return coefficient(0);
        }
        // Horner's rule: each step multiplies by a and XORs in the next coefficient.
        int result = coefficients[0];
        for (int i = 1; i < coefficients.length; i++) {
            result = field.multiply(a, result) ^ coefficients[i];
        }
        return result;
    }

    public GaloisPoly add(GaloisPoly other) {
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            smaller = other.coefficients;
            larger = coefficients;
        }
        int[] sum = new int[larger.length];
        // Aligns the shorter array to the low-degree end, so the longer one's high terms copy over
        // unchanged; {1,2,3}+{4,5} gives {1,2^4,3^5}.
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        return new GaloisPoly(field, sum);
    }

    public GaloisPoly multiply(GaloisPoly other) {
        if (isZero() || other.isZero()) {
            return field.zeroPoly;
        }
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                // The product of each pair of terms lands in slot i+j, and XOR accumulates them
                // because addition in this field is XOR.
                product[i + j] ^= field.multiply(coefficients[i], other.coefficients[j]);
            }
        }
        return new GaloisPoly(field, product);
    }

    public GaloisPoly scale(int scalar) {
        return multiplyByMonomial(0, scalar);
    }

    public GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.zeroPoly;
        }
        // Trailing zeros shift every term up by degree: {3,1} times 2x^2 gives {3·2,1·2,0,0}.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPoly(field, product);
    }
}
