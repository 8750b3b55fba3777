/*
 * Turns a duration in seconds into one display value: the largest non-zero unit among hours,
 * minutes and seconds, its count, and a text. Both factory methods first pass the input through
 * the same rounding helper, then pick the unit from the same hours-then-minutes-then-seconds
 * order. fromSeconds builds a plain numeric text. formatLocalized builds a translated text from
 * plural resources, through the global context.
 */
package com.oblatia.rp1.core.util;

import android.content.Context;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;

import java.util.concurrent.TimeUnit;

public final class FormattedDuration {
   public final String text;
   public final TimeUnit unit;
   public final int count;

   private FormattedDuration(final String text, final TimeUnit unit, final int count) {
      this.text = text;
      this.unit = unit;
      this.count = count;
   }

   /**
    * Splits the seconds into {hours, minutes, seconds}. Negative input counts as zero. Only values
    * under 60 keep their seconds. At 60 and above, the seconds are rounded into minutes and the
    * seconds slot is zero. Example: 3599 gives 59 minutes plus 59 seconds, which rounds up to 60
    * minutes, so the result is {1, 0, 0}.
    */
   private static int[] toHourMinuteSecond(final long duration) {
      final long clamped;
      if (duration < 0L) {
         clamped = 0L;
      } else {
         clamped = duration;
      }

      final int output[];
      if (clamped < 60L) {
         output = new int[] {0, 0, (int) clamped};
      } else {
         final int seconds = (int) (clamped % 60L);
         final int additional;
         // Only a remainder above 30 rounds up. Example: 90 seconds has remainder 30, so it stays
         // at 1 minute, while 91 seconds becomes 2 minutes.
         if (seconds > 30) {
            additional = 1;
         } else {
            additional = 0;
         }
         final int minutesabs = (int) (clamped / 60L) + additional;
         if (minutesabs < 60) {
            output = new int[] {0, minutesabs, 0};
         } else {
            final int hours = (minutesabs / 60);
            final int minutes = ((minutesabs % 60) == 60) ? 0 : (minutesabs % 60);
            output = new int[] {hours, minutes, 0};
         }
      }

      return output;
   }

   /**
    * The text is "h:mm" when there are hours, and otherwise the bare minute or second count.
    * Example: 5400 gives "1:30" with HOURS and count 1, and -5 gives "0" with SECONDS.
    */
   public static FormattedDuration fromSeconds(final long duration) {
      final int[] hms = toHourMinuteSecond(duration);
      final int hours = hms[0];
      final int minutes = hms[1];
      final int seconds = hms[2];
      final FormattedDuration result;
      if (hours > 0) {
         final String formatted = String.format("%d:%02d", hours, minutes);
         result = new FormattedDuration(formatted, TimeUnit.HOURS, hours);
      } else if (minutes > 0) {
         final String formatted = Integer.toString(minutes);
         result = new FormattedDuration(formatted, TimeUnit.MINUTES, minutes);
      } else {
         final String formatted = Integer.toString(seconds);
         result = new FormattedDuration(formatted, TimeUnit.SECONDS, seconds);
      }
      return result;
   }

   /**
    * The hours text gets the minutes plural appended only when the minutes are non-zero, so 3600
    * yields just the hours string. The count field always holds the leading unit only.
    */
   public static FormattedDuration formatLocalized(final long duration) {
      final FormattedDuration result;
      final Context ctx = GlobalContext.getInstance();
      final int[] hms = toHourMinuteSecond(duration);
      final int hours = hms[0];
      final int minutes = hms[1];
      final int seconds = hms[2];
      if (hours > 0) {
         final String formatted = ctx.getResources().getQuantityString(R.plurals.hours, hours, hours) + ((minutes > 0) ? (" " + ctx.getResources().getQuantityString(R.plurals.minutes, minutes, minutes)) : "");
         result = new FormattedDuration(formatted, TimeUnit.HOURS, hours);
      } else if (minutes > 0) {
         final String formatted = ctx.getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
         result = new FormattedDuration(formatted, TimeUnit.MINUTES, minutes);
      } else {
         final String formatted = ctx.getResources().getQuantityString(R.plurals.seconds, seconds, seconds);
         result = new FormattedDuration(formatted, TimeUnit.SECONDS, seconds);
      }
      return result;
   }
}
