/*
 * AsyncTask that runs one or more DownInfo downloads in the background and reports their state to
 * a Handler. doInBackground builds a DownLoadThread per request and hands those whose
 * getResponse() is true to a ThreadManager, adding their lengths to fileLength. It then runs the
 * manager and counts completed threads. appendCurrent adds to currentLength and publishes
 * progress. sendMessage posts each state: READY before work, DOWNING per progress update, FINISH
 * after success, or CANCELING, CANCEL and FINISH on cancel.
 */
package cn.com.welterix.util;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.welterix.model.DownInfo;
import cn.com.welterix.model.HandleInfo;

import java.util.ArrayList;

/**
 * 下载异步任务
 */
public class AsynDownLoad extends AsyncTask<DownInfo, Integer, Long> {

	/**
	 * 下载未进行
	 */
	public static final int READY = 0;
	/**
	 * 下载开始
	 */
	public static final int START = 1;
	/**
	 * 下载进行中
	 */
	public static final int DOWNING = 2;
	/**
	 * 进入下载暂停状态
	 */
	public static final int PAUSE = 3;
	/**
	 * 下载已取消
	 */
	public static final int CANCEL = 4;
	/**
	 * 下载完成
	 */
	public static final int COMPLETE = 5;
	/**
	 * 下载超时
	 */
	public static final int TIMEOUT = 6;
	/**
	 * 下载结束
	 */
	public static final int FINISH = 7;
	/**
	 * 取消下载进行中<br>
	 */
	public static final int CANCELING = 8;
	/**
	 * 下载未完成<br>
	 */
	public static final int UNCOMPELE = 9;

	private static final String TAG = AsynDownLoad.class.getCanonicalName();
	private long fileLength; // 文件总大小
	private long currentLength; // 实时下载的大小
	private boolean isComplete = false; // 文件下载是否成功
	private ThreadManager manager = null; // 线程管理器
	private Handler handler = null; // 下载消息处理器
	private HandleInfo handleInfo = null; // 下载消息

	/**
	 * handler may be null, which silences all messages. handleInfo supplies the what value and
	 * Bundle keys.
	 */
	public AsynDownLoad(Handler handler, HandleInfo handleInfo) {
		this.handler = handler;
		this.handleInfo = handleInfo;
	}

	/**
	 * 传入的参数
	 * 
	 * @param downInfos 下载信息
	 * @return 已下载的长度
	 */
	@Override
	protected Long doInBackground(DownInfo... downInfos) {
		int count = 0; // 错误计数
		DownInfo down = null;
		DownLoadThread downThread = null;
		int totalThreads = downInfos.length; // 线程总数
		manager = new ThreadManager(totalThreads); // 将所有的请求放入管理器
		for (int i = 0; i < totalThreads; i++) {
			down = downInfos[i];
			downThread = new DownLoadThread(manager, down.isEncrypt(), down.getFileName(), down.getReqUrl(), down.getSaveDir(), down.getParams(),
					down.getMethod());

			// A request whose response check fails is neither run nor counted in fileLength.
			if (downThread.getResponse()) {
				manager.addThread(downThread);
				appendTotal(downThread.getWholeLength());
			}
		}
		manager.execute(); // 开始执行线程

		ArrayList<DownLoadThread> list = manager.getThreads();
		int size = list.size();
		int completes = 0;
		for (int i = 0; i < size; i++) {
			downThread = list.get(i);
			// Null entries are skipped; only threads reporting getComplete count.
			if (downThread != null && downThread.getComplete()) {
				completes++;

			}
		}
		if (count > 50) {
			sendMessage(CANCELING, ">>>正在取消下载...", null);
			manager.shutdownNow();// 通知所有线程结束运行
			sendMessage(CANCEL, ">>>取消下载完毕...", null);
		} else {
			manager.shutdown();// 通知所有线程结束运行
		}
		// Compares against all requests, not only those added. With 3 requests of which 2 respond
		// and finish, completes is 2, so isComplete stays false.
		if (completes == totalThreads) {
			isComplete = true;
		}

		Log.v(TAG, "" + isComplete);
		return this.currentLength;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		sendMessage(CANCELING, ">>>正在取消下载...", null);
		if (manager != null) {
			manager.shutdownNow();// 通知所有线程结束运行
		}
		sendMessage(CANCEL, ">>>取消下载完毕...", null);
		sendMessage(FINISH, "结束下载！", null);

	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		Log.v(TAG, "" + isComplete);

		sendMessage(FINISH, "结束下载！", null);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Log.v(TAG, "onPreExecute()" + isComplete);
		sendMessage(READY, ">>>正在请求下载数据...", null);
	}

	@Override
	protected void onProgressUpdate(Integer... lengths) {
		super.onProgressUpdate(lengths);

		sendMessage(DOWNING, ">>>正在下载数据...", null);
	}

	/**
	 * 叠加更新当前下载大小
	 * 
	 * @param length 本次下载的大小
	 */
	public final synchronized void appendCurrent(int length) {
		// Synchronized so concurrent additions are not lost. publishProgress leads to
		// onProgressUpdate, which sends DOWNING once per call.
		currentLength += length;
		this.publishProgress(length);
	}

	/**
	 * 叠加下载最终文件大小
	 * 
	 * @param length 文件大小
	 */
	private final void appendTotal(long length) {
		// Called only from doInBackground while building threads, before the manager executes.
		this.fileLength += length;
	}

	/**
	 * 获得最终的文件总大小
	 */
	public final long getTotalLength() {
		return fileLength;
	}

	/**
	 * 获得实时下载大小
	 */
	public final long getCurrentLength() {
		return currentLength;
	}

	/**
	 * 获取文件下载状态
	 */
	public final boolean isComplete() {
		return isComplete;
	}

	/**
	 * 下载信息发送
	 * 
	 * @param state
	 *            下载状态
	 * @param data
	 *            文字信息
	 * @param value
	 *            字节数据
	 */
	private final void sendMessage(int state, String data, byte[] value) {
		if (handler != null) {
			Message msg = new Message();
			// Receivers tell messages apart by what (the HandleInfo type) and read the state
			// constant from arg1.
			msg.what = handleInfo.getType();
			msg.arg1 = state;
			Bundle bundle = new Bundle();
			// Current length, total length and the complete flag are always included; text and
			// bytes only when non-null.
			bundle.putLong(handleInfo.getCurrentkey(), currentLength);
			bundle.putLong(handleInfo.getTotalKey(), fileLength);
			bundle.putBoolean(handleInfo.getCompleteKey(), isComplete);
			if (data != null) {
				bundle.putString(handleInfo.getDataKey(), data);
			}
			if (value != null) {
				bundle.putByteArray(handleInfo.getByteKey(), value);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
			Log.v(TAG, handler + "" + handleInfo.getType() + msg.what);
		}
	}
}
