package scanner;

import android.os.Handler;

/** A decoder thread's state: whether it runs, the lock that guards it, the handler it reports to. */
public final class PreviewHolder {
    public final Object lock = new Object();
    public boolean running;
    public final Handler handler;

    public PreviewHolder(Handler handler) {
        this.handler = handler;
    }
}
