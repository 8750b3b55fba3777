/*
 * Models one local calendar day. The constructor snaps the given date to local midnight and to the
 * last millisecond of that day, and it picks the label only once, so a label computed before
 * midnight keeps saying today afterwards. Facts are spread over 24 hourly slots, and getPrevious
 * and getNext step one calendar day from the stored date and build a new instance.
 */
package com.oblatia.rp1.core.facts;

import android.content.Context;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts2.Fact;
import com.oblatia.rp1.core.facts2.Granularity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DayPeriod extends Period
{
    private final Date start;
    private final Date end;
    private final String label;

    public DayPeriod(Date date)
    {
        super(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Clearing every field below the hour gives local midnight; the same Calendar is then
        // moved to 23:59:59.999, so both bounds fall on the same day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        start = cal.getTime();

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        end = cal.getTime();

        Date nowDate = new Date();
        // 86400000 ms is 24 hours, so yesterday is tested using the instant exactly one day before
        // now.
        Date yesterdayDate = new Date(nowDate.getTime() - 86400000);

        Context context = GlobalContext.getInstance();

        // Both comparisons are strict, so a now equal to either bound does not count as inside.
        if (start.before(nowDate) && end.after(nowDate))
        {
            // today
            label = context.getString(R.string.period_today_caps);
        }
        else if (start.before(yesterdayDate) && end.after(yesterdayDate))
        {
            // yesterday
            label = context.getString(R.string.period_yesterday_caps);
        }
        else
        {
            // arbitrary day
            SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.habitlab_format_day), Locale.getDefault());
            label = format.format(date);
        }
    }

    public final Granularity getResolution()
    {
        return Granularity.Hourly;
    }

    public final int getBucketCount()
    {
        return 24;
    }

    public final String getLabel()
    {
        return label;
    }

    public final Date getStart()
    {
        return start;
    }

    public final Date getEnd()
    {
        return end;
    }

    public final List bucketize(List factList)
    {
        // Every one of the 24 slots starts at 0L, so hours without a fact stay zero.
        List ret = new ArrayList(24);

        for (int i = 0; i < 24; i++)
            ret.add(0L);

        for (Object aFactList : factList)
        {
            Fact f = (Fact) aFactList;

            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) f.key);
            // The slot is the local hour of the fact's key, from 0 to 23, so a key at 14:30 fills
            // slot 14; a second fact in the same hour replaces the first instead of adding to it.
            ret.set(cal.get(Calendar.HOUR_OF_DAY), f.value);
        }

        return ret;
    }


    public final Period getPrevious()
    {
        // This steps one calendar day from the source date, and the constructor then snaps the
        // result to that local day's bounds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return new DayPeriod(cal.getTime());
    }

    public final Period getNext()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return new DayPeriod(cal.getTime());
    }
}
