/*
 * All tasks share one cached thread pool, so several can run at once. Status goes from PENDING to
 * RUNNING in execute, then to FINISHED after the main-thread post, or at once when onPreExecute
 * has cancelled. Cancelling only sets a flag, which is checked before and after doInBackground.
 */
package app.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task in the manner of AsyncTask: onPreExecute runs on the caller's thread, doInBackground on a
 * background thread unless the task was cancelled, then onPostExecute on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final Executor EXECUTOR = Executors.newCachedThreadPool();
	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled;

	public final Status getStatus() {
		return status;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// A running doInBackground is not interrupted, and true is returned whatever the state.
		cancelled = true;
		return true;
	}

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onProgressUpdate(Progress... values) {
	}

	public void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
		status = Status.RUNNING;
		onPreExecute();
		// A cancel made in onPreExecute stops here, so neither doInBackground nor onPostExecute
		// runs.
		if (cancelled) {
			status = Status.FINISHED;
			return this;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// An exception from doInBackground escapes on the pool thread, so nothing is
				// posted and status stays RUNNING.
				final Result result = cancelled ? null : doInBackground(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							// A cancel made while doInBackground ran still stops onPostExecute.
							if (!cancelled)
								onPostExecute(result);
						} finally {
							// FINISHED is set even when onPostExecute throws.
							status = Status.FINISHED;
						}
					}
				});
			}
		});
		return this;
	}
}
