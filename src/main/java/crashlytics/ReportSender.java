package crashlytics;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/** Stands in for Crashlytics' report sender (not on the build): sends the stored crash reports on an executor. */
public interface ReportSender {
    Task sendReports(Object unused, Executor executor);
}
