// Stand-in for the EPM base library's date helper, on the local calendar.
package kd.epm.epbs.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    /**
     * The start of the date's day.
     */
    public static Date normalizeDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getDayAfter(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date getDayBefore(Date date) {
        return getDayAfter(date, -1);
    }
}
