/*
 * A lazily created singleton that wraps one single-thread executor, so the tasks passed to execute
 * run one at a time, in the order they were submitted, on a background thread.
 */
package alberen.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's log and download tasks one after another on a background thread. */
public class TaskExecutor {

	private static TaskExecutor instance;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		// Returns at once; the task runs later on the executor's thread.
		executor.execute(task);
	}
}
