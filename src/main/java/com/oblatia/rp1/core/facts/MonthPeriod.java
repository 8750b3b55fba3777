/*
 * Models one calendar month around a reference date, with one daily bucket per day of that month.
 * The constructor fixes the bounds and the label only once. getPrevious and getNext move the
 * reference date by one month and build a new instance, and bucketize sizes its list from the
 * length of the month.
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public final class MonthPeriod extends Period
{
    private final Date start;
    private final Date end;

    private final String label;

    public MonthPeriod(Date date)
    {
        super(date);

        start = CommonUtils.startOfMonth(date);
        end = CommonUtils.endOfMonth(date);

        Date nowDate = new Date();
        Context context = GlobalContext.getInstance();

        if (start.before(nowDate) && end.after(nowDate))
        {
            // this month
            label = context.getString(R.string.period_this_month_caps);
        }
        else
        {
            // This is one month before now and is compared on both month and year, so in January
            // it matches December of the previous year.
            Calendar lastMonthCal = Calendar.getInstance();
            lastMonthCal.add(Calendar.MONTH, -1);

            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);

            if (lastMonthCal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH) &&
                lastMonthCal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR))
            {
                // last month
                label = context.getString(R.string.period_last_month_caps);
            }
            else
            {
                SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.habitlab_format_month), Locale.getDefault());
                // Upper-casing uses the default locale, so that locale's case rules apply.
                label = format.format(date).toUpperCase(Locale.getDefault());
            }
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
        // The list size follows the month of the first fact's key, or this period's month when
        // factList is empty.
        Date now = factList.size() == 0 ? date : (Date) ((Fact) factList.get(0)).key;
        // For example, a first fact in a 30-day month gives 30 slots, indices 0 to 29.
        int bucketCount = daysInMonth(now);
        List ret = new ArrayList(bucketCount);

        for(int i = 0; i < bucketCount; i++)
            ret.add(0L);

        for (Object aFactList : factList)
        {
            Fact f = (Fact) aFactList;

            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) f.key);
            // Day 1 of the month goes to slot 0. Every fact must fall on a day that fits the list,
            // because set past the end throws IndexOutOfBoundsException.
            ret.set(cal.get(Calendar.DAY_OF_MONTH) - 1, f.value);
        }
        return ret;
    }

    public final Period getPrevious()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps the day, so from the 31st it lands on the last day of a shorter
        // month, which is still inside that month.
        calendar.add(Calendar.MONTH, -1);
        return new MonthPeriod(calendar.getTime());
    }

    public final Period getNext()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        return new MonthPeriod(calendar.getTime());
    }

    public final int getBucketCount()
    {
        return daysInMonth(date);
    }

    private static int daysInMonth(Date for_date)
    {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(for_date);
        // getActualMaximum gives the real length of the month, for example 29 for February in a
        // leap year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
