/*
 * The unzipper of the company's utility package: upZipFile(file, dir) unpacks the zip into dir on a worker
 * thread (java.util.zip) and reports start, then error or success, to the listeners on the looper
 * of the thread that called it (the main looper when that thread has none), so listeners set right
 * after the call are heard.
 */
package cn.com.welterix.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	public interface OnUnzipStartListener {
		void OnUnzipStart(ZipUtils manager);
	}

	public interface OnUnzipErrorListener {
		void OnUnzipError(ZipUtils manager, Exception e);
	}

	public interface OnUnzipSuccessListener {
		void onUnzipSuccess(ZipUtils manager);
	}

	private OnUnzipStartListener startListener;
	private OnUnzipErrorListener errorListener;
	private OnUnzipSuccessListener successListener;

	public void upZipFile(final File zipFile, final String folderPath) {
		Looper looper = Looper.myLooper();
		final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (startListener != null) {
							startListener.OnUnzipStart(ZipUtils.this);
						}
					}
				});
				try {
					unzip(zipFile, new File(folderPath));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (successListener != null) {
								successListener.onUnzipSuccess(ZipUtils.this);
							}
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (errorListener != null) {
								errorListener.OnUnzipError(ZipUtils.this, e);
							}
						}
					});
				}
			}
		}, "ZipUtils").start();
	}

	private static void unzip(File zipFile, File folder) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				DownloadManagerAsync.copy(zip.getInputStream(entry), new FileOutputStream(target));
			}
		} finally {
			zip.close();
		}
	}

	public void setOnUnzipStartListener(OnUnzipStartListener listener) {
		startListener = listener;
	}

	public void setOnUnzipErrorListener(OnUnzipErrorListener listener) {
		errorListener = listener;
	}

	public void setOnUnzipSuccessListener(OnUnzipSuccessListener listener) {
		successListener = listener;
	}
}
