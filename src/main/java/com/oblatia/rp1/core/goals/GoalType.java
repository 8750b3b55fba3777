/*
 * Goal kinds, each with settings, a table name and an SQL query whose first column
 * Goal.computeValue reads as seconds.
 */
package com.oblatia.rp1.core.goals;

public enum GoalType {
	// total usage time per day
	Daily(
		"daily",
		"dailyGoal",
		10,
		240,
		10,
		30 * 1000,
		100,
		"SELECT sum(period) FROM (" +
				"SELECT period FROM validAppUsage " +
				"WHERE date(time/1000, 'unixepoch') = date('now') " +
				"UNION ALL " +
				"SELECT period FROM currentAppUsage);"
	),

	// total screen time per session
	Session(
		"session",
		"sessionGoal",
		5,
		60,
		5,
		20 * 1000,
		10,
		"SELECT strftime('%s', 'now') - (time / 1000) as period " +
				"from " +
				"ndevstart natural join nevent " +
				"order by nevent.time desc limit 1;"
	),

	// time spent in the most recently started app
	App(
			"app",
			"appGoal",
			2,
			60,
			2,
			10 * 1000,
			10,
			"SELECT strftime('%s', 'now')*1000 as time, strftime('%s', 'now') - (time/1000) as period "
					+ "FROM nappstart NATURAL JOIN nevent "
					+ "ORDER BY nevent.time DESC "
					+ "LIMIT 1;"
	);

	/**
	 * Stored in the goals table's type column and matched by fromKey.
	 */
	public final String key;
    final String tableName;
    public final int minimum;
	public final int maximum;
	public final int step;
	/**
	 * Goal.compareTo sorts goals by this value, highest first.
	 */
	public final int timeoutMillis;
	/**
	 * Default target in minutes; Goal.createDefault multiplies it by 60 to get seconds.
	 */
	final int defaultMinutes;
	final String valueQuery;

	GoalType(
			final String key,
			final String tableName,
			final int minimum,
			final int maximum,
			final int step,
			final int timeoutMillis,
			final int defaultMinutes,
            final String valueQuery) {
		this.key = key;
		this.tableName = tableName;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
		this.timeoutMillis = timeoutMillis;
		this.defaultMinutes = defaultMinutes;
		this.valueQuery = valueQuery;
	}

	/**
	 * Linear search over the constants; an unknown or null key yields Daily.
	 */
	public static GoalType fromKey(final String key) {
		for (final GoalType type : GoalType.values()) {
			if (type.key.equals(key)) {
				return type;
			}
		}

		return Daily;
	}

    /**
     * Builds the preference key, for example "ignore-session", used by Goal.isIgnored and
     * Goal.setIgnored.
     */
    public final String getIgnorePreferenceKey() {
        return "ignore-" + key;
    }
}
