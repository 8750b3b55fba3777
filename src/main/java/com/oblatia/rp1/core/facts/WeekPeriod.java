/*
 * Models one week around a reference date, with seven daily buckets. The constructor takes the
 * bounds from CommonUtils and picks the label only once. getPrevious and getNext shift the
 * reference date by seven days and build a new instance, which snaps to its own week again.
 */
package com.oblatia.rp1.core.facts;

import android.content.Context;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts2.Fact;
import com.oblatia.rp1.core.facts2.Granularity;
import com.oblatia.rp1.core.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class WeekPeriod extends Period
{
    private final Date start;
    private final Date end;
    private final String label;

    public WeekPeriod(Date date)
    {
        super(date);

        start = CommonUtils.startOfWeek(date);
        end = CommonUtils.endOfWeek(date);

        Date nowDate = new Date();

        Context context = GlobalContext.getInstance();

        // Last week is tested using the instant exactly seven days before now.
        Date lastWeekDate = new Date(nowDate.getTime() - 1000L * 60 * 60 * 24 * 7);

        if (start.before(nowDate) && end.after(nowDate))
        {
            // this week
            label = context.getString(R.string.period_this_week_caps);
        }
        else if (start.before(lastWeekDate) && end.after(lastWeekDate))
        {
            // last week
            label = context.getString(R.string.period_last_week_caps);
        }
        else
        {
            // default case:
            SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.habitlab_format_day), Locale.getDefault());

            // Otherwise the label is the week text followed by the formatted first and last day.
            label = String.format("%s %s - %s", GlobalContext.getInstance().getString(R.string.period_week_caps), format.format(start), format.format(end));
        }
    }

    public final Date getStart()
    {
        return start;
    }

    public final Date getEnd()
    {
        return end;
    }

    public final String getLabel()
    {
        return label;
    }

    public final Granularity getResolution()
    {
        return Granularity.Daily;
    }

    public final List bucketize(List factList)
    {
        // Seven zero slots, so weekdays without a fact stay 0L.
        List ret = new ArrayList(7);

        for (int i = 0; i < 7; i++)
            ret.add(0L);

        for (Object aFactList : factList)
        {
            Fact f = (Fact) aFactList;

            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) f.key);

            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Sunday always goes to slot 0
            // and Saturday to slot 6, whichever day CommonUtils starts the week on. A later fact
            // on the same weekday replaces an earlier one.
            int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
            ret.set(dow, f.value);
        }
        return ret;
    }

    public final Period getPrevious()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, -7);
        return new WeekPeriod(cal.getTime());
    }

    public final Period getNext()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 7);
        return new WeekPeriod(cal.getTime());
    }

    public final int getBucketCount()
    {
        return 7;
    }
}
