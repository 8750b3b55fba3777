package com.oblatia.rp1.core.blocker;

import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.notification.AppNotifier;

/**
 * Runnable that shows a toast indicating that the system date seems to be off.
 * It should be run in the main thread.
 */
final class InvalidDateToastTask implements Runnable {
	private BlockerService blockerService;

	InvalidDateToastTask(BlockerService service) {
		blockerService = service;
	}
	
	/**
	 * Posts the invalid-date notification before the toast, since Toast.makeText needs a Looper
	 * thread, which is why this must run on the main thread.
	 */
	@Override
	public final void run() {
		final GlobalContext gc = GlobalContext.getInstance();
		AppNotifier.getInstance(gc).showInvalidDateNotification();
		Toast.makeText(gc, blockerService.getString(R.string.invalid_date_toast), Toast.LENGTH_LONG).show();
	}
}
