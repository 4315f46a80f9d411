/*
 * Renders each channel in a gallery as a square image tile: 88 dp per side, 12 dp padding on every
 * side, on the secondary background colour. The channel image is loaded through the application's
 * channel image loader. Recycled views are reused as `ImageView`s.
 */
package ee.fenrenix.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.utils.Util;

import java.util.List;

public class RemoteGalleryAdapter extends ChannelListAdapter {
	Util util = new Util();

	public RemoteGalleryAdapter(BaseActivity activity, List<Channel> channels) {
		super(activity, channels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		if (convertView != null)
			view = (ImageView) convertView;
		else
			view = new ImageView(this.activity);
		// The image is loaded into the view for whichever channel now sits at this position, which
		// also overwrites the image of a recycled tile.
		this.activity.getMainApplication().getChannelImageLoader().load(this.getItem(position), view);
		view.setBackgroundColor(this.activity.getResources().getColor(R.color.secondaryBackground));
		// The dp values are converted to pixels for the current screen before being used as layout
		// size and padding.
		int thumbSize = util.dpToPx(activity, 88);
		view.setLayoutParams(new Gallery.LayoutParams(thumbSize, thumbSize));
		view.setPadding(util.dpToPx(activity, 12), util.dpToPx(activity, 12), util.dpToPx(activity, 12), util.dpToPx(activity, 12));
		return view;
	}
}
