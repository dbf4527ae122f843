package cn.com.welterix.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class NetworkListener {

	/**
	 * Sent as Message.what to the handler.
	 */
	public static final int HAVE = 0;
	public static final int NONE = 1;
	private static final String TAG = NetworkListener.class.getCanonicalName();
	/**
	 * Starts at -1, so the first poll only records the state. Messages are sent only when the
	 * state changes between HAVE and NONE.
	 */
	private int state = -1;
	private Handler handler;
	private NetworkService netService;
	private ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(
			1);
	private Thread thread;
	volatile boolean isListening = false;

	public NetworkListener(Handler handler, Context context) {
		this.handler = handler;
		netService = new NetworkService(context);
		init();
	}

	private final void init() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls in a loop with no pause until stop() clears isListening.
				while (isListening) {
					ArrayList<NetworkInfo> netInfos = netService
							.getActiveNetInfos();
					if (netInfos.size() > 0) {
						if (state == NONE) {
							handler.sendEmptyMessage(HAVE);
						}
						state = HAVE;
					} else {
						if (state == HAVE) {
							handler.sendEmptyMessage(NONE);
						}
						state = NONE;
					}
				}
			}
		});
	}

	public void start() {
		if (!isListening) {
			isListening = true;
			// The pool is shut down straight after the submit. The task already queued still runs,
			// and a start() after stop() takes a new pool.
			if (stpe.isShutdown()) {
				stpe = new ScheduledThreadPoolExecutor(1);
			}
			stpe.submit(thread);
			stpe.shutdown();
		}
	}

	public void stop() {
		if (isListening)
			isListening = false;
	}
}
