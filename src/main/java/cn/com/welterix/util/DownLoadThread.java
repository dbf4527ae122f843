/*
 * Opens an HTTP request for one file as soon as the object is built, and saves the response body
 * to disk later when run() executes. The constructor creates the save directory and sends a GET or
 * POST on the calling thread. A 200 reply sets isResponse, adds the reported length to wholeLength
 * and keeps the body stream in `in`. run() copies that stream in 1024-byte chunks to
 * "<fileName>.temp", optionally passing each chunk through Encipher.encrypt. Each chunk's size is
 * added to this object's count and to the shared ThreadManager, and the temp file takes its final
 * name only when the counts check out.
 */
package cn.com.welterix.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 下载线程
 */
public class DownLoadThread implements Runnable {

	private static final String TAG = DownLoadThread.class.getCanonicalName();
	public static final int GET_METHOD = 0;
	public static final int POST_METHOD = 1;
	private boolean isEncrypt = false;
	/**
	 * Set only by doGet or doPost on an HTTP 200 reply; while false, run() writes nothing and the
	 * download never counts as complete.
	 */
	private boolean isResponse;
	private boolean isComplete = false;
	private String fileName;
	private File saveDir;
	/**
	 * May be null; appendCurrent then keeps only this object's own count.
	 */
	private ThreadManager manager = null;

	private static final int BUFFER = 1024;
	/**
	 * Opened during construction and drained later in run(), possibly on another thread; it stays
	 * null when the request failed or got a non-200 reply.
	 */
	private BufferedInputStream in;
	/**
	 * Starts at 0 and is set once through appendWhole, so it holds the reported length, or -1 when
	 * the server gave none.
	 */
	private long wholeLength;
	private long currentLength;

	/**
	 * 开启的下载线程
	 * 
	 * @param manager
	 *            线程管理器
	 * @param isEncrypt
	 *            是否加密保存
	 * @param fileName
	 *            下载的文件名字
	 * @param reqUrl
	 *            请求的地址
	 * @param saveDir
	 *            文件保存路径，不能为NULL，
	 * @param params
	 *            默认为空
	 * @param requestType
	 *            请求的类型
	 */
	public DownLoadThread(ThreadManager manager, boolean isEncrypt,
			String fileName, String reqUrl, File saveDir,
			HashMap<String, String> params, int requestType) {
		this.manager = manager;
		this.isEncrypt = isEncrypt;
		this.fileName = fileName;
		this.saveDir = saveDir;
		// Creates the directory and any missing parents when the path does not exist yet; an
		// existing directory is left as it is.
		if (saveDir.exists()) {
			if (saveDir.isFile()) {
				saveDir.mkdirs();
			}
		} else {
			saveDir.mkdirs();
		}
		// The network request runs here, inside the constructor, so building this object blocks
		// until the server answers or the connection fails.
		init(reqUrl, params, requestType);
	}

	/**
	 * GET下载
	 * 
	 * @param reqUrl
	 *            地址
	 * @param params
	 *            参数
	 */
	private final void doGet(String reqUrl, HashMap<String, String> params) {
		StringBuilder sbUrl = new StringBuilder(reqUrl);
		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			String keyStr = null;
			int num = 0;
			while (it.hasNext()) {
				// num counts the pairs already written, so '&' goes only between pairs and never
				// before the first.
				if (num != 0) {
					sbUrl.append("&");
				}
				keyStr = it.next();
				sbUrl.append(keyStr);
				sbUrl.append("=");
				sbUrl.append(params.get(keyStr));
				num++;
			}
		}
		String reqPath = sbUrl.toString();
		try {
			URL url = new URL(reqPath);
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection();
			httpconn.setRequestMethod("GET");
			// Limits only the connect phase to 6000 ms; no read timeout is set for the body.
			httpconn.setConnectTimeout(6 * 1000);
			httpconn.connect();
			if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				isResponse = true;
				// wholeLength is the server's reported length. run() marks the download complete
				// only when the byte count matches it exactly, or when it is unknown (-1).
				appendWhole(httpconn.getContentLength());
				in = new BufferedInputStream(httpconn.getInputStream(), BUFFER);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * POST下载
	 * 
	 * @param reqUrl
	 * @param params
	 */
	private final void doPost(String reqUrl, HashMap<String, String> params) {
		// Sends params as a form-encoded request body; a null map sends an empty body.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			String keyStr = null;
			while (it.hasNext()) {
				keyStr = it.next();
				pairs.add(new BasicNameValuePair(keyStr, params.get(keyStr)));
			}
		}
		try {
			HttpPost request = new HttpPost(reqUrl);
			request.setEntity(new UrlEncodedFormEntity(pairs));
			// 提交请求，如果成功，我们取得的StatusCode为200
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				isResponse = true;
				// 这个是会存在超过2G文件的尺寸
				HttpEntity entity = response.getEntity();
				// The entity reports -1 when the length is unknown, which run() treats as "accept
				// whatever arrives".
				appendWhole(entity.getContentLength());
				in = new BufferedInputStream(entity.getContent(), BUFFER);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the request succeeded.
			pairs.clear();
		}
	}

