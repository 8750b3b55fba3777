/*
 * Persists usage goals in the SQLite "goals" table and checks them against current usage. Each
 * goal row holds a type key, a target in seconds and flag bits; a disabled bit marks soft-deleted
 * rows, which the goal queries skip. Static loaders build Goal objects from rows, and instance
 * methods write the target, the flags and the last seen value (table "goalState") back.
 * checkAllIfEnabled hands a GoalChecker to the IO executor, which compares computeValue with the
 * stored value and notifies the static listener. The enabled state, the notification switch, the
 * per-type ignore flags and a cached global average live in the "goals" shared preferences.
 */
package com.oblatia.rp1.core.goals;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.notification.NotificationProcessingService;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class Goal implements Comparable {

	/**
	 * Bit that markDeleted ORs into the flags column; loadGoal, loadAll and hasActiveGoals keep
	 * only rows where flags & this value is 0.
	 */
	private final static long FLAG_DISABLED = 0x80000000;

	/**
	 * Receives status changes from GoalChecker; while it is null, GoalChecker still stores new
	 * values but sends no notifications.
	 */
	static GoalListener listener;
	/**
	 * Bind argument for the flags filter, built once in the static block from FLAG_DISABLED.
	 */
	private static final String [] flagMaskArgs;
	/**
	 * Averages the value column of the Daily type's table, dailyGoal.
	 */
	static final private String dailyAverageQuery = "SELECT avg(value) FROM " + GoalType.Daily.tableName;
	private static final SimpleDateFormat validDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Column order matters: the loaders read id, type, value and flags by index 0 to 3.
     */
    private static final String[] columns = new String[]{"id", "type", "value", "flags"};
	private static SharedPreferences sp;

	static {
		flagMaskArgs = new String[] { Long.toString(FLAG_DISABLED) };
    }

    private final long id;
	public GoalType type;
	private long flags;
	/**
	 * Target in seconds; getTarget and setTarget convert to and from other units.
	 */
	long target;

	/**
	 * Orders by descending type timeoutMillis, so a TreeSet lists Daily (30000), then Session
	 * (20000), then App (10000); two goals of the same type compare as equal.
	 */
	@Override
	public final int compareTo(final Object o) {
		return Integer.valueOf(((Goal) o).type.timeoutMillis).compareTo(type.timeoutMillis);
	}

	/**
	 * Replaces the single static listener; passing null stops notifications for later checks.
	 */
	public static void setListener(GoalListener listener) {
		Goal.listener = listener;
	}

	private Goal(final long id, final GoalType type, final long target, final int flags) {
		this.id = id;
		this.type = type;
		this.target = target;
		this.flags = flags;
	}

	public final long getTarget(TimeUnit timeUnit) {
		return timeUnit.convert(this.target, TimeUnit.SECONDS);
	}

	/**
	 * Changes only the in-memory target, and update() must be called to persist it; for example,
	 * 90 minutes becomes 5400 seconds.
	 */
	public final void setTarget(final int target, TimeUnit timeUnit) {
	    this.target = TimeUnit.SECONDS.convert(target, timeUnit);
	}

	/**
	 * Returns a preference-cached average, refreshing it when the cache is stale; the stored value
	 * is already in the timeUnit of the call that fetched it, and the cached branch returns it as
	 * stored.
	 */
	public static long getDailyGlobalAverage(Context context, TimeUnit timeUnit) {
		final long lastFetch = getPreferences().getLong("global-average-timestamp", 0);
		final long now = System.currentTimeMillis();

		final long average;
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, i.e. one day; the timestamp defaults to 0, so the
		// first call always takes the fetch branch.
		if (now - lastFetch < 1000 * 60 * 60 * 24) {
			average = getPreferences().getLong("global-average-value", 0);
		}
		else {
			// The result of f.a(context) is read as seconds and converted to the requested unit
			// before both value and timestamp are saved.
			average = timeUnit.convert(android.support.v4.app.f.a(context), TimeUnit.SECONDS);
			AppLog.debug("Goals", "getDailyGlobalAverage -> using new value from server: " + average);

			getPreferences().edit()
					.putLong("global-average-timestamp", now)
					.putLong("global-average-value", average)
					.apply();
		}

		return average;
	}

	/**
	 * Averages the stored Daily values and converts them from seconds; it returns 0 when there is
	 * no row or the query throws.
	 */
	public static long getDailyAverage(final TimeUnit timeUnit) {
		Cursor cursor = null;

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		try {
			cursor = db.rawQuery(dailyAverageQuery, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					final int totalSeconds = cursor.getInt(0);
					return timeUnit.convert(totalSeconds, TimeUnit.SECONDS);
				}
			}
		}
		catch (Exception e) {
			// ignore
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}

	/**
	 * True when at least one goal row lacks the disabled bit; any exception yields false.
	 */
	private static boolean hasActiveGoals() {
		Cursor cursor = null;

		boolean result = false;

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		try {
			cursor = db.query(
					"goals",
					columns,
					"flags & ? = 0",
					flagMaskArgs,
					null,
					null,
					null
			);

			result = cursor != null && cursor.moveToFirst();
		}
		catch (Exception e) {
			result = false;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Loads the first row of this type that lacks the disabled bit; it returns null when there is
	 * none or the query throws, and the id is read with getInt.
	 */
	public static Goal loadGoal(final GoalType type) {
		Cursor cursor = null;

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		try {
			cursor = db.query(
					"goals",
					columns,
					"type = ? AND flags & ? = 0",
					new String [] { type.key, Long.toString(FLAG_DISABLED) },
					null,
					null,
					null
			);

			if (cursor != null && cursor.moveToFirst()) {
				final int id = cursor.getInt(0);
				final int target = cursor.getInt(2);
				final int flags = cursor.getInt(3);

				return new Goal(id, type, target, flags);
			}
		}
		catch (Exception e) {
			// ignore
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Builds one Goal per row without the disabled bit into a TreeSet. Because compareTo ranks by
	 * type timeout, a second row of a type already present is dropped, and unknown type keys
	 * become Daily through fromKey. An exception leaves whatever was read before it.
	 */
	public static Collection<Goal> loadAll() {
	    final SortedSet<Goal> goals = new TreeSet<Goal>();

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query(
					"goals",
					columns,
					"flags & ? = 0",
					flagMaskArgs, null, null, null
			);


			if (cursor != null) {
				while (cursor.moveToNext()) {
					final int id = cursor.getInt(0);
					final String type = cursor.getString(1);
					final int value = cursor.getInt(2);
					final int flags = cursor.getInt(3);

					goals.add(new Goal(id, GoalType.fromKey(type), value, flags));
				}
			}
		}
		catch (Exception e) {
            // ignore
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return goals;
	}

	/**
	 * The result depends only on the type, not on this goal's row or target.
	 */
	public final long getCurrentValue(final TimeUnit timeUnit) {
		return computeValue(this.type, timeUnit);
	}

	/**
	 * Runs the type's valueQuery and reads its first column as seconds, returning 0 when there is
	 * no row or the query throws; for example, 1800 in column 0 with MINUTES gives 30.
	 */
	public static long computeValue(final GoalType type, final TimeUnit timeUnit) {
		Cursor cursor = null;

		long result = 0;

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		try {
		    PhoneState.isSet(PhoneStateFlag.UserInactive);

			cursor = db.rawQuery(type.valueQuery, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					final int seconds = cursor.getInt(0);
					result = timeUnit.convert(seconds, TimeUnit.SECONDS);
				}
			}
		}
		catch (Exception e) {
		    // ignore
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Writes type, target and flags back to the row with this id and returns this for chaining; a
	 * row count other than 1 is only logged.
	 */
	public final Goal update() {
		final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			final ContentValues values = buildValues(type, this.target, flags);
		    final int updated = db.update("goals", values, "id = ?", new String[]{Long.toString(this.id)});
		    if(updated != 1) {
		        AppLog.warn("Goals", "updated wrong number of rows: " + updated);
		    }
		} catch (final Exception e) {
			AppLog.errorWithError("Goals", "update failed ", e);
		}

		return this;
	}

	/**
	 * Soft delete: it sets the disabled bit in the stored flags so the loaders skip the row, while
	 * the row itself and this object's flags field stay as they are.
	 */
	public final void markDeleted() {
		final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			final ContentValues values = new ContentValues();
			values.put("flags", this.flags | FLAG_DISABLED);

			final int rows = db.update(
					"goals",
					values,
					"id = ?",
					new String[] { Long.toString(this.id) }
			);

			if (rows != 1) {
				AppLog.warn("Goals", "Could not remove/update goal " + this.toString());
			}
		}
		catch (final Exception ex) {
			AppLog.errorWithError("Goals", "save failed ", ex);
		}
	}

	/**
	 * Inserts a new row and returns a Goal carrying the new row id; returns null when insert
	 * returns -1 or throws.
	 */
	public static Goal create(final GoalType type, final int value, final int flags) {
		final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			final ContentValues values = buildValues(type, value, 0);
			final long id = db.insert("goals", null, values);
			if(id != -1) {
				return new Goal(id, type, value, 0);
			}
		}
		catch (final Exception ex) {
			AppLog.errorWithError("Goals", "save failed ", ex);
		}

		return null;
	}

	/**
	 * Target is defaultMinutes converted to seconds: Daily gets 100 × 60 = 6000, Session gets 10 ×
	 * 60 = 600.
	 */
	private static Goal createDefault(final GoalType type) {
		return create(type, type.defaultMinutes * 60, 0);
	}

	private static ContentValues buildValues(final GoalType type, final long value, long flags) {
		final ContentValues values = new ContentValues();
		values.put("type", type.key);
		values.put("value", value);
		values.put("flags", flags);
		return values;
	}

	/**
	 * Does nothing unless the notifications preference is on; the checker receives the same
	 * executor so it can queue status-change tasks on it.
	 */
	public static void checkAllIfEnabled() {
	    if(!isNotificationsEnabled()) {
	        return;
	    }

		final ExecutorService ioExecutor = CommonUtils.getIoExecutor();
		ioExecutor.execute(new GoalChecker(ioExecutor));
	}

	/**
	 * Upserts the last seen value into goalState: it updates the row with this id and inserts only
	 * when no row was updated.
	 */
	void storeValue(final long value) {
		final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			final ContentValues values = new ContentValues();
			values.put("id", this.id);
			values.put("value", value);

			final int updated = db.update(
					"goalState",
					values,
					"id = ?",
					new String[]{ Long.toString(this.id) }
			);

			if (updated == 0) {
				final long insert = db.insert("goalState", null, values);
				if(insert == -1) {
				    AppLog.warn("Goals", "could not store new goal value for goal " + this.id);
                }
			}
		}
		catch (final Exception ex) {
			AppLog.errorWithError("Goals", "store new goal value failed ", ex);
		}
	}

	/**
	 * Returns 0 when no goalState row exists or the read fails, so the first check of a goal
	 * compares against 0.
	 */
	final long readStoredValue() {
		Cursor cursor = null;

		long value = 0;

		final SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		try {
			cursor = db.query(
					"goalState",
					new String[] { "value" },
					"id = ?",
					new String[] { Long.toString(this.id) },
					null,
					null,
					null
			);

			if (cursor != null && cursor.moveToFirst()) {
				value = cursor.getLong(0);
			}

		} catch (Exception e) {
		    // ignore
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return value;
	}

	@Override
	public final String toString() {
		return this.type.key + " (" + this.id + "/ " + this.flags + ") ";
	}

	public static void setEnabled(final boolean enabled) {
		// make sure the preference is toggled only if necessary
		final AppPreferences appPrefs = new AppPreferences();
		final boolean goalsEnabled = appPrefs.getFlag(BooleanSetting.GoalsEnabled);
		if(goalsEnabled != enabled) {
			appPrefs.setFlag(BooleanSetting.GoalsEnabled, enabled);
			AppLog.info("Goals", "Goals enabled: " + enabled);

			// If the goals system is enabled, some additional steps
			// are required: goal notifications are deactivated and
			// habit logging is auto-enabled.
			if(enabled) {
				setNotificationsEnabled(false);

				final GlobalSettings globalSettings = GlobalSettings.getInstance();
				if (!globalSettings.isHabitLogging()) {
					globalSettings.setHabitLogging(true);
				}

				// create the default goals if there are no active ones
				if (!hasActiveGoals()) {
					createDefault(GoalType.Daily);
					createDefault(GoalType.Session);
				}
			}
		}
	}

    /**
     * Maps progress to a color resource; for example, with target 600, a value of 600 gives red,
     * 480 (exactly 80%) gives yellow and 479 gives green.
     */
    public static int getProgressColor(long value, long target) {
        if(value >= target) {
            // target reached or exceeded => red
            return R.color.red;
        } else if(value >= target * 0.8F) {
            // target nearly reached => yellow
            return R.color.ci_yellow;
        } else {
            return R.color.green;
        }
    }

	/**
	 * Opens the private "goals" preferences from the global context on first use and reuses them
	 * afterwards.
	 */
	private static SharedPreferences getPreferences() {
		if (sp == null) {
			sp = GlobalContext.getInstance().getSharedPreferences(
					"goals",
					Context.MODE_PRIVATE
			);
		}

		return sp;
	}

    /**
     * Defaults to false when the key has never been written, so checkAllIfEnabled stays idle.
     */
    public static boolean isNotificationsEnabled() {
        return getPreferences().getBoolean("notifications", false);
    }

    public static void setNotificationsEnabled(final boolean enabled) {
        AppLog.debug("Goals", "notificationsEnabled " + enabled);
        getPreferences().edit().putBoolean("notifications", enabled).apply();
    }

    /**
     * For each type, it resets the stored value to 0, clears the ignore flag and clears that
     * type's notification; a type with no active goal skips only the value reset.
     */
    public static void clearGoals(GoalType... types) {
        for(final GoalType type : types) {
            AppLog.debug("Goals", "clearGoal " + type);

            // clear the goal value
			final Goal goal = loadGoal(type);
			if(goal != null) {
				goal.storeValue(0);
			}

			// also clear the ignore-flag, so that the goal is checked
			// by the next goal cycle
			setIgnored(type, false);

            NotificationProcessingService.clearGoalNotification(GlobalContext.getInstance(), type);
        }
    }

    /**
     * Key comes from GoalType.getIgnorePreferenceKey, for example "ignore-daily", and defaults to
     * false; GoalChecker skips types marked ignored.
     */
    public static boolean isIgnored(GoalType type) {
        return getPreferences().getBoolean(type.getIgnorePreferenceKey(), false);
    }

    public static void setIgnored(GoalType type, boolean ignored) {
        AppLog.debug("Goals", "ignore " + type + ": " + ignored);
        getPreferences().edit().putBoolean(type.getIgnorePreferenceKey(), ignored).apply();
    }
}
