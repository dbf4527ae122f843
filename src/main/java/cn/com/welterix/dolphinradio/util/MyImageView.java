package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import cn.com.welterix.android.utils.DownloadManagerAsync;

import java.io.File;

/**
 * The player's channel logo. setImage shows the logo file name in the folder path (a folder under
 * "sdcard/" lies on the external storage); a logo not kept there yet is fetched from the logo
 * address the channels carry and kept. applyRotation turns the picture a quarter about its
 * vertical axis, shows the next logo and turns it back in.
 */
public class MyImageView extends ImageView {

	private static final String LOGO_URL = "http://203.0.113.10/logo/";
	private static final int DURATION = 300;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(String path, final String name) {
		final File file = new File(folder(path), name);
		if (file.exists()) {
			setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		setImageDrawable(null);
		file.getParentFile().mkdirs();
		DownloadManagerAsync download = new DownloadManagerAsync();
		download.download(LOGO_URL + name, file.getPath());
		download.setOnDownloadCompleteListener(new DownloadManagerAsync.OnDownloadCompleteListener() {
			public void onDownloadComplete(DownloadManagerAsync manager, Object o) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null) {
					file.delete();
				} else {
					setImageBitmap(bitmap);
				}
			}
		});
		download.setOnDownloadErrorListener(new DownloadManagerAsync.OnDownloadErrorListener() {
			public void onDownloadError(DownloadManagerAsync manager, Exception e) {
				file.delete();
			}
		});
	}

	/**
	 * Turns from start to end degrees (end below start turns the other way), then shows the logo
	 * name of path and turns the last quarter back to the front. position is the index of the
	 * channel turned to, -1 when turning back.
	 */
	public void applyRotation(int position, final float start, final float end,
			final String path, final String name) {
		Rotation out = new Rotation(start, end);
		out.setDuration(DURATION);
		out.setInterpolator(new AccelerateInterpolator());
		out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				setImage(path, name);
				Rotation in = end > start ? new Rotation(end + 180, start + 360)
						: new Rotation(end - 180, start - 360);
				in.setDuration(DURATION);
				in.setInterpolator(new DecelerateInterpolator());
				startAnimation(in);
			}
		});
		startAnimation(out);
	}

	private static File folder(String path) {
		File dir = new File(path);
		if (!dir.isAbsolute()) {
			dir = new File(Environment.getExternalStorageDirectory(), path.replaceFirst("^/?sdcard/?", ""));
		}
		return dir;
	}

	/** A turn about the view's vertical axis through its centre. */
	private class Rotation extends Animation {
		private final float from;
		private final float to;
		private Camera camera;

		Rotation(float from, float to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = from + (to - from) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
	}
}
