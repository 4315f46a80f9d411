package ee.fenrenix.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Hands on to Gson's ISO 8601 parser and formatter.
 */
public class ISO8601Utils {

    /**
     * A string that does not parse throws IllegalArgumentException.
     */
    public static Date parse(String date) {
        try {
            return com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * UTC, without milliseconds, e.g. "2020-01-31T12:00:00Z".
     */
    public static String format(Date date) {
        return com.google.gson.internal.bind.util.ISO8601Utils.format(date);
    }
}
