/*
 * Wraps android Log behind a single switch, enabled(), and dumps objects as pretty-printed JSON,
 * split into chunks of at most MAX_CHARS characters when the JSON is long.
 */
package ee.fenrenix.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    private static final int MAX_CHARS = 1000;

    public static void w(String tag, String message) {
        if (enabled()) Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        if (enabled()) Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        if (enabled()) Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        if (enabled()) Log.i(tag, message);
    }

    public static void logObject(String objectDescription, Object object) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(object);
        e("Logger", objectDescription + ": ");
        if (json.length() <= MAX_CHARS) {
            e("Logger", json);
        } else {
            logLongMessage(json);
        }
    }

    protected static void logLongMessage(String message) {
        for (String chunk : messageChunks(message)) {
            e("", chunk);
        }
    }

    /**
     * Chunks are cut at fixed offsets. A 2500-character message gives [0,1000), [1000,2000) and
     * [2000,2500), and the loop stops once 3000 is at least 2500. An empty message gives an empty
     * list.
     */
    public static List<String> messageChunks(String message) {
        List<String> result = new ArrayList<String>();
        int index = 0;
        while (MAX_CHARS * index < message.length()) {
            index++;
            result.add(message.substring(MAX_CHARS * (index - 1), Math.min(MAX_CHARS * index, message.length())));
        }
        return result;
    }

    /**
     * Gates every logging method in this class; while it returns false, none of them writes
     * output.
     */
    private static boolean enabled() {
        return false;
    }
}
