package ee.fenrenix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.fenrenix.activities.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Util {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Applies the stored locale, or et-EE when none is stored, to the default locale and to the
     * context's resources, as BaseActivity.attachBaseContext does for a new activity.
     */
    public void setPreferredLocale(Context context) {
        Locale locale = new Preferences(context).getLocale();
        if (locale == null) {
            locale = new Locale("et", "EE");
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public <T> T firstNotNull(T first, T second) {
        return first != null ? first : second;
    }

    /**
     * The first count elements in iteration order, or all of them when there are fewer.
     */
    public <T> List<T> head(Collection<T> collection, int count) {
        List<T> head = new ArrayList<T>();
        for (T element : collection) {
            if (head.size() == count) {
                break;
            }
            head.add(element);
        }
        return head;
    }

    /**
     * Reads the stream as UTF-8. The stream is left open for the caller to close.
     */
    public JsonObject loadJson(InputStream inputStream) throws IOException {
        return new JsonParser().parse(new InputStreamReader(inputStream, "UTF-8")).getAsJsonObject();
    }

    public static <K, V> void addToValuesList(Map<K, List<V>> map, K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            map.put(key, values);
        }
        values.add(value);
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Throws IllegalArgumentException instead of silently truncating a value outside the int
     * range.
     */
    public static int safeLongToInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }
}
