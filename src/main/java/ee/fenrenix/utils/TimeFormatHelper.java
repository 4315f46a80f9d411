/*
 * Formats a number of minutes as hours and minutes: 125 gives "2h 5min", 120 gives "2h", and 45
 * gives "45min".
 */
package ee.fenrenix.utils;

public class TimeFormatHelper {

    public static String toHoursAndMinutes(int minutes) {
        int hours = (int) (minutes / 60D);
        minutes = (int) (minutes % 60D);
        String minutesString = minutes + "min";
        return hours > 0 ? hours + "h" + (minutes > 0 ? " " + minutesString : "") : minutesString;
    }
}
