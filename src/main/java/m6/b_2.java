package m6;

import java.io.File;

/** Stands in for Crashlytics' FileStore (not on the build): the directory (b) that crash marker files are kept in. */
public final class b_2 {
    public final File b;

    public b_2(File directory) {
        this.b = directory;
    }
}
