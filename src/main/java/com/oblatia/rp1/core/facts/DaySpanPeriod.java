/*
 * Describes a span of a given number of whole local days that ends on a given day, with one daily
 * bucket per day. The public constructor derives the start, the private one snaps both ends to day
 * bounds, and bucketize places each fact at its day offset from the start. It has no neighbours,
 * since getPrevious and getNext return null.
 */
package com.oblatia.rp1.core.facts;

import android.content.Context;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts2.Fact;
import com.oblatia.rp1.core.facts2.Granularity;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DaySpanPeriod extends Period
{
    private Date start;
    private Date end;
    private int days;

    public DaySpanPeriod(int days, Date end)
    {
        // The start is days minus one full days before end, so days 7 with end at 15:00 on day D
        // starts at 15:00 on day D-6 before snapping; days 1 starts on end itself.
        this(new Date(end.getTime() - ((days - 1) * 24L * 60L * 60L * 1000L)), end, days);
    }

    private DaySpanPeriod(Date start, Date end, int days)
    {
        // The reference date is the midpoint of the start and end before they are snapped.
        super(new Date((end.getTime() + start.getTime()) / 2));
        this.start = CommonUtils.startOfDay(start);
        this.end = CommonUtils.endOfDay(end);
        this.days = days;
        AppLog.debug("QueryPeriodHandler", "DaySpanPeriodHandler " + start + " -> " + end + " (" + days + ")");
    }

    public final Date getStart()
    {
        return start;
    }

    public final Date getEnd()
    {
        return end;
    }

    @Override
    public final List bucketize(List factList)
    {
        List ret = new ArrayList(days);
        // A zero or negative day count gives an empty list, and all facts are ignored.
        if (days > 0)
        {
            for (int i = 0; i < days; i++) {
                ret.add(0L);
            }

            for (Object aFactList : factList) {

                Fact f = (Fact) aFactList;
                Date dateStart = CommonUtils.startOfDay((Date) f.key);

                // Math.round turns the millisecond gap into whole days, so a 23- or 25-hour day in
                // between still counts as one; facts outside 0 to days-1 are dropped.
                int bucket = (int) Math.round((dateStart.getTime() - start.getTime()) / (24.0 * 60 * 60 * 1000));
                if (bucket >= 0 && bucket < days) {
                    ret.set(bucket, f.value);
                }
            }
        }
        return ret;
    }

    @Override
    public final Period getPrevious()
    {
        return null;
    }

    @Override
    public final Period getNext()
    {
        return null;
    }

    @Override
    public final int getBucketCount()
    {
        return days;
    }

    @Override
    public final String getLabel()
    {
        Calendar nowCal = Calendar.getInstance();

        Calendar startCal = (Calendar) nowCal.clone();
        startCal.setTime(start);

        Calendar endCal = (Calendar) nowCal.clone();
        endCal.setTime(end);

        String label;

        Context context = GlobalContext.getInstance();

        // Only the day of year is compared, not the year. If today is the start day the next-N
        // text is used, if today is the end day the last-N text is used, and otherwise both dates
        // are formatted.
        if (nowCal.get(Calendar.DAY_OF_YEAR) == startCal.get(Calendar.DAY_OF_YEAR))
        {
            // first day
            label = String.format(context.getString(R.string.next_N_days), days);
        }
        else if (nowCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR))
        {
            // last day
            label = String.format(context.getString(R.string.last_N_days), days);
        }
        else
        {
            // default case:
            SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.habitlab_format_day), Locale.getDefault());
            label = format.format(start) + " - " + format.format(end);
        }
        return label;
    }

    @Override
    public final Granularity getResolution()
    {
        return Granularity.Daily;
    }
}
