package h6;

/** Stands in for a Crashlytics holder of the crash-report controller (e) (not on the build). */
public final class k_2 {
    public final n_2 e;

    public k_2(n_2 controller) {
        this.e = controller;
    }
}
