/*
 * Background task for the past-data preload. It logs the past 14 days through PastLogger, closes
 * the progress dialog if it is showing, clears the fragment's pre-populating flag and posts the
 * callback to the view so the facts refresh.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.view.View;

import com.oblatia.rp1.core.facts.PastLogger;
import com.oblatia.rp1.core.util.AppLog;

final class PreloadRunnable implements Runnable{

	private PastLogger logger;
	private HabitLabMainFragment fragment;
	private Runnable callback;
	private View view;
	
	PreloadRunnable(
			HabitLabMainFragment fragment,
			PastLogger logger,
			View view, 
			Runnable callback
			) {
		this.fragment = fragment;
		this.logger = logger;
		this.view = view;
		this.callback = callback;
	}
	
	public void run() {
		AppLog.debug("HabitLabMainFragment", "pl run");
		try {
			logger.logPastDays(14);
		}
		catch (Throwable e) {
			// ignored, the facts are filled with what was logged
		}
		
		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();	
		}
		
		/*
		 * Clean up: update UI in callback
		 */
		fragment.isPrePopulating = false;
		view.post(callback);
	}

}
