/*
 * Loads images from URLs into ImageViews through Picasso, showing a placeholder drawable until the
 * image is set. The two-argument load uses the channel-without-logo drawable. Before loading, the
 * URL passes through ImageHelper.replaceHostIfReplacementSet. A null URL or view is logged and
 * nothing is loaded.
 */
package ee.fenrenix.tasks;

import android.support.annotation.DrawableRes;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.utils.ImageHelper;

public class ImageLoader {

    Picasso picasso;

    public ImageLoader(MainApplication application) {
        picasso = Picasso.with(application);
        // Turns off Picasso's debug source indicators and its logging.
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(false);
    }

    public void load(String url, ImageView intoView, @DrawableRes int placeholder) {
        if (validateNotNull(url, intoView)) {
            Log.d("Acme TV", "Loading logo for " + url);
            // noFade sets the loaded image without Picasso's fade-in animation.
            picasso.load(ImageHelper.replaceHostIfReplacementSet(intoView, url))
                    .placeholder(placeholder)
                    .noFade()
                    .into(intoView);
        } else {
            Log.w("Acme TV", "Failed to initialize channel image loading");
        }
    }

    public void load(String url, ImageView intoView) {
        load(url, intoView, R.drawable.channel_without_logo);
    }

    boolean validateNotNull(String url, ImageView intoView) {
        return url != null && intoView != null;
    }
}
