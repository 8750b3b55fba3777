package com.oblatia.rp1.view.reminder;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.GlobalSettings;

/**
 * Reminder timer. Shows a reminder toast after the configured interval and restarts until it is stopped.
 */
public final class ReminderManager {
	public static String TAG = "Reminder";
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static ReminderManager instance;

	private boolean running = false;
	private boolean stopped = false;
	/**
	 * The running flag stays true while paused, so start() does nothing until resume() or
	 * restart().
	 */
	private boolean paused = false;
	private Context context = GlobalContext.getInstance();
	private GlobalSettings allowance = GlobalSettings.getInstance();
	// ticker for 10% of the time doing onTick() callback
	private CountDownTimer timer;

	private ReminderManager() {
		// onFinish() after the configured interval
		long lengthInMillis = 1000L * 60L * this.context.getResources().getInteger(R.integer.globalSettings_showReminderInterval_inMin);
		timer = new ReminderTimer(this, lengthInMillis, (int) lengthInMillis / 10);
	}

	public static ReminderManager getInstance() {
		if (instance == null) {
			instance = new ReminderManager();
		}
		return instance;
	}

	/**
	 * start reminder.
	 * 
	 */
	public final void start() {
		AppLog.debug(TAG, "start");
		// This is a no-op while running or after stop(); only restart() clears stopped.
		if (!this.running && !this.stopped) {
			// Cancel before start, so a second countdown never runs alongside the first.
			timer.cancel();
			timer.start();
			this.running = true;
			AppLog.debug(TAG, "started");
		}
	}

	/**
	 * restart (reprogram) reminder.
	 */
	public final void restart() {
		AppLog.debug(TAG, "restart");
		// The order is needed: stop() clears running, so start() always begins a fresh full
		// interval.
		this.stop();
		this.stopped = false;
		this.paused = false;
		this.start();
		AppLog.debug(TAG, "restarted");
	}

	/**
	 * stop reminder.
	 */
	public final void stop() {
		AppLog.debug(TAG, "stop");
		this.running = false;
		this.stopped = true;
		timer.cancel();
		AppLog.debug(TAG, "stopped");
	}

	/**
	 * show short reminder toast. called by ReminderTimer.
	 */
	protected final void showReminderToast() {
		String message = context.getResources().getString(R.string.reminder_description_short);
		Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
	}

	public final void pause() {
		// Ignored after stop(), so a stopped reminder cannot be paused into a resumable state.
		if (!stopped) {
			if(!paused) {
				AppLog.debug(TAG, "pause");
				paused = true;
				timer.cancel();
				AppLog.debug(TAG, "paused");
			}
		}
	}

	/**
	 * resume reminder. starts the timer again from the full interval.
	 */
	public final void resume() {
		if (paused) {
			AppLog.debug(TAG, "resume");
			paused = false;
			if (!stopped && running) {
				timer.start();
				AppLog.debug(TAG, "resumed");
			}
		}
	}

	public final void startIfAllowed() {
		AppLog.debug(TAG, "startIfAllowed");
		// When reminders are disabled, the current timer state is left untouched.
		if (allowance.isShowReminder()) {
			restart();
		}
	}
}
