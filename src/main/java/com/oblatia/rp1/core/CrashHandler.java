/*
 * Handles uncaught exceptions for the app. It logs the error locally and to analytics, appends the
 * stack trace to a private crash.dump file, records the crash in a beacon and in preferences, and
 * resets the rating state. It then takes one of three outcomes. It kills the process when crash
 * recovery is on and the crash came within 15 seconds of the stored start time. It schedules a
 * relaunch and kills the process when the crash is on the main thread. Otherwise it posts a toast.
 * readCrashDump and deleteCrashDump let later code read and clear the accumulated dump.
 */
package com.oblatia.rp1.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.f;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.util.AliveBeacon;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.LongSetting;
import com.oblatia.rp1.view.rate.AppRater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  /**
   * Package-visible so CrashToastRunnable can reach the context from the main thread.
   */
  Context context;

  public CrashHandler(Context context) {
    this.context = context;
  }

	public final void uncaughtException(Thread th, Throwable ex) {

		AppLog.errorWithError("CrashHandler", "uncaughtException: ", ex);
		Analytics.getInstance().logError("[uncaught]", ex.getMessage(), ex);

		// dump stack trace to file for report
    Context context = this.context;
    try {
      // MODE_APPEND keeps earlier traces, so crash.dump grows with each crash until
      // deleteCrashDump removes it; any I/O failure is swallowed so the rest of the handler still
      // runs.
      FileOutputStream fileOutputStream = context.openFileOutput("crash.dump", Context.MODE_APPEND);
      BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
      bufferedOutputStream.write(AppLog.getStackTrace(ex).getBytes());
      bufferedOutputStream.close();
      fileOutputStream.close();
    } catch (Exception e) {}

		AliveBeacon.getCrash().beat();

		// the rating prefs are opened by the first AppRater; a crash may come before any exists
		new AppRater(context);
		AppRater.reset();

    AppPreferences appPrefs = new AppPreferences();
    // Set before the branches below, which may end the process.
    appPrefs.setFlag(BooleanSetting.Crashed, true);

		boolean isOnMainThread = Looper.getMainLooper().getThread() == th;
		// Uptime is measured against the start time stored in preferences; for example, a start
		// stored 9,000 ms before the crash gives 9000, which is under the 15,000 ms limit on the
		// next line.
		long timeSinceStartup = System.currentTimeMillis() - appPrefs.getTimeSetting(LongSetting.OTAppStartTime);
		boolean crashRecovery = GlobalContext.getAppState().crashRecovery;
		boolean triedBefore = timeSinceStartup < 15 * 1000;
		AppLog.errorWithError("CrashHandler", "Crash (un)caught:"
			+ "\n  Main Thread: " + isOnMainThread
			+ "\n  Crashed too fast: " + triedBefore + "(" + timeSinceStartup + " ms uptime)"
			+ "\n  Crash recovery: " + crashRecovery
			+ "\n  Exception: " + ex.getMessage(), ex);

		// When crashRecovery is set and the crash came less than 15 s after start, no relaunch is
		// scheduled, so repeated crashes at startup end the process instead of restarting it
		// again.
		if (crashRecovery && triedBefore) {
			Exception error = new Exception(
				"th = " + timeSinceStartup + "; previous = '" + ex.getMessage() + "'", ex);
			Analytics.getInstance().logError("[loopofdeath]", ex.getMessage(), error);
			killApp();
		} else if (isOnMainThread) {
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent restartIntent = GlobalContext.getInstance().router.getStartIntent(context);
			restartIntent.putExtra("crash", true);
			// The alarm's PendingIntent outlives this process, so the start intent, flagged with
			// the crash extra, can launch after killApp ends the process.
			PendingIntent intent = PendingIntent.getActivity(context, 0, restartIntent, 0);
			mgr.set(AlarmManager.ELAPSED_REALTIME, 1000, intent);
			killApp();
		} else {
			// show the user a toast so that it is clear that something went wrong and the app is not
			// just not reacting as it should (even though it acutally is). Run on main thread.
			new Handler(Looper.getMainLooper()).post(new CrashToastRunnable(this));
		}
	}

  private static void killApp() {
    Process.killProcess(Process.myPid());
    System.exit(1);
  }

  /**
   * Removes crash.dump from the app's files directory if present; failures are ignored.
   */
  public static void deleteCrashDump(Context context) {
    try {
      File crashDump = new File(context.getFilesDir(), "crash.dump");
      if (crashDump.exists()) {
        crashDump.delete();
      }
    } catch (Exception e) {}
  }

  /**
   * Returns the whole crash.dump content decoded as UTF-8, or an empty string when the file is
   * missing or reading fails.
   */
  public static String readCrashDump(Context context) {
    FileInputStream fileInputStream = null;
    try {
      fileInputStream = context.openFileInput("crash.dump");
      if (fileInputStream != null) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        byte[] buffer = f.c(bufferedInputStream);
        bufferedInputStream.close();
        fileInputStream.close();

        return new String(buffer, "UTF-8");
      }
    } catch (Exception ex) {
    } finally {
      // Closes the stream when an exception skipped the close calls above.
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (Exception e) {}
      }
    }
		return "";
  }
}
