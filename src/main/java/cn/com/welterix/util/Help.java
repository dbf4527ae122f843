/*
 * Static helpers that turn strings into long, int or boolean with fixed fallback values, make sure
 * a file or directory exists at a path, and take the last path segment of a URL.
 */
package cn.com.welterix.util;

import java.io.File;
import java.io.IOException;

/**
 * 用来获取数据的辅助工具类
 */
public class Help {

	public static final int TYPE_DIRECTORY = 0;
	public static final int TYPE_FILE = 1;
	private static final String TAG = Help.class.getCanonicalName();

	/**
	 * 获取long值
	 * 
	 * @param str
	 * @return
	 */
	public static long getLong(String str) {
		// Null, empty and unparsable input all return -1, so a real "-1" cannot be told apart from
		// a failure.
		long result = -1;
		if (str != null && !"".equals(str)) {
			try {
				result = Long.parseLong(str);
			} catch (NumberFormatException exception) {
				exception.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取int值
	 * 
	 * @param str
	 * @return
	 */
	public static int getInt(String str) {
		// Values outside the int range, such as "2147483648", also fall back to -1.
		int result = -1;
		if (str != null && !"".equals(str)) {
			try {
				result = Integer.parseInt(str);
			} catch (NumberFormatException exception) {
				exception.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取boolean值
	 * 
	 * @param str
	 * @return
	 */
	public static boolean getBoolean(String str) {
		// Only "true" in any letter case gives true; every other string, null and empty give
		// false.
		boolean result = false;
		if (str != null && !"".equals(str)) {
			try {
				result = Boolean.parseBoolean(str);
			} catch (NumberFormatException exception) {
				exception.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取本地的文件
	 * 
	 * @param filePath
	 *            文件的路径
	 * @param type
	 *            文件夹或者文件对应0或者1
	 * @return 返回文件
	 */
	public static File getFile(String filePath, int type) {
		// Returns null for a null or empty path, and a type other than TYPE_DIRECTORY or TYPE_FILE
		// returns the File without touching the disk.
		File file = null;
		if (filePath != null && !"".equals(filePath)) {
			file = new File(filePath);
			switch (type) {
			case TYPE_DIRECTORY:
				if (!file.exists() || !file.isDirectory()) {
					file.mkdirs();
				}
				break;
			case TYPE_FILE:
				// createNewFile does not create missing parent directories; its IOException is
				// only printed, and the File is returned anyway.
				if (!file.exists() || !file.isFile()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		return file;
	}

	/**
	 * 获取有效的文件名
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		String fileName = "";
		if (url != null && !"".equals(url)) {
			// Without a separator, lastIndexOf gives -1, so the index is 0 and the whole trimmed
			// string is returned; "a/b/c.apk" gives "c.apk" where the separator is '/'.
			int index = url.lastIndexOf(File.separator) + 1;
			fileName = url.substring(index).trim();
		}
		return fileName;
	}
}
