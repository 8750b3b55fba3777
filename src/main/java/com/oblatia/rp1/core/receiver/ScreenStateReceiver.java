package com.oblatia.rp1.core.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.event.EventLogger;
import com.oblatia.rp1.core.events.types.DeviceScreenOffEvent;
import com.oblatia.rp1.core.events.types.DeviceScreenOnEvent;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.util.AppLog;

/**
 * A combined listener for various events triggered by changes in screen state. <br/>
 * Currently listens to the following broadcasts: 
 * <ul><li>Intent.ACTION_SCREEN_ON</li>
 * <li>Intent.ACTION_SCREEN_OFF</li>
 * <li>Intent.ACTION_USER_PRESENT</li></ul><br/>
 * 
 * When the screen turns off, the habit logger ends logging and the blocker service is stopped.
 * When the lock screen is shown, the locked state is stored; when the device is unlocked, the blocker
 * service is started and the time spent in the lock screen is reported.
 * <br/>
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
	

	private static long lockStartTime;
	
	// Singleton instance
	private static ScreenStateReceiver instance;
	
	private static String TAG = "ScreenStateReceiver";

	/**
	 * Registers this broadcast receiver. This will start listening to state changes in the device
	 */
	public static void register(Context context) {
	
		if (instance == null)
			instance = new ScreenStateReceiver();
		
		context.registerReceiver(instance, new IntentFilter(Intent.ACTION_SCREEN_ON));
		context.registerReceiver(instance, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		context.registerReceiver(instance, new IntentFilter(Intent.ACTION_USER_PRESENT));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// Read before this event changes any flags, so the check at the end can detect a
		// locked-to-unlocked transition.
		boolean wasLocked = PhoneState.isSet(PhoneStateFlag.ScreenLocked);
		AppLog.debug(TAG, "onReceive, wasLocked: "+wasLocked + " getbits: "+PhoneState.getMasked(PhoneStateFlag.ScreenLocked));
		
		
		// Check if the screen is turning off
		if ( action.equals(Intent.ACTION_SCREEN_OFF) ) {
			// Screen off ends app and device logging and stops the blocker regardless of lock
			// state.
			AppLog.info(TAG, "Device screen turned off");
			PhoneState.enable(PhoneStateFlag.ScreenOff);
			
			// End logging of any running app and of the device session
			HabitLogger.endApp();			
			HabitLogger.endDevice();
			
			EventLogger.log(new DeviceScreenOffEvent());
			BlockerService.forceStop(context);
		}
		else { // Screen is turning on
			
			// Both SCREEN_ON and USER_PRESENT reach here; the keyguard state alone decides locked
			// versus unlocked.
			if ( keyguardManager.inKeyguardRestrictedInputMode() ) {
				// The lock screen is shown, so the device is locked
				AppLog.info(TAG, "Entered lock screen");
				PhoneState.enable(PhoneStateFlag.ScreenLocked);
				boolean islocked = PhoneState.isSet(PhoneStateFlag.ScreenLocked);
				AppLog.debug(TAG, "isLocked: "+islocked);
				Analytics.getInstance().subscribe("lockscreen", "entered", 0);
				// Read only when leaving the lock screen; its value is meaningful only while
				// ScreenLocked was set.
				lockStartTime = System.currentTimeMillis();
				
			}
			else {
				AppLog.info(TAG, "Screen Unlocked");
				// Habit logging and the screen-on event start only when the blocker service was
				// actually started.
				if (BlockerService.startIfNeeded(context)) {
					AppLog.debug(TAG, "blocker started, start HabitLogger");

					HabitLogger.startDevice();
					EventLogger.log(new DeviceScreenOnEvent());
				}
				// The lock-screen duration below is reported only if enabling ScreenOn leaves
				// ScreenLocked unset.
				PhoneState.enable(PhoneStateFlag.ScreenOn);				
			}
		}
		AppLog.debug(TAG, "getbits: "+PhoneState.getMasked(PhoneStateFlag.ScreenLocked));
		

		
		// If this was the unlock event, count how long the user was in the lock screen
		boolean isLocked = PhoneState.isSet(PhoneStateFlag.ScreenLocked);
		AppLog.debug(TAG, "wasLocked: "+wasLocked+", isLocked: "+isLocked);
		if (wasLocked && !isLocked) {
			// Whole seconds by integer division: for example, 12,500 ms gives 12.
			long duration = (System.currentTimeMillis() - lockStartTime)/1000;
			AppLog.info(TAG, "User spent "+duration+" seconds in the lock screen");			
			Analytics.getInstance().subscribe("lockscreen", "left", duration);
		}
		
	}

}
