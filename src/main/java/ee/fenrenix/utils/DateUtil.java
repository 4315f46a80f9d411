/*
 * Parses and formats dates in ISO styles, trims and shifts dates with Calendar, and computes
 * today's midnight in the device and back-office time zones. Every "now" goes through now(), which
 * a set mockNow overrides. The two shared SimpleDateFormat instances are not thread-safe, so every
 * use of them is wrapped in a lock on the instance itself.
 */
package ee.fenrenix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Derived constants: 86400000 / 24 = 3600000 ms per hour, and 3600000 / 60 = 60000 ms per
     * minute.
     */
    public static final long ONE_DAY_IN_MILLIS = 86400000;
    public static final long ONE_HOUR_IN_MILLIS = ONE_DAY_IN_MILLIS / 24;
    public static final long ONE_MINUTE_IN_MILLIS = ONE_HOUR_IN_MILLIS / 60;

    /**
     * The "Z" in this pattern parses numeric offsets such as +0200, which is why the parse methods
     * first rewrite a literal Z to +0000.
     */
    public static final SimpleDateFormat FROM_ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Writes a literal Z after the time, which is correct only because the static block sets this
     * format to UTC.
     */
    public static final SimpleDateFormat TO_ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final TimeZone BACK_OFFICE_TIME_ZONE = TimeZone.getTimeZone("Europe/Tallinn");

    static {
        TO_ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String toISOFormat(Date date) {
        synchronized (TO_ISO_DATE_FORMAT) {
            return TO_ISO_DATE_FORMAT.format(date);
        }
    }

    public static Date fromISOFormat(String string) throws ParseException {
        synchronized (FROM_ISO_DATE_FORMAT) {
            // Every "Z" in the input is replaced, so a trailing UTC marker Z becomes the offset
            // +0000 that the pattern accepts.
            return FROM_ISO_DATE_FORMAT.parse(string.replace("Z", "+0000"));
        }
    }

    public static Date fromISOFormat(String string, Date defaultValue) {
        try {
            synchronized (FROM_ISO_DATE_FORMAT) {
                return FROM_ISO_DATE_FORMAT.parse(string.replace("Z", "+0000"));
            }
        } catch (ParseException e) {
            // Parse failures return the caller's fallback instead of throwing.
            return defaultValue;
        }
    }

    public static Date fromISO8601Format(String string) {
        return string != null ? ISO8601Utils.parse(string) : null;
    }

    public static String toISO8601Format(Date date) {
        return ISO8601Utils.format(date);
    }

    public static String shortFormat(Date date) {
        if (date == null) {
            return "";
        }
        // A new format is built on each call, so no lock is needed here, unlike with the shared
        // formats.
        SimpleDateFormat format = new SimpleDateFormat("E dd.MM");
        return format.format(date);
    }

    /**
     * Cases fall through, so the given field and every finer field are reset. HOUR_OF_DAY zeroes
     * the hour, minute, second and millisecond, giving midnight, while MONTH goes on to January
     * 1st at midnight. Any other field leaves the calendar as it was. The same Calendar is changed
     * in place and returned.
     */
    public static Calendar trim(Calendar calendar, int field) {
        switch (field) {
            case Calendar.MONTH:
                calendar.set(Calendar.MONTH, 0);
            case Calendar.DATE:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            case Calendar.HOUR:
                calendar.set(Calendar.HOUR, 0);
            case Calendar.HOUR_OF_DAY:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            case Calendar.MINUTE:
                calendar.set(Calendar.MINUTE, 0);
            case Calendar.SECOND:
                calendar.set(Calendar.SECOND, 0);
            case Calendar.MILLISECOND:
                calendar.set(Calendar.MILLISECOND, 0);
            default:
        }
        return calendar;
    }

    /**
     * Uses the device's default time zone through toCalendar.
     */
    public static Date trim(Date date, int field) {
        return trim(toCalendar(date), field).getTime();
    }

    public static Calendar toCalendar(Date date) {
        return toCalendar(date, TimeZone.getDefault());
    }

    public static Calendar toCalendar(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.setTime(date);
        return calendar;
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    /**
     * Adds in the device time zone with Calendar arithmetic, so adding a day keeps the wall-clock
     * time even across a daylight-saving change.
     */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = toCalendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date beginningOfTodayInDeviceTimeZone() {
        return trim(toCalendar(new Date(now())), Calendar.HOUR_OF_DAY).getTime();
    }

    /**
     * Midnight in Tallinn as an absolute instant; it differs from beginningOfTodayInDeviceTimeZone
     * whenever the device zone differs.
     */
    public static Date beginningOfTodayInBackOfficeTimeZone() {
        return trim(toCalendar(new Date(now()), BACK_OFFICE_TIME_ZONE), Calendar.HOUR_OF_DAY).getTime();
    }

    /**
     * When non-null, it replaces the system clock for now() and for both beginningOfToday methods;
     * passing null to setMockNow restores the real clock.
     */
    private static Long mockNow = null;

    public static long now() {
        return mockNow != null ? mockNow : System.currentTimeMillis();
    }

    public static void setMockNow(Long mockNow) {
        DateUtil.mockNow = mockNow;
    }

    public static long getDurationInSeconds(String start, String end) {
        Date startTime = DateUtil.fromISO8601Format(start);
        Date endTime = DateUtil.fromISO8601Format(end);
        long diff = endTime.getTime() - startTime.getTime();
        // Integer division truncates, so a 1999 ms difference gives 1 second, and a negative
        // difference counts toward zero.
        return diff / 1000;
    }
}
