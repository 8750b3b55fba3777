/*
 * Represents one unbounded period from the epoch to the largest Date, with a single daily bucket.
 * Both getPrevious and getNext return this same instance, so stepping from it never moves.
 */
package com.oblatia.rp1.core.facts;

import com.oblatia.rp1.core.facts2.Granularity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AllTimePeriod extends Period
{
    public AllTimePeriod()
    {
        // The reference date is the moment of construction, and the bounds below ignore it.
        super(new Date());
    }

    @Override
    public final Granularity getResolution()
    {
        return Granularity.Daily;
    }

    @Override
    public final int getBucketCount()
    {
        return 1;
    }

    @Override
    public final String getLabel()
    {
        return "";
    }

    @Override
    public final Date getStart()
    {
        // This is epoch zero; because contains compares strictly, a date at exactly this instant
        // falls outside.
        return new Date(0);
    }

    @Override
    public final Date getEnd()
    {
        return new Date(Long.MAX_VALUE);
    }

    @Override
    public final List bucketize(List factList)
    {
        // all time is not bucketized
        List ret = new ArrayList();
        return ret;
    }

    @Override
    public final Period getPrevious()
    {
        return this;
    }

    @Override
    public final Period getNext()
    {
        return this;
    }
}
