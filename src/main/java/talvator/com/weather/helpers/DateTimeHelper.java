/*
 * Static helpers that turn millisecond or second timestamps and Calendar objects into zero-padded
 * date and time strings, parse dash- and colon-separated strings back into a Calendar or a
 * timestamp, and compare dates. The formatting, comparing and most parsing helpers read fields
 * through Calendar.getInstance(), so they follow the device's default time zone.
 * getTimestampInMillisUTC0 computes UTC milliseconds by plain day arithmetic, and
 * getTimestampFromStringISO relies on it. Bad input to the parsers yields the current time or 0
 * instead of an exception. The only shared state is the constant month-length table.
 */
package talvator.com.weather.helpers;

import java.util.Calendar;

public class DateTimeHelper {
    public final static long MILLIS_IN_MINUTE = 60000;
    public final static long MILLIS_IN_HOUR = 3600000;
    public final static long MILLIS_IN_DAY = 86400000;
    /**
     * Interval values are millisecond counts, for example 1800000 = 30 × 60000; INTERVAL_HOUR
     * holds the same value as MILLIS_IN_HOUR.
     */
    public final static long INTERVAL_30_MIN = 1800000;
    public final static long INTERVAL_HOUR = 3600000;
    public final static long INTERVAL_120_MIN = 7200000;
    public final static long INTERVAL_180_MIN = 10800000;
    public final static long INTERVAL_360_MIN = 21600000;

    /**
     * Non-leap month lengths, with index 0 for January; the extra February day is added separately
     * in getTimestampInMillisUTC0.
     */
    private final static int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    //returns date and time in DD/MM/YYYY HH:MM:SS format
    public static String getDateTimeFromLong(long timestampInMillis) {
        // Calendar.getInstance() uses the default time zone, so the same timestamp can print
        // differently on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInMillis);
        String s = "";
        int t = calendar.get(Calendar.HOUR_OF_DAY);
        // Each field is left-padded to two digits, so hour 7 becomes "07"; the year appended later
        // is not padded.
        s += (t < 10 ? "0" : "") + t + ":";
        t = calendar.get(Calendar.MINUTE);
        s += (t < 10 ? "0" : "") + t + ":";
        t = calendar.get(Calendar.SECOND);
        s += (t < 10 ? "0" : "") + t;
        String d = "";
        t = calendar.get(Calendar.DAY_OF_MONTH);
        d += (t < 10 ? "0" : "") + t + "/";
        // Calendar.MONTH is zero-based, so 1 is added to print January as "01".
        t = calendar.get(Calendar.MONTH) + 1;
        d += (t < 10 ? "0" : "") + t + "/";
        t = calendar.get(Calendar.YEAR);
        d += t;
        return d + " " + s;
    }

