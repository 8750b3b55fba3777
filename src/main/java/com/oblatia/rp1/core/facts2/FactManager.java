/*
 * Central access point for usage statistics stored in SQLite: one lazily created instance holds
 * the readable database, the row readers and the query objects that call back into its methods.
 * Each statistic is SQL text whose bracketed placeholders (app table, bucket expression, bucket
 * name) are replaced before it runs through queryFact for one value or queryFacts for a row list,
 * with a FactReader converting cursor rows. Grouped statistics go through queryGroupedFacts, which
 * takes its bucket settings from the period's Granularity. Errors are logged and reported, and
 * callers get the reader's empty value or an empty or partial list.
 */
package com.oblatia.rp1.core.facts2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts.ScoreCalculator;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FactManager {

    static final String TAG = "FactManager";

    // Used to convert dates into keys for the bucketing step
    static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Application context, read by the query objects to load the home and system app groups.
     */
    Context context;
    private static FactManager instance;
    private SQLiteDatabase database;

    /**
     * Picks validFilteredAppUsage over validAppUsage when the app-table placeholder is replaced.
     */
    public static boolean useFilteredTable = true;
    private static boolean appMode = true;

    public final FactQuery deviceUsageQuery;
    public final FactQuery deviceUnlocksQuery;
    public final FactQuery dailySummaryQuery;
    public final FactQuery topContactsQuery;
    public final FactQuery topTimeSpentQuery;
    public final FactQuery topUsedAppsQuery;
    public final FactQuery topAccessedAppsQuery;
    public final FactQuery scoreQuery;

    final FactReader longReader = new LongFactReader(this);
    private final FactReader intReader = new IntFactReader(this);
    private final FactReader namedReader = new NamedUsageReader(this);
    private final FactReader dateReader = new DateReader(this);
    /**
     * Decrypts column 0 of the contact queries; it is built in the constructor from the Encryptor
     * instance.
     */
    private DecryptingReader textReader;

    /**
     * Creates the instance on the first call using the application context; later calls ignore
     * their argument.
     */
    public static FactManager getInstance(Context context) {
        if (instance == null) {
            AppLog.info(TAG, "Initialize Fact Manager");
            instance = new FactManager(context.getApplicationContext());
            // Read only when the instance is created, so later settings changes do not switch the
            // app table.
            useFilteredTable = GlobalSettings.getInstance().isFilterApps();
        }
        return instance;
    }

    private FactManager(Context context) {
        FactQuery appUsageQuery = new AppUsageQuery(this);
        deviceUsageQuery = new DeviceUsageQuery(this);
        deviceUnlocksQuery = new DeviceUnlocksQuery(this);
        scoreQuery = new ScoreQuery(this);
        FactQuery offTimesTakenQuery = new OffTimesTakenQuery(this);
        topContactsQuery = new TopContactsQuery(this);
        topTimeSpentQuery = new TopTimeSpentQuery(this);
        topAccessedAppsQuery = new TopAccessedAppsQuery(this);
        topUsedAppsQuery = new TopUsedAppsQuery(this);
        dailySummaryQuery = new DailySummaryQuery(this);
        this.context = context;
        Encryptor e = Encryptor.getInstance();
        textReader = new DecryptingReader(e);
    }

    /* Get Facts */
    private static final String[] accessedAppsSql = new String[] {
            "SELECT packgName, count(packgName) AS acc FROM [%app-table%] WHERE packgName NOT IN (",
            ") AND (time BETWEEN ? AND ?) GROUP BY packgName ORDER BY acc DESC LIMIT "
    };

    /**
     * Two segments that buildAppFilter joins around a placeholder list for the ignored packages,
     * with the row limit appended after LIMIT; this one ranks by summed period, the accessed
     * variant by row count.
     */
    private static final String[] usedAppsSql = new String[] {
            "SELECT packgName, sum(period) AS usage FROM [%app-table%] WHERE packgName NOT IN (",
            ") AND (time BETWEEN ? AND ?) GROUP BY packgName ORDER BY usage DESC LIMIT "
    };

    /**
     * Counts unlock rows joined to their events within the inclusive time range; intReader gives 0
     * when the query fails.
     */
    public final int getDeviceUnlockCount(Period period) {
        return (Integer) queryFact("device-unlocks",
                "SELECT count(*) FROM ndevStart NATURAL JOIN nevent WHERE (time BETWEEN ? AND ?)",
                intReader, timeRangeArgs(period));
    }

    /**
     * When appMode is set this returns app usage instead of reading validDeviceUsage.
     */
    public final List getDeviceUsage(Period period) {
        if (appMode) {
            return getAppUsage(period);
        }
        String query =
            "SELECT [%grouping-select%] as [%grouping-name%], sum (period) as usage " +
            "FROM validDeviceUsage " +
            "WHERE ([%grouping-name%] BETWEEN ? AND ?) "+
            "GROUP BY [%grouping-name%]  "+
            "ORDER BY [%grouping-name%] ASC";
        return queryGroupedFacts("device-usage", query, period);
    }

    /**
     * Earliest event time; dateReader's fallback is the current time, returned when the query
     * fails.
     */
    public final Date getOldestFactTime() {
        return (Date) queryFact("oldest-fact",
                "SELECT min(time) FROM nevent;",
                dateReader);
    }

    public final List getAppUsage(Period period) {
        String query =
                "SELECT [%grouping-select%] as [%grouping-name%], sum (period) as usage " +
                        "FROM [%app-table%] " +
                        "WHERE ([%grouping-name%] BETWEEN ? AND ?) "+
                        "GROUP BY [%grouping-name%]  "+
                        "ORDER BY [%grouping-name%] ASC";
        // The table placeholder is resolved here, before queryGroupedFacts fills in the bucket
        // placeholders.
        String sql = query.replace(
                "[%app-table%]",
                useFilteredTable ? "validFilteredAppUsage" : "validAppUsage");
        return queryGroupedFacts("app-usage", sql, period);
    }

    public final List getDeviceUnlocks(Period period) {
        String query =
                "SELECT [%grouping-select%] as [%grouping-name%], count(*) as unlocks " +
                "FROM ndevStart INNER JOIN nevent ON ndevStart.id = nevent.id "+
                "WHERE ([%grouping-name%] BETWEEN ? AND ?) "+
                "GROUP BY [%grouping-name%] "+
                "ORDER BY [%grouping-name%] ASC";

        return queryGroupedFacts("device-unlocks", query, period);
    }

    public final List getOffTimeScores(Period period) {
        String query =
                "SELECT [%grouping-select%] as [%grouping-name%], score " +
                "FROM scores " +
                "WHERE ([%grouping-name%] BETWEEN ? AND ?) "+
                "ORDER BY [%grouping-name%] ASC";

        List results = queryGroupedFacts("offtime-score", query, period);
        // see if we have to add today to the results
        Date today = new Date();
        // Stored rows come from the scores table; today's score is computed live and appended
        // last, with a Date key like the parsed bucket keys, only when the period contains the
        // current instant.
        if (period.contains(today)) {
            results.add(new Fact(today, Long.valueOf(ScoreCalculator.getTodayScore())));
        }

        return results;
    }

    /**
     * Formats handed to the Hourly, Weekly and Monthly granularities; dayFormat serves Daily.
     */
    static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
    static final SimpleDateFormat weekFormat = new SimpleDateFormat("w", Locale.ENGLISH);
    static final SimpleDateFormat monthFormat = new SimpleDateFormat("M", Locale.ENGLISH);

    /**
     * Today's score is computed live; other days match the stored time converted to a local
     * yyyy-MM-dd string, the same text form dayFormat produces, so the SQL date() output and the
     * argument compare as equal strings.
     */
    public final int scoreForDate(Date day) {
        if (CommonUtils.isToday(day.getTime())) {
            return ScoreCalculator.getTodayScore();
        } else {
            return (Integer) queryFact("score-for-date",
                    "SELECT score FROM scores WHERE date(time/1000, 'unixepoch', 'localtime') = ?",
                    intReader, dayFormat.format(day));
        }
    }

    /**
     * SQL avg of scores in the inclusive millisecond range, read back through intReader as an int.
     */
    public final int getAverageScore(Period period) {
        return (Integer)queryFact("score-average",
                "SELECT avg(score) FROM scores WHERE time BETWEEN ? AND ?;",
                intReader, timeRangeArgs(period));
    }

    /**
     * Both bounds as millisecond strings for the two BETWEEN placeholders, start first; BETWEEN
     * includes both ends.
     */
    static String[] timeRangeArgs(Period period) {
        return new String[] { Long.toString(period.getStartMillis()),
                Long.toString(period.getEndMillis())};
    }

    public final List getOffTimesTaken(Period period) {
        String query =
            "SELECT [%grouping-select%] as [%grouping-name%], count(*) "+
            "FROM nprofilestart INNER JOIN nevent ON nprofilestart.id = nevent.id "+
            "WHERE ([%grouping-name%] BETWEEN ? AND ?) "+
            "GROUP BY [%grouping-name%] "+
            "ORDER BY [%grouping-name%] ASC";

        return queryGroupedFacts("offtimes-taken", query, period);
    }

    /**
     * Sum of period over all nprofileend rows, with no time limit; intReader gives 0 on failure.
     */
    public final int getTotalOffTimeTaken() {
        return (Integer)queryFact("total-offtime-taken",
                "SELECT sum(period) FROM nprofileend",
                intReader);
    }

    private List queryGroupedFacts(String name, String sql, Period period) {
        Granularity granularity = period.getResolution();
        Date startDate = period.getStart();
        Date endDate = period.getEnd();
        // bucketExpression turns the millisecond time into local-time bucket text and label names
        // that column, so WHERE and GROUP BY compare buckets rather than raw times.
        sql = sql.replace("[%grouping-select%]", granularity.bucketExpression);
        sql = sql.replace("[%grouping-name%]", granularity.label);

        // The same format renders the bounds and parses the returned keys, so both sides of the
        // comparison use one text form.
        FactReader reader = new DateParsingReader(this, granularity.format);
        SimpleDateFormat format = granularity.format;
        Date[] dates = {startDate, endDate};
        String[] args = new String[dates.length];
        // Arguments follow the SQL's two placeholders: start bucket, then end bucket.
        for (int i = 0; i < args.length; i++) {
            args[i] = format.format(dates[i]);
        }
        return queryFacts(name, sql, reader, args);
    }

    public final List getTopAccessedApps(Period period, List ignored, int limit) {
        StringBuilder sb = buildAppFilter(accessedAppsSql, ignored);
        sb.append(Integer.toString(limit));
        String sql = sb.toString();
        sql = sql.replace(
                "[%app-table%]",
                useFilteredTable ? "validFilteredAppUsage" : "validAppUsage");
        // The caller's list gains the two time bounds after the package names, matching the
        // placeholder order NOT IN (...) then BETWEEN ? AND ?, and it stays extended after the
        // call.
        ignored.addAll(Arrays.asList(timeRangeArgs(period)));
        return queryFacts("top-accessed-apps", sql, namedReader, (String[]) ignored.toArray(new String[0]));
    }

    public final List getTopUsedApps(Period period, List ignored, int limit) {
        StringBuilder sb = buildAppFilter(usedAppsSql, ignored);
        sb.append(Integer.toString(limit));
        String sql = sb.toString();
        sql = sql.replace(
                "[%app-table%]",
                useFilteredTable ? "validFilteredAppUsage" : "validAppUsage");
        // Same argument layout as getTopAccessedApps, and the same lasting change to the caller's
        // list.
        ignored.addAll(Arrays.asList(timeRangeArgs(period)));
        return queryFacts("top-used-apps", sql, namedReader, (String[]) ignored.toArray(new String[0]));
    }

    /**
     * limit is concatenated as an int. Grouping uses the stored number column, and textReader
     * decrypts each group's key afterwards; rows that fail to decrypt are skipped.
     */
    public final List getTopContacts(Period period, int limit) {
        // Depends only on communication events
        String sql =
                "select number as who, count (*) as count " +
                        "from nevent natural join nComStart s left outer join nComEnd e on s.id=e.comStartid "+
                        "where (time BETWEEN ? AND ?) " +
                        "group by who " +
                        "order by count desc " +
                        "limit " + limit;
        return queryFacts("top-contacts", sql, textReader, timeRangeArgs(period));
    }

    /**
     * Same shape as getTopContacts but ranks by summed absolute period; the left outer join keeps
     * start rows without a matching end row.
     */
    public final List getTopTimeSpent(Period period, int limit) {
        // Depends only on communication events
        String sql =
                "select number as who, sum(abs(period)) as timespent " +
                        "from nevent natural join nComStart s left outer join nComEnd e on s.id=e.comStartid "+
                        "where (time BETWEEN ? AND ?) " +
                        "group by who " +
                        "order by timespent desc " +
                        "limit " + limit;
        return queryFacts("top-time-spent", sql, textReader, timeRangeArgs(period));
    }

    // Counts communication events of the given type and direction
    long countComs(Period period, int comType, boolean outgoing) {
        // Argument order must match the SQL: start, end, comType, then 1 or 0 for outgoing.
        List args = new ArrayList();
        args.addAll(Arrays.asList(timeRangeArgs(period)));
        args.add(Integer.toString(comType));
        args.add(outgoing ? "1" : "0");
        return (Long) queryFact("total-coms-per-day",
                "SELECT count(*) as total " +
                    "FROM ncomstart NATURAL JOIN nevent " +
                    "WHERE (time BETWEEN ? AND ?) " +
                    "AND comtype = ? " +
                    "AND outgoing = ?",
                longReader,
                (String[]) args.toArray(new String[0]));
    }

    /**
     * Prefers the stored name and falls back to the number; only outgoing rows in the range count,
     * one top row is read, and the result is null when there is no row or it cannot be decrypted.
     */
    public final Fact getMostContactedPerson(Period period) {
        String sql =
                "select ifnull(comName, number) as who, count (*) as no " +
                        "from nComStart NATURAL JOIN nevent " +
                        "WHERE outgoing=1 AND (time BETWEEN ? AND ?) " +
                        "group by who order by no desc limit 1";
        return (Fact)queryFact("most-contacted-person", sql, textReader, timeRangeArgs(period));
    }

    /**
     * In appMode this sums validAppUsage directly, whatever useFilteredTable says.
     */
    public final long getAppUsageInDate(Period period) {
        if (appMode) {
            String sql =
                    "SELECT sum(period) FROM validAppUsage " +
                            "WHERE (time BETWEEN ? AND ?)";

            return (Long) queryFact("app-usage-in-date", sql, longReader, timeRangeArgs(period));
        } else {
            String sql =
                    "SELECT sum(period) FROM validDeviceUsage " +
                            "WHERE (time BETWEEN ? AND ?)";

            return (Long) queryFact("total-device-usage-in-date", sql, longReader, timeRangeArgs(period));
        }
    }

    /**
     * Seconds since the latest start: strftime('%s','now') is the current epoch second and
     * max(time)/1000 turns the latest millisecond time into seconds; for example, now 1000 and
     * max(time) 940000 give 60.
     */
    public final long getCurrentAppUsage() {
        if (appMode) {
            String sql =
                    "SELECT strftime('%s', 'now') - (max(time)/1000) as period " +
                            "FROM nappstart NATURAL JOIN nevent " +
                            "ORDER BY time DESC LIMIT 1";
            return (Long) queryFact("current-app-usage", sql, longReader);
        } else {
            String sql =
                    "SELECT strftime('%s', 'now') - (max(time)/1000) as period " +
                            "FROM ndevstart NATURAL JOIN nevent " +
                            "ORDER BY time DESC LIMIT 1";
            return (Long) queryFact("current-device-usage", sql, longReader);
        }
    }

    /**
     * Produces prefix, one placeholder group sized to the ignored list, then suffix; callers
     * append the limit and must bind the packages before the time bounds.
     */
    private static StringBuilder buildAppFilter(String[] segments, List ignored) {
        StringBuilder sb = new StringBuilder();
        sb.append(segments[0]);
        sb.append(CommonUtils.placeholders(ignored.size()));
        sb.append(segments[1]);
        return sb;
    }

    /**
     * Reads only the first row through the reader; when there is no row or any exception occurs it
     * returns reader.emptyValue(), and the cursor is closed on every path.
     */
    private Object queryFact(String name, CharSequence sql, FactReader reader, String... args) {
        Cursor c = null;
        String statement = sql.toString();
        try {
            SQLiteDatabase db = getDatabase();
            c = db.rawQuery(statement, args);
            if (c.moveToFirst()) {
                return reader.readFact(name, c);
            }
        } catch(Exception e) {
            AppLog.warn(TAG, "Error executing query " + sql + ": " + e.getMessage());
            Analytics.getInstance().subscribe("queryFact", statement, e);
        } finally {
            if (c != null)
                c.close();
        }
        return reader.emptyValue();
    }

    /**
     * Opens the readable database on first use and reuses it for every later query.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            DatabaseHelper h = DatabaseHelper.getInstance();
            database = h.getReadableDatabase();
        }
        return database;
    }

    /**
     * Collects every row the reader turns into a non-null value; null rows are skipped with a
     * warning, and an exception ends the loop and returns the rows read so far.
     */
    private List queryFacts(String name, String sql, FactReader reader, String... args) {
        List results = new ArrayList();
        Cursor c = null;
        try {
            SQLiteDatabase db = getDatabase();
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                Object k = reader.readFact(name, c);
                if (k == null) {
                    AppLog.warn(TAG, "Could not build fact");
                    continue;
                }
                results.add(k);
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "Error executing query " + sql + ": " + e.getMessage());
            Analytics.getInstance().subscribe("queryFacts", sql, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }

    /**
     * Sums the Long values of facts that share a key, e.g. [a=2, b=1, a=3] gives a=5 and b=1.
     * Output order follows the HashMap, names are dropped, and every value must be a Long.
     */
    public static List mergeByKey(List facts) {
        Map<Object, Long> scores = new HashMap<Object, Long>();
        for (Fact f : (List<Fact>) facts) {
            Long value = (Long)f.value;
            if (scores.containsKey(f.key)) {
                value += scores.get(f.key);
            }
            scores.put(f.key, value);
        }
        List<Fact> merged = new ArrayList<Fact>();
        for(Object k : scores.keySet()) {
            merged.add(new Fact(k, scores.get(k)));
        }
        return merged;
    }


/* End Get Facts */

}
