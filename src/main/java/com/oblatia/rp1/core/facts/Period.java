/*
 * Abstract base for time ranges that turn lists of facts into fixed-size bucket lists. It keeps
 * the reference date from which each subclass derives its bounds, and its static factories build
 * day and all-time periods.
 */
package com.oblatia.rp1.core.facts;

import com.oblatia.rp1.core.facts2.Granularity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public abstract class Period implements Serializable
{
    protected final Date date;

    Period(Date date)
    {
        this.date = date;
    }

    public final long getStartMillis()
    {
        return getStart().getTime();
    }

    public final long getEndMillis()
    {
        return getEnd().getTime();
    }

    public final Date getDate()
    {
        return date;
    }

    public abstract Date getStart();

    public abstract Date getEnd();

    public abstract List bucketize(List factList);

    public abstract int getBucketCount();

    public abstract String getLabel();

    public abstract Period getPrevious();

    public abstract Period getNext();

    public final boolean contains(Date date)
    {
        // Both ends are exclusive, so a date equal to getStart or getEnd is not contained.
        return getStart().before(date) && getEnd().after(date);
    }

    public abstract Granularity getResolution();

    public static Period forDay(Date date)
    {
        return new DayPeriod(date);
    }

    public static Period allTime()
    {
        return new AllTimePeriod();
    }

    /**
     * Equality uses bucket count, resolution and both bounds but not the reference date, so two
     * DayPeriods built from different hours of the same day are equal.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == null || ! (other instanceof Period))
        {
            return false;
        }
        Period o = (Period) other;
        return this.getBucketCount() == o.getBucketCount() && this.getResolution() == o.getResolution()
            && this.getEnd().equals(o.getEnd()) && this.getStart().equals(o.getStart());
    }
}
