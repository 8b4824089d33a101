/*
 * Turns a past Date into a relative label such as "5 minutes ago". Once the gap reaches 360 days
 * it falls back to a locale date. The gap is measured in whole seconds against the current clock,
 * and each branch divides it by a fixed unit size, so a month counts as 30 days.
 */
package com.zennorex.active.shield.utils;

import com.calveria.log.KLog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
    public static String getFormattedDateRep(final Date date)
    {
        try
        {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            final Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
            // The millisecond difference is divided as a long before it is widened, so the seconds
            // are already truncated. A Date in the future gives a negative value and lands in
            // "Just now".
            final double dateDiff = (((currentTime.getTime().getTime() - calendar.getTime().getTime())) / 1000);

            if (dateDiff < 60)
            {
                return "Just now";
            }
            else if (dateDiff >= 60 && dateDiff < 3600)
            {
                // The cast binds to dateDiff before the division, so 150 seconds gives 150 / 60 =
                // 2 and the label "2 minutes ago".
                int minuteDiff = (int)dateDiff / 60;
                return (minuteDiff == 1) ? String.valueOf(minuteDiff) + " minute ago" : String.valueOf(minuteDiff) + " minutes ago";
            }
            else if (dateDiff >= 3600 && dateDiff < 24 * 3600)
            {
                int hourDiff = (int)dateDiff / 3600;
                return (hourDiff == 1) ? String.valueOf(hourDiff) + " hour ago" : String.valueOf(hourDiff) + " hours ago";
            }
            else if (dateDiff >= 24 * 3600 && dateDiff < 30 * 24 * 3600)
            {
                int dayDiff = (int)dateDiff / (24 * 3600);
                return dayDiff == 1 ? String.valueOf(dayDiff) + " day ago" : String.valueOf(dayDiff) + " days ago";

            }
            else if (dateDiff >= 30 * 24 * 3600 && dateDiff < 12 * 30 * 24 * 3600)
            {
                int monthDiff = (int)dateDiff / (30 * 24 * 3600);
                return monthDiff == 1 ? String.valueOf(monthDiff) + " month ago" : String.valueOf(monthDiff) + " months ago";
            }

            // Reached for gaps of 12 × 30 days or more, and formats the original date in the
            // default locale's date style.
            return DateFormat.getDateInstance().format(calendar.getTime());

        }
        catch (final Exception e)
        {
            KLog.e(e);
        }

        // Any exception raised above is logged and yields an empty string.
        return "";
    }
}
