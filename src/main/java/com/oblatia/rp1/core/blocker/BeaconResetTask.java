package com.oblatia.rp1.core.blocker;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.GlobalSettings;

/**
 * Checks the alive beacon again and, once the clock is past the recorded start
 * time, re-enables habit logging.
 */
final class BeaconResetTask implements Runnable {
	private BlockerService blockerService;

	BeaconResetTask(BlockerService service) {
		this.blockerService = service;
	}

	@Override
	public final void run() {
		AppLog.debug("BLOCKER", "Checking again Alive Beacon");
		long nowTime = System.currentTimeMillis();
		// The clock must be strictly later than the recorded start time; an equal or earlier clock
		// leaves habit logging off and the listener in place.
		if (nowTime > blockerService.foregroundTimer.getLastBeatTime()) {
			AppLog.debug("BLOCKER", "Time seems to be ok again");
			Analytics.getInstance().track("Beacon reset after 30 seconds delay");
			GlobalSettings.getInstance().setHabitLogging(true);
			blockerService.setListener(null);
		}
	}

}
