package crashlytics;

/** Stands in for Crashlytics' CrashlyticsCore (not on the build): the holder of the crash-report controller. */
public final class CrashlyticsCore {
    public final CrashlyticsController controller;

    public CrashlyticsCore(CrashlyticsController controller) {
        this.controller = controller;
    }
}
