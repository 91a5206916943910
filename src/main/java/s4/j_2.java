package s4;

/** One end (a) of an ordered pair. */
public final class j_2 {
    public final int a;

    public j_2(int value) {
        this.a = value;
    }
}
