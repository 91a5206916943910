package profile;

/** Told the result of a profile install (the result half of ProfileInstaller's DiagnosticsCallback). */
public interface InstallResultHandler {
    void onResultReceived(int resultCode, Object data);
}
