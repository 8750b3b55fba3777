/*
 * Wraps two private SharedPreferences files behind typed getters and setters: the main one, and a
 * separate one for the handle-movement flag. The BooleanSetting and LongSetting enums supply each
 * key and default, so getFlag and getTimeSetting return the enum default when nothing is stored.
 * Most setters use commit, which writes synchronously. The static helpers post toasts to the main
 * thread.
 */
package com.oblatia.rp1.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.view.main.TopScreen;

public class AppPreferences {
  private SharedPreferences prefs;
  private SharedPreferences knobPrefs;

  public AppPreferences() {
    prefs = GlobalContext.getInstance().getSharedPreferences("offtimeapppref", Context.MODE_PRIVATE);
    knobPrefs = GlobalContext.getInstance().getSharedPreferences("knob", Context.MODE_PRIVATE);
  }

  public final String getRandomSeed() {
    return prefs.getString("randomSeed", null);
  }

  public final void setRandomSeed(String seed) {
    // commit blocks until the value is written, so the seed is stored before this returns.
    prefs.edit().putString("randomSeed", seed).commit();
  }

  public final int getLastAppVersion() {
    return prefs.getInt("lastAppVersion", 0);
  }

  public final void setLastAppVersion(int version) {
    prefs.edit().putInt("lastAppVersion", version).commit();
  }

  public final void setAppBlockingMethod(String methodClassName) {
    prefs.edit().putString("appBlockingMethod", methodClassName).commit();
  }

  public final String getAppBlockingMethod() {
    return prefs.getString("appBlockingMethod", null);
  }

  public final void setLastTopScreen(TopScreen menuPoint) {
    AppLog.debug("Preferences", "setLastTopScreen " + menuPoint);
    if (menuPoint.showInMenu) {
      // Only screens marked showInMenu are remembered, and apply writes asynchronously, unlike the
      // commit calls elsewhere in this class.
      prefs.edit().putString("LastMainScreen", menuPoint.label).apply();
    }
  }

  public final TopScreen getLastTopScreen() {
    return TopScreen.fromLabel(prefs.getString("LastMainScreen", null));
  }

  public final boolean hasHandleMovementShown() {
    return knobPrefs.getBoolean("hasHandleMovementShown", false);
  }

  public final void markHandleMovementShown(boolean handleMovementShown) {
    knobPrefs.edit().putBoolean("hasHandleMovementShown", true).commit();
  }

  public final void setTimeSetting(LongSetting setting, long value) {
    prefs.edit().putLong(setting.key, value).commit();
  }

  public final long getTimeSetting(LongSetting setting) {
    return prefs.getLong(setting.key, setting.defaultValue);
  }

  public final void setFlag(BooleanSetting flag, boolean value) {
    prefs.edit().putBoolean(flag.key, value).commit();
  }

  public final boolean getFlag(BooleanSetting flag) {
    return prefs.getBoolean(flag.key, flag.defaultValue);
  }

  /**
   * Lists each flag by its enum constant name, not by its stored key, with its current value or
   * default, one per line.
   */
  public final CharSequence dumpFlags() {
    StringBuilder sb = new StringBuilder(256);
    for (BooleanSetting flag : BooleanSetting.values()) {
      sb.append(flag.name()).append(':').append(getFlag(flag)).append('\n');
    }
    return sb;
  }

  public static void showToast(final Context context, final String toastMessage) {
    // Posting through a main-looper Handler lets this be called from any thread, while the
    // runnable itself runs on the main thread.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new ToastRunnable(context, toastMessage));
  }

  public static void showRestartMessage(final Context context, int detectorMethodId) {
    // Shows the detection-method restart string from resources as a toast.
    String toastMessage = context.getResources().getString(R.string.detection_method_restart);
    showToast(context, toastMessage);
  }
}
