package cn.com.welterix.dolphinradio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PicUtil {
	/**
	 * Downloads the picture at url; null when the data is no picture, IOException when it cannot
	 * be fetched.
	 */
	public static Bitmap getBitmapFromUrl(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}
}
