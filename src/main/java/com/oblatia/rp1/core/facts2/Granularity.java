/*
 * Each constant pairs a SQLite strftime expression, which buckets the millisecond time column in
 * local time, with a Java format that renders the period bounds for comparison and parses bucket
 * keys back into dates; label names the bucket column. seconds is the bucket length: 3600, 86400 =
 * 24 × 3600, 604800 = 7 × 86400, and a 30-day month, 30 × 86400 = 2592000.
 */
package com.oblatia.rp1.core.facts2;

import java.text.SimpleDateFormat;

/** Describes the granularity of a report for SQL aggregation */
public enum Granularity {
    Hourly ("hour",
            "strftime('%Y%m%d%H', time/1000, 'unixepoch', 'localtime')",
            FactManager.hourFormat,
            3600L),
    Daily ("day",
            "strftime('%Y-%m-%d', time/1000, 'unixepoch', 'localtime')",
            FactManager.dayFormat,
            86400L),
    Weekly ("week",
            "strftime('%W', time/1000,  'unixepoch', 'localtime')",
            FactManager.weekFormat,
            604800L),
    Monthly ("month",
            "strftime('%m', time/1000,  'unixepoch', 'localtime')",
            FactManager.monthFormat,
            2592000L);

    public final String label;
    public final String bucketExpression;
    public final SimpleDateFormat format;
    public final long seconds;

    private Granularity(String label, String bucketExpression, SimpleDateFormat format, long seconds) {
        this.label = label;
        this.bucketExpression = bucketExpression;
        this.format = format;
        this.seconds = seconds;
    }
}
