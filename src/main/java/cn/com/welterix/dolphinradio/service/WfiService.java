/*
 * Keeps Wi-Fi on and the CPU awake while the service runs. onStart turns Wi-Fi on if it is off,
 * records that in opened, and acquires a partial wake lock and a Wi-Fi lock. onDestroy releases
 * any held lock and turns Wi-Fi off only when this service turned it on.
 */
package cn.com.welterix.dolphinradio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import cn.com.welterix.dolphinradio.util.UtilTool;

public class WfiService extends Service {

	/**
	 * Stays false when Wi-Fi was already on, so onDestroy leaves the user's Wi-Fi setting alone.
	 */
	boolean opened = false;
	private WakeLock mWakeLock;
	private WifiLock mWifiLock;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
		if (opened) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wm != null) 
				wm.setWifiEnabled(false);
		}
		super.onDestroy();
	}
	
	public void onStart(Intent intent, int startId) {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		PowerManager powerManger = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (wm != null && wm.isWifiEnabled() == false) {
			wm.setWifiEnabled(true);
			opened = true;
		}
		Log.v("Available:" + String.valueOf(UtilTool.isNetworkAvailable(this)),"PlayUrl");
		if (wm != null && powerManger != null)
		{
			// The locks are created once and reused by later starts.
			if (mWakeLock == null)
			{
				mWakeLock = powerManger.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "WifiService");
				mWakeLock.setReferenceCounted(true);
			}
			if (mWifiLock == null)
			{
				mWifiLock = wm.createWifiLock("WifiService");
				mWifiLock.setReferenceCounted(true);
			}
			// Acquiring only when not held keeps each reference-counted lock at one count, so the
			// single release in onDestroy frees it.
			if (!mWakeLock.isHeld())
				mWakeLock.acquire();
			if (!mWifiLock.isHeld())
				mWifiLock.acquire();
		}
		super.onStart(intent, startId);
	}
}
