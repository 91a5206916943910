package h6;

/** Holds the crash-report controller (e). */
public final class k_2 {
    public final n_2 e;

    public k_2(n_2 controller) {
        this.e = controller;
    }
}
