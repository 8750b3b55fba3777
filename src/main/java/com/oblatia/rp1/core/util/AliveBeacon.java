/*
 * Keeps two marker files in the app's files directory whose modification time records the last
 * heartbeat, and detects a system clock set backwards. Callers get an instance through getAlive or
 * getCrash, call beat repeatedly, and read getLastBeatTime or hasClockWentBack; reset restarts
 * tracking from the current time.
 */
package com.oblatia.rp1.core.util;

import com.oblatia.rp1.core.ctx.GlobalContext;

import java.io.File;
import java.io.IOException;

public final class AliveBeacon {

  private static AliveBeacon aliveBeacon;
  private static AliveBeacon crashBeacon;

  private final File file;
  private boolean checkPastDates;
  private long intervalMillis;
  private long lastBeatTime;
  private boolean clockWentBack = false;

  public static AliveBeacon getAlive() {
    if (aliveBeacon == null) {
      try {
        // ALIVE checks for past dates and touches its file at most every 10000 ms. CRASH, below,
        // skips the date check and, with an interval of 0, touches its file on any beat whose time
        // is later than the last one.
        aliveBeacon = new AliveBeacon("ALIVE", true, 10000);
      } catch (IOException e) {
        AppLog.error("AliveBeacon", "Could not create Alive beacon file");
      }
    }
    return aliveBeacon;
  }

  public static AliveBeacon getCrash() {
    if (crashBeacon == null) {
      try {
        crashBeacon = new AliveBeacon("CRASH", false, 0);
      } catch (IOException e) {
        AppLog.error("AliveBeacon", "Could not create Crash beacon file");
      }
    }
    return crashBeacon;
  }

  private AliveBeacon(String filename, final boolean checkPastDates, final long intervalMillis) throws IOException {
    this.checkPastDates = checkPastDates;
    this.intervalMillis = intervalMillis;
    file = new File(GlobalContext.getInstance().getFilesDir(), filename);
    if (!file.exists()) {
      file.createNewFile();
    }
    lastBeatTime = file.lastModified();
  }

  // Touches the beacon file at most once per interval and stops once the clock went back.
  public final AliveBeacon beat() {
    if (clockWentBack) return this;
    long now = System.currentTimeMillis();
    if (checkPastDates && now < lastBeatTime) {
      AppLog.warn("AliveBeacon", String.format("New date in the past! %s -> %s", lastBeatTime, now));
      clockWentBack = true;
    } else if ((now - lastBeatTime) > intervalMillis) {
      lastBeatTime = now;
      file.setLastModified(lastBeatTime);
    }
    return this;
  }

  public final boolean hasClockWentBack() {
    return clockWentBack;
  }

  public final void reset() {
    AppLog.info("AliveBeacon", "Resetting Beacon information");
    lastBeatTime = System.currentTimeMillis();
    file.setLastModified(lastBeatTime);
    clockWentBack = false;
  }

  public final long getLastBeatTime() {
    return lastBeatTime;
  }
}
