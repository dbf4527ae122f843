/*
 * Runs a batch of downloads on its own thread and reports the result through a Handler. run()
 * builds one DownLoadThread per DownInfo, each sending its request while it is built, and keeps
 * only those that got a reply, summing their lengths into fileLength. ThreadManager then runs the
 * kept ones in a pool and blocks until they end. Afterwards, the finished files are counted, the
 * pool is shut down, and FINISH is sent only when every DownInfo produced a complete file.
 */
package cn.com.welterix.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.welterix.model.DownInfo;
import cn.com.welterix.model.HandleInfo;

import java.util.ArrayList;

/**
 * 下载的基类
 */
public class ThreadDownload extends Thread {

	public static final int READY = 0;// 准备
	public static final int START = 1;// 开始
	public static final int DOWNING = 2;// 下载中
	public static final int PAUSE = 3;// 暂停
	public static final int CANCEL = 4;// 取消
	public static final int COMPLETE = 5;// 完成
	public static final int TIMEOUT = 6;// 连接超时
	public static final int FINISH = 7;// 下载结束
	public static final int CANCELING = 8;
	public static final int UNCOMPELE = 9;

	private static final String TAG = ThreadDownload.class.getCanonicalName();
	private boolean isComplete = false;
	private long fileLength;
	private long currentLength;
	private ThreadManager manager = null;
	private Handler handler = null;
	private HandleInfo handleInfo = null;
	private DownInfo[] downInfos = null;

	public ThreadDownload(Handler handler, HandleInfo handleInfo,
			DownInfo... downInfo) {
		this.handler = handler;
		this.handleInfo = handleInfo;
		this.downInfos = downInfo;
	}

	@Override
	public void run() {
		int threadNum = 0;
		int downInfoSize = downInfos.length;
		// The pool size equals the number of DownInfo entries, whether or not each request later
		// gets a reply.
		manager = new ThreadManager(downInfoSize);
		for (int i = 0; i < downInfoSize; i++) {
			DownInfo downInfo = downInfos[i];
			DownLoadThread thread = new DownLoadThread(manager,
					downInfo.isEncrypt(), downInfo.getFileName(),
					downInfo.getReqUrl(), downInfo.getSaveDir(),
					downInfo.getParams(), downInfo.getMethod());
			// Requests with no reply are never added, so they cannot be counted as complete, and
			// one failure keeps completeNum below downInfoSize.
			if (thread.getResponse()) {// 判断是否有资源
				manager.addThread(thread);
				appendTotal(thread.getWholeLength());
			}
		}
		// Blocks until every download thread has ended.
		manager.execute();
		int completeNum = 0;
		ArrayList<DownLoadThread> threadList = manager.getThreads();
		int threadSize = threadList.size();
		for (int i = 0; i < threadSize; i++) {
			DownLoadThread downThread = threadList.get(i);
			if (downThread != null) {
				if (downThread.getComplete()) {
					completeNum++;
				}
			}
		}
		if (threadNum > 50) {
			manager.shutdownNow();
		} else {
			manager.shutdown();
		}
		// Three DownInfo entries with two finished files give 2 != 3, so no message is sent at
		// all.
		if (completeNum == downInfoSize) {
			isComplete = true;
			sendMessage(FINISH, "结束下载！", null);
		}
		Log.v(TAG, "" + isComplete);
	}

	/**
	 * 追加当前线程下载的文件大小
	 * 
	 * @param len
	 */
	public final synchronized void appendCurrent(int len) {
		currentLength += len;
	}

	/**
	 * 追加文件总的大小
	 * 
	 * @param size
	 */
	private final void appendTotal(long size) {
		fileLength += size;
	}

	public final long getTotalLength() {
		return fileLength;
	}

	public final long getCurrentLength() {
		return currentLength;
	}

	public final boolean isComplete() {
		return isComplete;
	}

	/** Android's Thread.destroy(), which Java 17 no longer has: it only throws. */
	public void destroy() {
		throw new UnsupportedOperationException();
	}

	/**
	 * 发送消息出去
	 * 
	 * @param status
	 * @param dataMsg
	 * @param buffer
	 */
	private final void sendMessage(int status, String dataMsg, byte[] buffer) {
		// what carries the HandleInfo type and arg1 the status constant. The bundle keys come from
		// HandleInfo, and dataMsg and buffer are added only when non-null.
		if (handler != null) {
			Message message = new Message();
			message.what = handleInfo.getType();
			message.arg1 = status;
			// 保存数据
			Bundle bundle = new Bundle();
			bundle.putLong(handleInfo.getCurrentkey(), currentLength);
			bundle.putLong(handleInfo.getTotalKey(), fileLength);
			bundle.putBoolean(handleInfo.getCompleteKey(), isComplete);
			if (dataMsg != null) {
				bundle.putString(handleInfo.getDataKey(), dataMsg);
			}
			if (buffer != null) {
				bundle.putByteArray(handleInfo.getByteKey(), buffer);
			}
			message.setData(bundle);
			handler.sendMessage(message);
			Log.v(TAG, handler + "" + handleInfo.getType()+ message.what);
		}
	}
}
