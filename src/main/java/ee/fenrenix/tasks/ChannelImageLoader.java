/*
 * Loads channel logos into image views with Picasso, showing a placeholder drawable until the
 * image arrives.
 */
package ee.fenrenix.tasks;

import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.utils.ImageHelper;

public class ChannelImageLoader {

    private static final String TAG = "Elisa Elamus";

    Picasso picasso;

    /**
     * Debug indicators and logging are turned off on the Picasso instance obtained for the
     * application.
     */
    public ChannelImageLoader(MainApplication application) {
        this.picasso = Picasso.with(application);
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(false);
    }

    public void load(Channel channel, ImageView imageView) {
        if (validateNotNull(channel, imageView)) {
            Log.d(TAG, "Loading logo for " + channel + "\n" + ImageHelper.replaceHostIfReplacementSet(imageView, channel.getImageUrl()));
            // The logo URL has its host replaced when ImageHelper has a replacement set. noFade
            // shows the image without a fade-in animation.
            picasso.load(ImageHelper.replaceHostIfReplacementSet(imageView, channel.getImageUrl()))
                    .placeholder(R.drawable.channel_without_logo)
                    .noFade()
                    .into(imageView);
        } else {
            // A null channel or view skips loading and only logs a warning.
            Log.w(TAG, "Failed to initialize channel image loading");
        }
    }

    boolean validateNotNull(Channel channel, ImageView imageView) {
        return channel != null && imageView != null;
    }
}
