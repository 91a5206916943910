package app.core;

/** A PDF417 codeword as detected: its value (e) and the row it belongs to (f). */
public final class Codeword {
    public final int e;
    public final int f;

    public Codeword(int value, int rowNumber) {
        this.e = value;
        this.f = rowNumber;
    }
}
