package app.listener;

/** Stands in for that registry's obfuscated listener of unknown origin (listeners.Listener): a kind and its target. */
public final class HostListener {
    public final int kind;
    public final Object target;

    public HostListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
