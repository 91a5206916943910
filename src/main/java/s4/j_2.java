package s4;

/** Stands in for an obfuscated library type of unknown origin (s4.j_2): one end (value) of an ordered pair. */
public final class j_2 {
    public final int value;

    public j_2(int value) {
        this.value = value;
    }
}
