/*
 * Answers network questions through the ConnectivityManager of the stored Context.
 * getActiveNetInfos keeps only entries that are connected or connecting. isActiveNetworks() uses
 * that list first and otherwise probes mobile, then Wi-Fi, through isActiveNetworks(int), which
 * blocks the caller for about three seconds per probe.
 */
package cn.com.welterix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkService {

	private Context context;
	private static final String TAG = NetworkService.class.getCanonicalName();

	public NetworkService(Context context) {
		this.context = context;
	}

	/**
	 * 是否存在网络信息
	 */
	public boolean isHasNetWork() {
		boolean isHas = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfos = connManager.getAllNetworkInfo();
		// True as soon as the system lists any network entry, whatever its state.
		if (netInfos.length > 0) {
			isHas = true;
		}
		return isHas;
	}

	/**
	 * 获取所有的网络信息
	 * 
	 * @return
	 */
	public NetworkInfo[] getAllNetInfos() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connManager.getAllNetworkInfo();
	}

	/**
	 * 获取全部已经激活的网络信息
	 * 
	 * @return
	 */
	public ArrayList<NetworkInfo> getActiveNetInfos() {
		ArrayList<NetworkInfo> netArray = new ArrayList<NetworkInfo>();
		NetworkInfo[] netInfos = getAllNetInfos();
		for (NetworkInfo networkInfo : netInfos) {
			// CONNECTING counts as active too, so a network still coming up is already reported.
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED
					|| networkInfo.getState() == NetworkInfo.State.CONNECTING) {
				netArray.add(networkInfo);
			}
		}
		return netArray;
	}

	/**
	 * 判断是否有可用的网络
	 * 
	 * @return
	 */
	public boolean isActiveNetworks() {
		boolean isActive = false;
		ArrayList<NetworkInfo> netInfos = getActiveNetInfos();
		// When the fallback runs, the caller can be blocked for about 6 seconds: 3 for mobile,
		// then 3 more for Wi-Fi.
		if (netInfos != null && netInfos.size() > 0) {
			isActive = true;
		} else {
			if (isActiveNetworks(ConnectivityManager.TYPE_MOBILE)) {
				isActive = true;
			} else if (isActiveNetworks(ConnectivityManager.TYPE_WIFI)) {
				isActive = true;
			}
		}
		return isActive;
	}

	/**
	 * 尝试启用指定类型的网络并检查其状态
	 * 
	 * @return
	 */
	public boolean isActiveNetworks(final int netType) {
		boolean isActive = false;
		// Requests the network feature on a separate thread while the caller sleeps a fixed 3000
		// ms, then reads the state and releases the feature whatever the outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				connManager.startUsingNetworkFeature(netType, "internet");
			}
		}).start();
		try {
			Thread.sleep(3 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// getNetworkInfo may return null for a type the device lacks, which counts as inactive.
		NetworkInfo networkInfo = getTypeNetInfos(netType);
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			isActive = true;
		}
		((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.stopUsingNetworkFeature(netType, "internet");
		return isActive;
	}

	/**
	 * 获取网络信息
	 * 
	 * @param netType
	 * @return
	 */
	public NetworkInfo getTypeNetInfos(int netType) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getNetworkInfo(netType);
		return networkInfo;
	}

}
