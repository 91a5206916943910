package scanner;

import android.os.Handler;

/** Stands in for zxing-android-embedded DecoderThread's private state: running, its lock, the handler it reports to. */
public final class PreviewHolder {
    public final Object lock = new Object();
    public boolean running;
    public final Handler handler;

    public PreviewHolder(Handler handler) {
        this.handler = handler;
    }
}
