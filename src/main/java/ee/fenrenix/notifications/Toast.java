/*
 * Shows long-duration toasts anchored at the top centre of the screen, 64 dp below the top edge,
 * converted to pixels for the device.
 */
package ee.fenrenix.notifications;

import android.content.Context;
import android.view.Gravity;

import ee.fenrenix.utils.StringUtil;
import ee.fenrenix.utils.Util;

public class Toast {

    Util util = new Util();

    private android.widget.Toast alignToTop(android.widget.Toast toast, Context context) {
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Util.dpToPx(context, 64));
        return toast;
    }

    /**
     * The int overload takes a string resource id. The String overload first passes the text
     * through StringUtil.label.
     */
    public void show(Context context, int message) {
        alignToTop(android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG), context).show();
    }

    public void show(Context context, String message) {
        alignToTop(android.widget.Toast.makeText(context, new StringUtil().label(context, message), android.widget.Toast.LENGTH_LONG), context).show();
    }
}
