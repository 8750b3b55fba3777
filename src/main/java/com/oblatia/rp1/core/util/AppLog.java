/*
 * Routes each log call through writeLog, which drops messages below minLevel and copies, with a
 * timestamp, those at or above minFileLevel into a shared 150-entry RingBuffer. Messages that pass
 * then go to the Android log. Levels run from 0 (verbose) to 4 (error), and the per-level methods
 * differ only in level, Log call and whether a Throwable is attached. getBufferedLogs returns a
 * new list of the buffered entries, oldest first.
 */
package com.oblatia.rp1.core.util;

import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Wrapper for the Android logging mechanism.
 *
 * The app by default is not shipped with threading information.
 * You can temporarily turn this on by invoking setVerbose.
 *
 * Each log statement that passes the minimum threshold and reaches
 * the buffer level is also kept in an in-memory ring buffer.
 */
public final class AppLog {

  // indexed by the internal levels 0 (verbose) to 5
  private static final String[] levelNames =
      new String[] {"V", "D", "I", "W", "E", "X"};

  /**
   * When true, each message sent to the Android log is prefixed "[UI] " on the main looper's
   * thread and "[BG] " on any other thread; buffered entries never carry the prefix.
   */
  private static boolean threadMarkers;

  private static int minLevel = 0;
  /**
   * Verbose (0) passes minLevel by default but is never buffered, since buffering starts at debug
   * (1).
   */
  private static int minFileLevel = 1;

  private static RingBuffer buffer = new RingBuffer(150);
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

  public static void setVerbose(boolean isVerbose) {
    threadMarkers = isVerbose;
    // Non-verbose mode raises the threshold to info (2), so debug and verbose calls return 0
    // without logging or buffering.
    minLevel = isVerbose ? 0 : 2;
  }

  public static Collection getBufferedLogs() {
    return buffer.snapshot();
  }

  public static int verbose(String tag, String msg) {
    // Returns the Android Log call's result, or 0 when the level is filtered out.
    if (writeLog(0, tag, msg, null)) {
      return Log.v(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg);
    }
    return 0;
  }

  public static int debug(String tag, String msg) {
    if (writeLog(1, tag, msg, null)) {
      return Log.d(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg);
    }
    return 0;
  }

  /**
   * Logs and buffers at debug level (1) with Log.d, attaching the throwable's stack trace.
   */
  public static int verboseWithError(String tag, String msg, Throwable tr) {
    if (writeLog(1, tag, msg, tr)) {
      return Log.d(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg, tr);
    }
    return 0;
  }

  public static int info(String tag, String msg) {
    if (writeLog(2, tag, msg, null)) {
      return Log.i(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg);
    }
    return 0;
  }

  public static int info(String tag, String msg, Throwable tr) {
    if (writeLog(2, tag, msg, tr)) {
      return Log.i(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg, tr);
    }
    return 0;
  }

  public static int warn(String tag, String msg) {
    if (writeLog(3, tag, msg, null)) {
      return Log.w(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg);
    }
    return 0;
  }

  public static int warnWithError(String tag, String msg, Throwable tr) {
    if (writeLog(3, tag, msg, tr)) {
      return Log.w(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg, tr);
    }
    return 0;
  }

  public static int error(String tag, String msg) {
    if (writeLog(4, tag, msg, null)) {
      return Log.e(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg);
    }
    return 0;
  }

  public static int errorWithError(String tag, String msg, Throwable tr) {
    if (writeLog(4, tag, msg, tr)) {
      return Log.e(tag, threadMarkers ? (Looper.myLooper() == Looper.getMainLooper() ? "[UI] " : "[BG] ") + msg : msg, tr);
    }
    return 0;
  }

  public static String getStackTrace(Throwable throwable) {
    return Log.getStackTraceString(throwable);
  }

  private static boolean writeLog(int level, String tag, String msg, Throwable tr) {
    if (level < minLevel) return false;
    if (level >= minFileLevel) {
      String charLevel = levelNames[level];
      String currTime;
      synchronized (AppLog.class) {
        // SimpleDateFormat keeps internal state, so concurrent loggers format under the class
        // lock.
        currTime = timeFormat.format(new Date());
      }

      // Example: warn("Net", "down") buffers "MM-dd HH:mm:ss.SSS W/Net down" with the current time
      // filled in. A throwable appends its stack trace after a space.
      StringBuilder builder = new StringBuilder(msg.length() + 32)
          .append(currTime).append(" ").append(charLevel)
          .append("/").append(tag).append(" ").append(msg);

      if (tr != null) {
        builder.append(" ").append(Log.getStackTraceString(tr));
      }
      buffer.add(builder);
    }
    return true;
  }
}