    /**
     * Unlike getDateTimeFromLong, the argument here is in seconds and is scaled to milliseconds
     * before use.
     */
    public static String getTimeFromLong(long timestampInSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInSeconds * 1000L);
        String s = "";
        int t = calendar.get(Calendar.HOUR_OF_DAY);
        s += (t < 10 ? "0" : "") + t + ":";
        t = calendar.get(Calendar.MINUTE);
        s += (t < 10 ? "0" : "") + t;
        return s;
    }

    /**
     * Counts days without Calendar or time zones: whole years from 1970 up to year-1, then the
     * whole months of the target year, then day-1, and finally adds hours, minutes and seconds.
     * Arguments (1971, 3, 2, 1, 0, 0) give 365 + 31 + 28 + 1 = 425 days, and 425 × 86400000 +
     * 3600000 = 36723600000. The month is 1-based, and the day table has twelve entries.
     */
    public static long getTimestampInMillisUTC0(int year, int month, int day, int hour, int minute, int second) {
        long millis = 0;
        int yu = 1970;
        while (yu < year) {
            // Gregorian leap rule: every fourth year, except centuries that are not divisible by
            // 400.
            boolean leap = (yu % 400 == 0) || (yu % 4 == 0 && yu % 100 != 0);
            millis += (leap ? 366L : 365L) * MILLIS_IN_DAY;
            ++yu;
        }
        // After this step, month is the number of full months that come before the target month.
        month  -=1;
        for (int mu=0; mu<month; ++mu) {
            millis += daysInMonth[mu] * MILLIS_IN_DAY;
            // February's leap day depends on the target year, not on the loop year used above.
            if (mu==1) { //February
                if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0))
                    millis += MILLIS_IN_DAY;
            }
        }
        millis += (day-1) * MILLIS_IN_DAY;
        millis += hour * MILLIS_IN_HOUR;
        millis += minute * MILLIS_IN_MINUTE;
        millis += second * 1000L;
        return millis;
    }


    /**
     * Returns 0 for text that is not a valid long; null also gives 0, because Long.parseLong
     * throws NumberFormatException for it.
     */
    public static long convertTimeStampFromString(String timestampStr) {
        long timestamp = 0;
        try {
            timestamp = Long.parseLong(timestampStr);
        } catch(NumberFormatException ignored) {}
        return timestamp;
    }

    //returns date and time in YYYY-MM-DD HH:MM:SS.mmm format
    public static String getDateTimeAndMillisFromLong(long timestampInMillis) {
        // Year first with dashes, and milliseconds padded to three digits, so 5 becomes "005" and
        // 42 becomes "042".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInMillis);
        String s = "";
        int t = calendar.get(Calendar.HOUR_OF_DAY);
        s += (t < 10 ? "0" : "") + t + ":";
        t = calendar.get(Calendar.MINUTE);
        s += (t < 10 ? "0" : "") + t + ":";
        t = calendar.get(Calendar.SECOND);
        s += (t < 10 ? "0" : "") + t + ".";
        t = calendar.get(Calendar.MILLISECOND);
        if (t < 10) {
            s += "00";
        }
        else if (t < 100) {
            s += "0";
        }
        s += t;
        String d = "";
        t = calendar.get(Calendar.YEAR);
        d += t + "-";
        t = calendar.get(Calendar.MONTH) + 1;
        d += (t < 10 ? "0" : "") + t + "-";
        t = calendar.get(Calendar.DAY_OF_MONTH);
        d += (t < 10 ? "0" : "") + t;
        return d + " " + s;
    }

    /**
     * Expects "year-month-day" with a 1-based month; with fewer than three dash-separated parts it
     * returns the current moment. All three parts are parsed before the calendar is changed, so a
     * parse failure also leaves the current moment.
     */
    public static Calendar getCalendarFromStringDate(String stringDate) {
        Calendar calendar = Calendar.getInstance();
        String[] timeArray = stringDate.split("-");
        if (timeArray.length < 3) {
            return calendar;
        }
        try {
            int yearI = Integer.parseInt(timeArray[0]);
            int monthI = Integer.parseInt(timeArray[1], 10);
            int dayI = Integer.parseInt(timeArray[2], 10);
            calendar.setTimeInMillis(0);
            calendar.set(Calendar.YEAR, yearI);
            calendar.set(Calendar.MONTH, monthI-1);
            calendar.set(Calendar.DAY_OF_MONTH, dayI);
        }
        catch(Exception ignored) {}
        return calendar;
    }


    /**
     * With isUTC, date and time are split at 'T' and the last character (a zone letter) is
     * dropped; otherwise they are split at a space and nothing is dropped. In both modes the
     * fields are treated as UTC, seconds are ignored, and any malformed part returns the current
     * time.
     */
    public static long getTimestampFromStringISO(String dateTimeString, boolean isUTC) {
        int indexOfT = dateTimeString.indexOf((isUTC ? "T" : " "));
        Calendar util = Calendar.getInstance();
        if (indexOfT == -1) {
            return util.getTimeInMillis();
        }
        String strDate = dateTimeString.substring(0, indexOfT);
        String strTime = dateTimeString.substring(indexOfT + 1, isUTC ? dateTimeString.length() - 1 : dateTimeString.length());
        String[] timeArray = strDate.split("-");
        if (timeArray.length < 3) {
            return util.getTimeInMillis();
        }
        // Three colon-separated parts are required even though only hour and minute are used.
        String[] timeArray2 = strTime.split(":");
        if (timeArray2.length < 3) {
            return util.getTimeInMillis();
        }
        try {
            int yearI = Integer.parseInt(timeArray[0]);
            int monthI = Integer.parseInt(timeArray[1], 10);
            int dayI = Integer.parseInt(timeArray[2], 10);

            int hourI = Integer.parseInt(timeArray2[0]);
            int minusI = Integer.parseInt(timeArray2[1]);

            // Seconds are passed as 0, so the result is cut down to the whole minute.
            return getTimestampInMillisUTC0(yearI, monthI, dayI, hourI, minusI, 0);
        }
        catch(Exception e) {
            return util.getTimeInMillis();
        }
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so wdArray needs seven names starting with Sunday.
     */
    public static String getDayOfWeek(Calendar calendar, String[] wdArray) {
        return wdArray[calendar.get(Calendar.DAY_OF_WEEK)-1];
    }

    /**
     * monthsArray is indexed by the zero-based month, so it needs twelve names starting with
     * January.
     */
    public static String getMonthDay(Calendar calendar, String[] monthsArray) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return monthsArray[calendar.get(Calendar.MONTH)] + " " + (day < 10 ? "0" : "") + day;

    }

    public static String getDate(Calendar calendar, String[] monthsArray) {
        return getMonthDay(calendar, monthsArray);
    }

    /**
     * Compact form with no separators: month 5 and day 7 add "0507" after the year.
     */
    public static String getDate(Calendar calendar) {
        String s = ""+calendar.get(Calendar.YEAR);
        int t = calendar.get(Calendar.MONTH) + 1;
        s += (t < 10 ? "0" : "") + t;
        t = calendar.get(Calendar.DAY_OF_MONTH);
        s += (t < 10 ? "0" : "") + t;
        return s;
    }

    public static Calendar createCalendarObject(long timestamp) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    //returns time in HH:MM format
    public static String getTimeWithoutSeconds(Calendar calendar) {
        int t = calendar.get(Calendar.HOUR_OF_DAY);
        String s = (t < 10 ? "0" : "") + t + ":";
        t = calendar.get(Calendar.MINUTE);
        s += (t < 10 ? "0" : "") + t;
        return s;
    }

    /**
     * Seconds since local midnight in the default zone, from 0 to 86399; 01:02:03 gives 3600 + 120
     * + 3 = 3723.
     */
    public static int getDayTimestamp(long tstamp) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tstamp);
        int dayStamp = (calendar.get(Calendar.HOUR_OF_DAY)) * 3600;
        dayStamp += (calendar.get(Calendar.MINUTE)) * 60;
        dayStamp += calendar.get(Calendar.SECOND);
        return dayStamp;
    }

    /**
     * Only year, month and day are compared, each read in its own calendar's time zone.
     */
    public static boolean isDateEquals(Calendar calendar1, Calendar calendar2) {
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
        );
    }

    //returns a negative value if date1 < date2, 0 if they are equal, a positive value if date1 > date2
    public static int compareDates(Calendar calendar1, Calendar calendar2) {
        // Returns the first non-zero field difference, so only the sign is meaningful: a one-year
        // gap and a one-day gap can both give 1.
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        int result = year1-year2;
        if (result != 0) {
            return result;
        }

        int month1 = calendar1.get(Calendar.MONTH);
        int month2 = calendar2.get(Calendar.MONTH);
        result = month1-month2;
        if (result != 0) {
            return result;
        }

        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
        return day1-day2;
    }

    /**
     * True when the timestamp falls on today's date in the default time zone.
     */
    public static boolean isDateEquals(long timestamp) {
        final Calendar calendarCurr = Calendar.getInstance();
        final Calendar calendar = createCalendarObject(timestamp);
        return isDateEquals(calendarCurr, calendar);
    }

    /**
     * An unparsable string counts as 0, which reduces the test to whether the current epoch millis
     * are at most difference.
     */
    public static boolean isCurTimeLessThanEquals(String timestampStr, long difference) {
        long utctime = convertTimeStampFromString(timestampStr);
        long curtstamp = System.currentTimeMillis();
        return curtstamp <= (utctime + difference);
    }

    /**
     * True until difference milliseconds have passed after timestamp; with INTERVAL_30_MIN it
     * stays true for 30 minutes.
     */
    public static boolean isCurTimeLessThanEquals(long timestamp, long difference) {
        long curtstamp = System.currentTimeMillis();
        return curtstamp <= (timestamp + difference);
    }
}