	private final void init(String reqUrl, HashMap<String, String> params,
			int requestType) {
		// A null or blank URL sends no request, so isResponse stays false and the owner skips this
		// download.
		if (reqUrl != null && !reqUrl.trim().equals("")) {
			// 如果是POST传递，我们定义为1，否则都是GET
			if (requestType == POST_METHOD) {
				doPost(reqUrl, params);
			} else {
				doGet(reqUrl, params);
			}
		}
	}

	/**
	 * 获取文件的总大小
	 * 
	 * @return
	 */
	public long getWholeLength() {
		return wholeLength;
	}

	/**
	 * 获取当前线程下载的大小
	 * 
	 * @return
	 */
	public long getCurrentLength() {
		return currentLength;
	}

	/**
	 * 追加当前线程下载的文件大小
	 * 
	 * @param size
	 */
	private final void appendCurrent(int size) {
		// For example, a 1024-byte read adds 1024 here and 1024 to the manager's shared total,
		// whose appendSize is synchronized because several of these run at once.
		currentLength += size;
		if (manager != null) {
			manager.appendSize(size);
		}
		Log.v(TAG, "run()" + "adfsdf");
	}

	/**
	 * 追加文件总的大小
	 * 
	 * @param length
	 */
	private final void appendWhole(long length) {
		wholeLength += length;
	}

	/**
	 * 是否有返回数据
	 * 
	 * @return
	 */
	public final boolean getResponse() {
		return isResponse;
	}

	public boolean getComplete() {
		return isComplete;
	}

	@Override
	public void run() {
		Log.v(TAG, fileName);
		if (isResponse) {
			// Data goes to "<name>.temp" first. The final name appears only when the byte count
			// matches the reported length, or the stream ends when no length was reported.
			File tempFile = new File(saveDir, fileName + ".temp");
			try (BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(tempFile), BUFFER)) {
				Log.v(TAG, "run()");
				byte[] buffer = new byte[BUFFER];
				int len = 0;
				// Each read returns up to BUFFER bytes, and only the first len bytes of the array
				// are written and counted.
				while ((len = in.read(buffer)) != -1) {
					if (isEncrypt) {//如果需要加密，所有的加密都在这一步操作
						buffer = Encipher.encrypt(buffer);
					}
					out.write(buffer, 0, len);
					appendCurrent(len);
				}
				// With a reported length of 5000, reading 5000 bytes renames the file; stopping at
				// 4096 leaves only the .temp file and isComplete false.
				if (currentLength == wholeLength || wholeLength < 0) {
					isComplete = true;
					tempFile.renameTo(new File(saveDir, fileName));
				}
				in.close();
				out.close();
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the input stream even when the copy throws part way.
				close();
			}
		}
		Log.v(TAG, "" + isComplete);
	}

	/**
	 * Closes the response stream if one was opened; it can also be called from outside to drop a
	 * download that will not be run.
	 */
	public void close() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
