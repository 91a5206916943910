package crashlytics;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Stands in for Crashlytics' CrashlyticsController (not on the build): its worker executor, the
 * report sender and the signal that the reports were handled; reportsHandledTask(controller) is
 * its task.
 */
public final class CrashlyticsController {
    public final Executor worker;
    public final ReportSender reportSender;
    public final TaskCompletionSource reportsHandled = new TaskCompletionSource();

    public CrashlyticsController(Executor worker, ReportSender sender) {
        this.worker = worker;
        this.reportSender = sender;
    }

    public static Task reportsHandledTask(CrashlyticsController controller) {
        return controller.reportsHandled.getTask();
    }
}
