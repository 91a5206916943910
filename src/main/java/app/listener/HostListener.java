package app.listener;

/** A listener of a kind, bound to the object that registered it. */
public final class HostListener {
    public final int kind;
    public final Object target;

    public HostListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
