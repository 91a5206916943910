package h6;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Stands in for Crashlytics' CrashlyticsController (not on the build): its worker executor (e), the
 * report sender (m) and the signal that the reports were handled (q); b(controller) is its task.
 */
public final class n_2 {
    public final Executor e;
    public final ReportSender m;
    public final TaskCompletionSource q = new TaskCompletionSource();

    public n_2(Executor worker, ReportSender sender) {
        this.e = worker;
        this.m = sender;
    }

    public static Task b(n_2 controller) {
        return controller.q.getTask();
    }
}
