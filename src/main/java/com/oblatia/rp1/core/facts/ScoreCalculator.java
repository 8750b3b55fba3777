/*
 * Derives daily scores from nevent rows of types appStart, comStart and devStart, counting at most
 * four points for each hour. getHourlyCounts and getTodayScore read today's hours directly.
 * updateScores walks local days from a start day up to yesterday, builds one ScoreEntry per day
 * through scoreFor, and writes them with saveScores. The static rawOffset is set by updateScores
 * and read by scoreFor, so scoreFor only gives correct times after updateScores has stored the
 * offset.
 */
package com.oblatia.rp1.core.facts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.LongSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ScoreCalculator
{
    static
    {
        new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    }

    /**
     * Maps each local hour of today that has events to its event count, capped at 4. The hour is
     * an Integer from 0 to 23 read from the two-digit %H text, and hours without events have no
     * key.
     */
    public static Map getHourlyCounts()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        Map ret = new HashMap();

        String selectSql = "select strftime('%H', time/1000, 'unixepoch', 'localtime') as h, "
            + "min(4,count(*)) as points from nevent where date(time/1000, 'unixepoch', 'localtime') = date('now', 'localtime') "
            + "and type in ('appStart', 'comStart', 'devStart') group by h;";
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor dataRows = db.rawQuery(selectSql, null);

        if (dataRows != null)
        {
            try
            {
                while (dataRows.moveToNext())
                {
                    ret.put(dataRows.getInt(0), dataRows.getInt(1));
                }
            }
            finally
            {
                dataRows.close();
            }
        }
        return ret;
    }

    public static int getTodayScore()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        int ret = 0;

        // Each hour adds at most 4 points. The sum is divided by the current local hour (at least
        // 1), multiplied by 24, and subtracted from 100. For example, 6 points at 12:00 gives 6 /
        // 12 * 24 = 12, so the score is 88.
        String selectSql =
            "select 100 - cast (" +
                " (cast ( sum(points) as Float )" +
                " / max(1, cast (strftime('%H', 'now', 'localtime') as Integer) ) * 24) as Integer) as score" +
                " from " +
                " (select strftime('%H', time/1000, 'unixepoch', 'localtime') as h," +
                " min(4,count(*)) as points" +
                " from nevent" +
                " where date(time/1000, 'unixepoch', 'localtime') = date('now', 'localtime')" +
                " and type in ('appStart', 'comStart', 'devStart')" +
                " group by h" +
                " );";

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor dataRows = db.rawQuery(selectSql, null);

        if (dataRows == null)
        {
            ret = 53;
        }
        else
        {
            try
            {
                if (dataRows.moveToFirst() && !dataRows.isNull(0))
                {
                    ret = dataRows.getInt(0);
                }
                else
                {
                    // score is 100 if there is no data (not in db)
                    ret = 100;
                }
            }
            finally
            {
                dataRows.close();
            }
        }
        return ret;
    }

    public static synchronized void updateScores ()
    {
        AppLog.debug("OfftimeScoreCalculator", "updateScoresFast, forcedUpdateSinceReset: " + false);
        List scores = new ArrayList();

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        AppPreferences prefs = new AppPreferences();
        // Only the raw offset is used, so daylight saving is not part of the day numbers below;
        // every day index here counts local days since the epoch.
        rawOffset = TimeZone.getDefault().getRawOffset();

        int todayDay = (int) ((System.currentTimeMillis() + rawOffset) / (24L * 60L * 60L * 1000L));

        AppLog.debug("OfftimeScoreCalculator", "todayDay: " + todayDay);

        long resetTime = prefs.getTimeSetting(LongSetting.DBResetTime);
        AppLog.debug("OfftimeScoreCalculator", "resetTime: " + resetTime);

        if (resetTime == 0)
        {
            AppLog.warn("OfftimeScoreCalculator", "Db was never reset, using a reset time of a week ago");
            // One week is 604,800,000 ms, which fits in an int. The value is stored so that later
            // runs use the same reset time.
            resetTime = System.currentTimeMillis() - 60 * 60 * 24 * 7 * 1000; // 1 week
            prefs.setTimeSetting(LongSetting.DBResetTime, resetTime);
        }

        // Scoring starts on the day after the reset day.
        int curDay = (int) ((resetTime + rawOffset) / (24L * 60L * 60L * 1000L)) + 1;
        AppLog.debug("OfftimeScoreCalculator", "curDay from resetTime: " + curDay);

        AppLog.debug("OfftimeScoreCalculator", "updateScoresFast, !forcedUpdateSinceReset");

        // start from latest-sync to end of new data (typically, today)
        Cursor result = null;
        try
        {
            result = db.rawQuery("select max(time) from scores", null);

            if (result != null && result.moveToNext())
            {
                int latestscoreDay = (int) ((result.getLong(0) + rawOffset) / (24L * 60L * 60L * 1000L));
                int latestscoreDayMinus7 = latestscoreDay - 7;
                // Scores that are already saved get recomputed from seven days before the newest
                // one, but never from earlier than the day after the reset.
                curDay = Math.max(curDay, latestscoreDayMinus7);

                AppLog.debug("OfftimeScoreCalculator", "last latestscoreDay: " + latestscoreDay);
            }
        }
        catch (Exception e)
        {
            AppLog.warnWithError("OfftimeScoreCalculator", "updateScoresFast", e);
        }
        finally
        {
            if (result!=null)
                result.close();
        }

        AppLog.debug("OfftimeScoreCalculator", "curDay: " + curDay);

        boolean savedAScore = false;
        int accumScore = 100;

        // h is the count of local hours since the epoch: local-time seconds divided by 3600, so h
        // / 24 matches the local day numbers above. The upper bound is today's local midnight
        // converted back to UTC milliseconds, so today's events are left out.
        String selectSql =
            "select cast(strftime('%s',time/1000,'unixepoch','localtime')*1.0/60/60 as int) as h," +
                " min(4,count(*)) as points from nevent where time >= ? and time <" +
                " ((strftime('%s',strftime('%Y-%m-%d','now','localtime')) - strftime('%s','now','localtime') + strftime('%s','now')) * 1000)" +
                " and type in ('appStart', 'comStart', 'devStart') group by h;";
        // The lower bound is the local start of curDay, using the raw offset. Rows that still fall
        // before curDay are skipped in the loop.
        Cursor dataRows = db.rawQuery(selectSql, new String[]{Long.toString(curDay * 24L * 60L * 60L * 1000L - rawOffset)} );
        while (dataRows.moveToNext())
        {
            // h, points
            int h = dataRows.getInt(0);

            int datarowDay = h / 24;
            AppLog.debug("OfftimeScoreCalculator", "datarowDay: " + datarowDay);

            if (datarowDay < curDay)
            {
                AppLog.debug("OfftimeScoreCalculator", "datarowDay < curDay");

                continue;
            }

            // Reaching a later day closes curDay with its accumulated score. Days with no rows in
            // between get a 100 entry only before the first such jump; after that they are skipped
            // with no entry. For example, rows on day D with points 4 and 2 and on D+2 with points
            // 1 give D = 94 and D+1 = 100, and then 99 accumulates for D+2.
            if (datarowDay > curDay)
            {
                scores.add(scoreFor(curDay, accumScore));
                accumScore = 100;
                curDay++;

                // first score this day.
                while (datarowDay > curDay)
                {
                    if (!savedAScore)
                    {
                        AppLog.debug("OfftimeScoreCalculator", "!savedAScore");
                        // fill in the blanks
                        scores.add(scoreFor(curDay, 100));
                    }

                    curDay++;
                    AppLog.debug("OfftimeScoreCalculator", "curDay++: " + curDay);
                }

                savedAScore = true;
            }

            // Each hour row subtracts up to 4 points from the day's 100, and scoreFor later clamps
            // negative results to 0.
            accumScore -= dataRows.getInt(1);
        }

        AppLog.debug("OfftimeScoreCalculator", "todayDay: " + todayDay);

        // Closes the last day that has data, then gives every remaining day before today a score
        // of 53. In the example above, with today at D+3, this adds D+2 = 99 and stops.
        while (curDay < todayDay)
        {
            AppLog.debug("OfftimeScoreCalculator", "curDay < todayDay");

            scores.add(scoreFor(curDay, accumScore));
            accumScore = 53;
            curDay++;
        }

        dataRows.close();

        // Makes sure there is at least one entry, timed 24 hours before now rather than through
        // scoreFor.
        if (scores.size() == 0)
        {
            AppLog.info("OfftimeScoreCalculator", "no information found, setting yesterday score to 53");
            scores.add(new ScoreEntry(System.currentTimeMillis() - (24L * 60L * 60L * 1000L), 53));
        }
        saveScores(scores);
    }

    private static ScoreEntry scoreFor(int day, int score)
    {
        // Time returned is one hour past local midnight of the next day, score = this day.
        long returnTime = (((day + 1) * 24L * 60L * 60L * 1000L) - rawOffset) + (60L * 60L * 1000L);

        // For example, day 1 with rawOffset 0 gives returnTime 2 * 86,400,000 + 3,600,000 =
        // 176,400,000 ms, which is 01:00 on day 2; a negative score is stored as 0.
        return new ScoreEntry(returnTime, Math.max(score, 0));
    }

    /**
     * Time zone raw offset in ms, held as shared static state. updateScores, which is
     * synchronized, writes it before any call to scoreFor.
     */
    private static int rawOffset;

    private static void saveScores(Collection scores)
    {
        AppLog.debug("OfftimeScoreCalculator", "saveScores");
        long startTime = System.currentTimeMillis();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        for (Object score1 : scores) {
            ScoreEntry score = (ScoreEntry) score1;

            AppLog.debug("OfftimeScoreCalculator", "saveScore " + score.time + " -> " + score.score);

            try {
                ContentValues values = new ContentValues();
                values.put("time", score.time);
                values.put("score", score.score);

                // Rows are keyed by exact time: an existing row at that time is updated, otherwise
                // a new one is inserted, so running a day again overwrites its score.
                String whereClause = "time = " + score.time;

                int updateCount = db.update("scores", values, whereClause, null);
                if (updateCount > 0) {
                    AppLog.info("OfftimeScoreCalculator", "Score updated.");
                } else {
                    long _id = db.insert("scores", null, values);
                    if (_id != -1) {
                        AppLog.info("OfftimeScoreCalculator", "Score saved: " + score.time + " = " + score.score);
                    } else {
                        AppLog.warn("OfftimeScoreCalculator", "Score could not be saved!");
                    }
                }
            } catch (Exception e) {
                // A failure on one score is logged, and the loop goes on with the rest.
                AppLog.error("OfftimeScoreCalculator", "Error saving score " + e.getMessage());
            }
        }

        AppLog.verbose("OfftimeScoreCalculator", "saveScores end, time: " + (System.currentTimeMillis() - startTime));
    }
}
