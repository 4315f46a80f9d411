/*
 * Rewrites the host part of an image URL when the configuration supplies both a host to replace
 * and a replacement. Otherwise, or when there is no view or context, the URL is returned
 * unchanged.
 */
package ee.fenrenix.utils;

import android.widget.ImageView;

import ee.fenrenix.MainApplication;

public class ImageHelper {

    public static String replaceHostIfReplacementSet(ImageView imageView, String url) {
        if (imageView != null && imageView.getContext() != null) {
            MainApplication application = (MainApplication) imageView.getContext().getApplicationContext();
            String hostToReplace = application.configuration.getHostToReplace();
            String replaceWith = application.configuration.getHostReplaceWith();
            if (url == null || hostToReplace == null || replaceWith == null) {
                return url;
            } else {
                // String.replace swaps every occurrence anywhere in the URL, so with host "old"
                // and replacement "new", an "old" in the path changes too.
                return url.replace(hostToReplace, replaceWith);
            }
        }
        return url;
    }
}
