package h6;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/** Sends the stored crash reports on an executor. */
public interface ReportSender {
    Task t(Object unused, Executor executor);
}
