package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.model.Channel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row a channel in Music's list (layout music_channel_row): its logo, its name and an arrow.
 * A logo is fetched once from the channel's logo path on a worker thread; until it comes, and when
 * it cannot be had, the row shows the default icon.
 */
public class ChannelListAdapter extends RowAdapter<Channel> {
	/** Logos by path, touched on the main thread only; a path mapped to null is loading or failed. */
	private Map<String, Bitmap> logos = new HashMap<String, Bitmap>();
	private Handler handler = new Handler();

	public ChannelListAdapter(Context context, List<Channel> list) {
		super(context, list, R.layout.music_channel_row);
	}

	@Override
	protected void fill(View row, Channel channel) {
		((TextView) row.findViewById(R.id.channel_row_txt)).setText(channel.getChannelName());
		ImageView logo = (ImageView) row.findViewById(R.id.channel_row_img);
		String path = channel.getLogoPath();
		// The tag names the logo the row shows now, so a logo that comes late skips a reused row.
		logo.setTag(path);
		if (logos.get(path) != null) {
			logo.setImageBitmap(logos.get(path));
		} else {
			logo.setImageResource(R.drawable.channel_rowicon);
			if (path != null && !logos.containsKey(path)) {
				load(logo, path);
			}
		}
	}

	private void load(final ImageView logo, final String path) {
		logos.put(path, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = PicUtil.getBitmapFromUrl(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap got = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						logos.put(path, got);
						if (got != null && path.equals(logo.getTag())) {
							logo.setImageBitmap(got);
						}
					}
				});
			}
		}).start();
	}
}
