/*
 * Writes exceptions and errors, with stack traces, to the Android log at error level under one
 * tag.
 */
package app.core.helper;

import android.util.Log;

public class ErrorLogger {
	public static final String TAG = "Forum";

	public static void logException(Exception ex) {
		Log.e(TAG, "exception", ex);
	}

	public static void logError(Error error) {
		Log.e(TAG, "error", error);
	}
}
