/*
 * Shows the crash handler's internal-error message as a long toast, using the application context
 * held by the CrashHandler that posted it.
 */
package com.oblatia.rp1.core;

import android.widget.Toast;

import com.oblatia.rp1.R;

final class CrashToastRunnable implements Runnable {
	private CrashHandler crashHandler;

	CrashToastRunnable(CrashHandler handler) {
		this.crashHandler = handler;
	}

	public final void run() {
		Toast.makeText(crashHandler.context.getApplicationContext(),
			R.string.crashHandler_internal_error, Toast.LENGTH_LONG).show();
	}
}
