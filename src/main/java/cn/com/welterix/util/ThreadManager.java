package cn.com.welterix.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 下载线程管理器
 */
public class ThreadManager {

	private static final String TAG = ThreadManager.class.getCanonicalName();
	private ArrayList<DownLoadThread> threads = new ArrayList<DownLoadThread>();
	private ScheduledThreadPoolExecutor stpe = null;
	private int totalLength = 0;
	private int currentLength = 0;

	/**
	 * 线程池的大小
	 * 
	 * @param corePoolSize
	 */
	public ThreadManager(int corePoolSize) {
		// The pool size is fixed here. submit() runs tasks immediately up to this many at once.
		stpe = new ScheduledThreadPoolExecutor(corePoolSize);
	}

	/**
	 * 执行下载
	 */
	public void execute() {
		int size = threads.size();
		for (int i = 0; i < size; i++) {
			stpe.submit(threads.get(i));
		}
		Log.v(TAG, "Execute" + size);
		boolean clear = false;
		// Waits until every submitted download has ended, complete or not.
		while (!clear) {
			if (stpe.getCompletedTaskCount() == size) {
				clear = true;
			}
			Log.v(TAG, "totalLength:" + totalLength + "|" + "currentLength:"
					+ currentLength);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		Log.v(TAG, "Execute" + clear);
	}

	/**
	 * 清除资源
	 */
	public void clear() {
		threads.clear();
	}

	/**
	 * 终止下载
	 */
	public void shutdown() {
		stpe.shutdown();
	}

	/**
	 * 立即终止下载
	 */
	public void shutdownNow() {
		stpe.shutdownNow();
	}

	/**
	 * 获取线程池的大小
	 * 
	 * @return
	 */
	public int getPoolSize() {
		return threads.size();
	}

	/**
	 * 添加线程
	 * 
	 * @param thread
	 */
	public void addThread(DownLoadThread thread) {
		threads.add(thread);
		// Must be called before execute(), which submits the threads added so far.
		totalLength += thread.getWholeLength();
	}

	/**
	 * 追加线程大小
	 * 
	 * @param len
	 */
	public synchronized void appendSize(int len) {
		currentLength += len;
	}

	/**
	 * 获取文件总长度
	 * 
	 * @return
	 */
	public int getFileLength() {
		return totalLength;
	}

	/**
	 * 获取线程列表
	 * 
	 * @return
	 */
	public ArrayList<DownLoadThread> getThreads() {
		return threads;
	}
}
