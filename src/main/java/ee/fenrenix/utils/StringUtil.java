/*
 * String helpers: stripping MAC addresses to hex digits, looking up string-resource labels by
 * name, and checking for blank strings.
 */
package ee.fenrenix.utils;

import android.content.Context;
import android.content.res.Resources;

public class StringUtil {

    public static String formatMacForAPI(String mac) {
        // Keeps letter case, so "aa:BB-01" becomes "aaBB01".
        return mac.replaceAll("[^0-9A-Fa-f]", "");
    }

    public String label(Context context, String name) {
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so the
            // raw name is returned as the label.
            int resId = resources.getIdentifier(name, "string", context.getPackageName());
            return resources.getString(resId);
        } catch (Exception e) {
            return name;
        }
    }

    public boolean isEmpty(String string) {
        // A string holding only whitespace also counts as empty.
        return string == null || "".equals(string.trim());
    }
}
