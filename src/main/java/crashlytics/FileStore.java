package crashlytics;

import java.io.File;

/** Stands in for Crashlytics' FileStore (not on the build): the directory that crash marker files are kept in. */
public final class FileStore {
    public final File directory;

    public FileStore(File directory) {
        this.directory = directory;
    }
}
