/*
 * Converts and formats millisecond timestamps. Lazily built SimpleDateFormat instances print in
 * the device zone. The server conversions shift by Const.DIF_DATETIME and scale to seconds. The
 * GMT helpers add the device's current UTC offset, so that a UTC formatter later prints the value
 * as local wall time. shortTimePeriod combines these to show a time range clipped to the current
 * day, and diffTimeToText picks a plural resource by the size of a span.
 */
package aconnect.lw.utils;

import aconnect.lw.R;

import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils
{

    /**
     * Zero marks an absent time; getTimeFromString also returns 0 when parsing fails.
     */
    private static final long EMPTY_DATE = 0;

    private static SimpleDateFormat mDateFormat;
    private static SimpleDateFormat mDateFullFormat;
    private static SimpleDateFormat mShortDate;
    private static SimpleDateFormat mTimeFormat;
    private static SimpleDateFormat mUtcFormat;

    /**
     * SEC_IN_HOUR is 3600 and SEC_IN_DAY 86,400; MS_IN_DAY, 86,400,000, still fits in int
     * arithmetic before being widened.
     */
    private static final int SEC_IN_MIN = 60;
    private static final int SEC_IN_HOUR = 60 * SEC_IN_MIN;
    private static final int SEC_IN_DAY = 24 * SEC_IN_HOUR;
    private static final long MS_IN_DAY = 24 * 60 * 60 * 1000;

    /**
     * Each formatter is created on first use with the locale current at that moment and reused
     * afterwards.
     */
    private static SimpleDateFormat dateFullFormat() {
        if (mDateFullFormat == null)
            mDateFullFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        return mDateFullFormat;
    }

    private static SimpleDateFormat dateFormat() {
        if (mDateFormat == null)
            mDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        return mDateFormat;
    }

    private static SimpleDateFormat shortDate() {
        if (mShortDate == null)
            mShortDate = new SimpleDateFormat("dd MMMM", Locale.getDefault());

        return mShortDate;
    }

    private static SimpleDateFormat timeFormat() {
        if (mTimeFormat == null)
            mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return mTimeFormat;
    }

    private static SimpleDateFormat utcFormat() {
        if (mUtcFormat == null) {
            // Reads text without a zone designator, such as "yyyy-MM-ddTHH:mm:ss", as UTC.
            mUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            mUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return mUtcFormat;
    }

    public static long addDay(long value, int count) {
        // count multiplies a long, so there is no int overflow; negative counts go back, so
        // addDay(t, -2) is two days earlier.
        return value + count * MS_IN_DAY;
    }


    public static long getRestDate(long value) {
        // Converts epoch milliseconds to whole seconds since DIF_DATETIME: DIF_DATETIME + 90,500
        // gives 90, and the leftover 500 ms is dropped. getNotRestDate reverses this only to the
        // second.
        return (value - Const.DIF_DATETIME) / 1000;
    }

    public static long getNotRestDate(long value) {
        return value * 1000 + Const.DIF_DATETIME;
    }

    public static long getStartDay(long value) {
        // For non-negative values this truncates to UTC midnight, so 90,000,000 becomes
        // 86,400,000; for negative values the remainder is negative, so -1000 rounds toward zero,
        // to 0.
        return value - (value % MS_IN_DAY);
    }

    public static long getEndDay(long value) {
        // Adds exactly one day; the result is a day's end only when a day start is passed in.
        return value + MS_IN_DAY;
    }

    public static String toText(long value) {
        return dateFullFormat().format(new Date(value));
    }

    public static String toDate(long value) {
        return dateFormat().format(new Date(value));
    }

    public static String toShortDate(Date value) {
        return shortDate().format(value);
    }

    public static String toTime(Date value) {
        return timeFormat().format(value);
    }

    public static String toTime(long value) {
        return toTime(new Date(value));
    }

    public static String diffTimeToText(Context context, long start, long finish) {

        // The difference is narrowed to int and handed to the overload below, which treats it as
        // seconds.
        return diffTimeToText(context, (int) (finish - start));
    }

    public static String diffTimeToText(Context context, int dif) {

        Resources rs = context.getResources();

        // Picks the largest unit the span reaches, with truncation: 59 gives 59 seconds, 150 gives
        // 2 minutes, 5400 gives 1 hour and 200,000 gives 2 days. The count both selects the plural
        // form and fills the format.
        if (dif < SEC_IN_MIN)
            return rs.getQuantityString(R.plurals.seconds, dif, dif);

        if (dif < SEC_IN_HOUR)
            return rs.getQuantityString(R.plurals.minutes, dif / SEC_IN_MIN, dif / SEC_IN_MIN);

        if (dif < SEC_IN_DAY)
            return rs.getQuantityString(R.plurals.hours, dif / SEC_IN_HOUR, dif / SEC_IN_HOUR);

        return rs.getQuantityString(R.plurals.days, dif / SEC_IN_DAY, dif / SEC_IN_DAY);
    }

    public static long getCurrentTimeStamp() {
        // With the zone set to UTC and the time fields zeroed, the result is midnight UTC of the
        // current UTC day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    public static int getGmtOffset() {
        Calendar mCalendar = Calendar.getInstance();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        // getRawOffset is the standard offset in ms without daylight saving; a zone at +3 hours
        // gives 10,800,000.
        int mGMTOffset = mTimeZone.getRawOffset();

        // apply dst time (one hour)
        if (mTimeZone.useDaylightTime() && mTimeZone.inDaylightTime(mCalendar.getTime())) {
            mGMTOffset += 3600000;
        }
        return mGMTOffset;
    }

    public static long gmtTimeToLocal(long value, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The UTC calendar round trip returns value unchanged, so the result is value plus offset:
        // value 0 with offset 10,800,000 gives 10,800,000.
        cal.setTime(new Date(value));

        return cal.getTimeInMillis() + offset;
    }


    public static long gmtTimeToLocal(long value) {
        // Uses the offset in force now, not the one at value's own instant.
        return gmtTimeToLocal(value, getGmtOffset());
    }

    public static long getCurrentDate() {
        // Midnight UTC of today via getStartDay, not local midnight.
        return getStartDay(Calendar.getInstance().getTimeInMillis());
    }

    public static String dateToTimeStringFormat(long time, boolean isUtc) {

        if (isUtc)
            time = gmtTimeToLocal(time);

        // The formatter works in UTC, so a value already shifted by gmtTimeToLocal prints as local
        // wall time, while an unshifted value prints as UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(new Date(time));
    }

    public static String shortTimePeriod(long start, long finish, boolean isUtc) {
        if (isUtc) {
            // One offset is read and applied to both ends, so start and finish shift alike.
            int offset = getGmtOffset();
            start = gmtTimeToLocal(start, offset);
            finish = gmtTimeToLocal(finish, offset);
        }

        String rez = "00:00";
        // The check runs after the shift: a reversed or equal range returns "00:00".
        if (start >= finish || finish == EMPTY_DATE || start == EMPTY_DATE)
            return "00:00";

        long startDay = getStartDay(start);
        long lastDay = getStartDay(finish);
        // The current day is taken in the same shifted time as start and finish.
        long curDate = getStartDay(isUtc ? gmtTimeToLocal(Calendar.getInstance().getTimeInMillis()) : getCurrentDate());

        // The start time shows only when the range begins today or later, otherwise rez keeps
        // "00:00"; the end shows "00:00" when the range runs past today. Example: start yesterday
        // at 22:00 and finish today at 06:30 gives "00:00 - 06:30".
        if (startDay >= curDate)
            rez = dateToTimeStringFormat(start, false);

        if (curDate < lastDay)
            rez += " - 00:00";
        else
            rez += " - " + dateToTimeStringFormat(finish, false);

        return rez;
    }

    public static long getTimeFromString(String value) {
        try {
            // A parse failure, including null input, yields 0, the same value as EMPTY_DATE.
            Date date = utcFormat().parse(value);
            return date.getTime();
        } catch (Exception err) {
            return 0;
        }
    }
}
