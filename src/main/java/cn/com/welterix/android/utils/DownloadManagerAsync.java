/*
 * The downloader of the company's utility package: download(url, path) fetches the address on a worker thread
 * into the file at path, then reports to the listeners on the looper of the thread that called
 * download (the main looper when that thread has none), so listeners set right after the call
 * are heard. The complete listener gets the saved file's path; the error listener the exception.
 */
package cn.com.welterix.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManagerAsync {

	public interface OnDownloadCompleteListener {
		void onDownloadComplete(DownloadManagerAsync manager, Object o);
	}

	public interface OnDownloadErrorListener {
		void onDownloadError(DownloadManagerAsync manager, Exception e);
	}

	private OnDownloadCompleteListener completeListener;
	private OnDownloadErrorListener errorListener;

	public void download(final String url, final String path) {
		Looper looper = Looper.myLooper();
		final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fetch(url, path);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (completeListener != null) {
								completeListener.onDownloadComplete(DownloadManagerAsync.this, path);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (errorListener != null) {
								errorListener.onDownloadError(DownloadManagerAsync.this, e);
							}
						}
					});
				}
			}
		}, "DownloadManagerAsync").start();
	}

	private static void fetch(String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			copy(conn.getInputStream(), new FileOutputStream(path));
		} finally {
			conn.disconnect();
		}
	}

	/** Copies in to out through a buffer, then closes both; ZipUtils writes its entries through it too. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
		completeListener = listener;
	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
		errorListener = listener;
	}
}
