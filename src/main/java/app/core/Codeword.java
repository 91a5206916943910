package app.core;

/** Stands in for ZXing's package-private PDF417 Codeword: its value (e) and the row it belongs to (f). */
public final class Codeword {
    public final int e;
    public final int f;

    public Codeword(int value, int rowNumber) {
        this.e = value;
        this.f = rowNumber;
    }
}
