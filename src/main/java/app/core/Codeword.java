package app.core;

/** Stands in for ZXing's package-private PDF417 Codeword: its value and the row it belongs to. */
public final class Codeword {
    public final int value;
    public final int rowNumber;

    public Codeword(int value, int rowNumber) {
        this.value = value;
        this.rowNumber = rowNumber;
    }
}
