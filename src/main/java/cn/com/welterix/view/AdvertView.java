/*
 * Shows a banner ad that refreshes itself on a timer. Each cycle first POSTs the device details to
 * a check URL, then fetches an ad config if the check answers 1, then downloads the config's logo,
 * image and music files. All downloads land in SAVE_DIR and report back through the handler keyed
 * by REQUEST, RESPONSE or VALIDATE, so every step starts the next from that handler. Once the last
 * download completes, the view builds either an image banner or a two-line animated text banner,
 * which may carry a logo and background music. Clicking the banner opens the ad link, and close()
 * tears everything down and stops the timer.
 */
package cn.com.welterix.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.welterix.model.Config;
import cn.com.welterix.model.DownInfo;
import cn.com.welterix.model.HandleInfo;
import cn.com.welterix.model.Params;
import cn.com.welterix.util.AdHandler;
import cn.com.welterix.util.AsynDownLoad;
import cn.com.welterix.util.DownLoadThread;
import cn.com.welterix.util.Help;
import cn.com.welterix.util.TextThread;
import cn.com.welterix.util.ThreadDownload;
import cn.com.welterix.util.XmlSaxParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Each constructor calls init(), so a refresh cycle is already scheduled by the time construction
 * returns. Construct it on a thread with a Looper, normally the main thread, because the Handler
 * fields are built during construction; call close() to stop it.
 */
public class AdvertView extends LinearLayout {


	private static final String TAG = AdvertView.class.getCanonicalName();

	private final static int FAIL_CODE = 1;
	private final static int SUCCESS_CODE = 0;

	/**
	 * Fractions multiplied by screenWidth (the shorter screen side) to size the banner, logo box,
	 * text box and text; for example TS_SCALE on a 480 px width gives a text size of 20.
	 */
	private static final float TW_SCALE = 0.82916665f;
	private static final float TH_SCALE = 0.0875f;
	private static final float TX_SCALE = 0.1625f;
	private static final float TY_SCALE = 0.008333334f;

	private static final float LW_SCALE = 0.12083333f;
	private static final float LH_SCALE = 0.0875f;
	private static final float LX_SCALE = 0.0125f;
	private static final float LY_SCALE = 0.008333334f;
	private static final float TS_SCALE = 0.041666668f;
	private static final float WH_SCALE = 0.104166664f;

	private static final int DEFAULT_SIZE = 240;

	/**
	 * SHOW and CLICK select the report type in statistic(); REQUEST, RESPONSE and VALIDATE are set
	 * as the HandleInfo type of a download and matched against msg.what in handler, so CLICK and
	 * REQUEST sharing the value 1 do not collide.
	 */
	private final static int SHOW = 0;
	private final static int CLICK = 1;
	private final static int REQUEST = 1;
	private final static int RESPONSE = 2;
	private final static int VALIDATE = 3;

	/**
	 * Milliseconds used both as every animation's duration and as the text thread's sleep per
	 * step, which keeps the two in step.
	 */
	private final static int TIME = 1000;
	/**
	 * Bounds in seconds that init() clamps a positive refresh interval into.
	 */
	private static final int MIN_INTERVAL = 30;
	private static final int MAX_INTERVAL = 600;

	private final static String REQUEST_URL = "http://www.service.example/PVAD/getAD.jsp";
	private final static String STATISTIC_URL = "http://www.service.example/PVAD/statistic.jsp";
	private final static String LOCATION_URL = "http://www.service.example/PVAD/location.jsp";
	private final static String VALIDATE_URL = "http://www.service.example/ShowADCheck.jsp?";
	/**
	 * Every download is saved here, and refresh() empties it before each new cycle.
	 */
	private final static String SAVE_DIR = "/sdcard/app/pvmobad";

	/**
	 * Music state shared with the player threads: 0 means music may be started, 1 means mp is
	 * playing, 2 means it was stopped or finished and released.
	 */
	private int isPlaying = 0;
	private MediaPlayer mp = null;
	private ArrayList<AsynDownLoad> asynlist = new ArrayList<AsynDownLoad>();
	/**
	 * Downloads that refresh() and close() stop and destroy while tearing down.
	 */
	private ArrayList<ThreadDownload> threadList = new ArrayList<ThreadDownload>();
	/**
	 * Drives the periodic refresh; close() cancels it.
	 */
	private Timer timer = null;

	/**
	 * Does nothing with updates; getGPS registers it only briefly around reading the last known
	 * location and removes it right after.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}
	};

	private boolean isViewAnimator = false;

	/**
	 * Child views rebuilt on every RESPONSE and hidden together by visibility(); they stay null
	 * until the first ad is shown.
	 */
	private RelativeLayout relative = null;
	private ImageView image = null;
	private ImageView lgImage = null;

	private LinearLayout linear = null;
	/**
	 * Runs the message-cycling loop; setting its isStart to false makes the loop exit.
	 */
	private TextThread textThread = null;
	/**
	 * Request parameters built once in init() and reused for every validate and config request, so
	 * width, imsi, location and key keep their values from construction time.
	 */
	private HashMap<String, String> map = null;

	private Context context;
	/**
	 * Filled in by init() and sent with every statistic report.
	 */
	private String imsi;
	private int key;
	/**
	 * Defaults for the plain constructor; the other two constructors replace it before init()
	 * reads the refresh interval.
	 */
	private Params params = new Params(true, false, false, 0, android.graphics.Color.BLACK, android.graphics.Color.WHITE, MIN_INTERVAL);
	@SuppressWarnings("unused")
	private int request_num = 0;
	@SuppressWarnings("unused")
	private int response_num = 0;

	/**
	 * The two stacked text lines in a text or logo ad, animated by textHandler.
	 */
	private TextView oneView = null;
	private TextView twoView = null;
	/**
	 * Latest parsed ad config; set in the REQUEST case and read by RESPONSE, the click handlers
	 * and statistic(), which therefore must not run before one has been parsed.
	 */
	private Config config = null;
	/**
	 * Replaced in init() by getDeviceWidth() with the shorter screen side; every layout size is
	 * derived from it.
	 */
	private float screenWidth = 480f;

	public AdvertView(Context context) {
		super(context);
		this.context = context;

		init();
	}

	/**
	 * params is assigned before init() so that its refresh interval decides the timer schedule.
	 */
	public AdvertView(Context context, Params params) {
		super(context);
		this.context = context;
		this.params = params;

		init();
	}

	/**
	 * getParams runs before init() so the interval set in layout XML is the one used. If it fails
	 * after creating a fresh Params, the values read so far stay; if it fails earlier, the
	 * defaults stay.
	 */
	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getParams(attrs);
		init();
	}


	/**
	 * Queues the logo, image and music URLs that are non-null and non-empty, so zero to three
	 * files, into a single download tagged RESPONSE. Each file is saved under
	 * Help.getFileName(url) in SAVE_DIR, the same name the RESPONSE case rebuilds to open it.
	 */
	private final void getDetailData(final Config config) {
		Log.v(TAG, "handleInfo" + config);

		config.getErrorCode();

		ArrayList<DownInfo> list = new ArrayList<DownInfo>();

		String url = config.getLogo();

		if (url != null && !url.equals("")) {
			DownInfo info = new DownInfo();
			info.setReqUrl(url);
			info.setEncrypt(false);
			info.setFileName(Help.getFileName(url));
			info.setMethod(DownLoadThread.POST_METHOD);
			info.setParams(null);
			info.setSaveDir(Help.getFile(SAVE_DIR, Help.TYPE_DIRECTORY));

			list.add(info);

			Log.v(TAG, url);
		}

		url = config.getImage();
		if (url != null && !url.equals("")) {
			DownInfo info = new DownInfo();
			info.setReqUrl(url);
			info.setEncrypt(false);
			info.setFileName(Help.getFileName(url));
			info.setMethod(DownLoadThread.POST_METHOD);
			info.setParams(null);
			info.setSaveDir(Help.getFile(SAVE_DIR, Help.TYPE_DIRECTORY));

			list.add(info);

			Log.v(TAG, url);
		}

		url = config.getBgMusic();
		if (url != null && !url.equals("")) {
			DownInfo info = new DownInfo();
			info.setReqUrl(url);
			info.setEncrypt(false);
			info.setFileName(Help.getFileName(url));
			info.setMethod(DownLoadThread.POST_METHOD);
			info.setParams(null);
			info.setSaveDir(Help.getFile(SAVE_DIR, Help.TYPE_DIRECTORY));

			list.add(info);

			Log.v(TAG, url);
		}

		// ThreadDownload takes an array, so the list is copied over; with no assets the array is
		// empty.
		int len = list.size();
		DownInfo[] array = new DownInfo[len];

		for (int i = 0; i < len; i++) {
			array[i] = list.get(i);
		}

		// The key strings name the Bundle entries of the progress messages; handler reads only the
		// "complete" flag.
		HandleInfo handleInfo = new HandleInfo();
		handleInfo.setType(RESPONSE);
		handleInfo.setByteKey("byte");
		handleInfo.setCompleteKey("complete");
		handleInfo.setCurrentkey("current");
		handleInfo.setDataKey("data");
		handleInfo.setTotalKey("total");
		handleInfo.setState(0);

		ThreadDownload handle = new ThreadDownload(handler, handleInfo, array);
		handle.start();
	}

	/**
	 * First step of each refresh cycle: POSTs the request map to VALIDATE_URL and stores the reply
	 * unencrypted as validate.pdt for the VALIDATE case to read.
	 */
	private final void getValidate(HashMap<String, String> map) {
		DownInfo info = new DownInfo();

		info.setEncrypt(false);
		info.setFileName("validate.pdt");
		info.setMethod(DownLoadThread.POST_METHOD);
		info.setParams(map);
		info.setReqUrl(VALIDATE_URL);
		info.setSaveDir(Help.getFile(SAVE_DIR, Help.TYPE_DIRECTORY));

		HandleInfo handleInfo = new HandleInfo();

		handleInfo.setType(VALIDATE);
		handleInfo.setByteKey("byte");
		handleInfo.setCompleteKey("complete");
		handleInfo.setCurrentkey("current");
		handleInfo.setDataKey("data");
		handleInfo.setTotalKey("total");
		handleInfo.setState(0);

		ThreadDownload handle = new ThreadDownload(handler, handleInfo, info);

		handle.start();

	}

	/**
	 * Second step, started only when validation answers 1: POSTs the same map to REQUEST_URL and
	 * saves the reply as ad.pex with encryption on, for the REQUEST case to parse.
	 */
	private final void getConfig(HashMap<String, String> map) {
		DownInfo info = new DownInfo();

		info.setEncrypt(true);
		info.setFileName("ad.pex");
		info.setMethod(DownLoadThread.POST_METHOD);
		info.setParams(map);
		info.setReqUrl(REQUEST_URL);
		info.setSaveDir(Help.getFile(SAVE_DIR, Help.TYPE_DIRECTORY));

		HandleInfo handleInfo = new HandleInfo();

		handleInfo.setType(REQUEST);
		handleInfo.setByteKey("byte");
		handleInfo.setCompleteKey("complete");
		handleInfo.setCurrentkey("current");
		handleInfo.setDataKey("data");
		handleInfo.setTotalKey("total");
		handleInfo.setState(0);

		ThreadDownload handle = new ThreadDownload(handler, handleInfo, info);
		handle.start();
	}

	// Attribute ids are looked up reflectively in the host app's R.styleable class.
	private final void getParams(AttributeSet attrs) {
		try {
			String path = context.getPackageName() + ".R";
			Class<?>[] clazs = Class.forName(path).getClasses();
			Class<?> cls = null;
			int len = clazs.length;
			// If no nested class is named styleable, cls ends up as the last class checked and the
			// getField lookups below throw NoSuchFieldException, which is caught.
			for (int i = 0; i < len; i++) {
				cls = clazs[i];
				if (cls.getSimpleName().equals("styleable")) {
					break;
				}
			}
			Object obj = cls.newInstance();
			// PVMobileView is the attribute set passed to obtainStyledAttributes; each
			// PVMobileView_* field holds the index of one attribute inside the returned
			// TypedArray.
			int arr[] = (int[]) cls.getField("PVMobileView").get(obj);

			TypedArray typeArray = context.obtainStyledAttributes(attrs, arr);

			// A fresh Params replaces the defaults, so only the attributes read below are set,
			// each with its own fallback value.
			params = new Params();
			int param = cls.getField("PVMobileView_isTest").getInt(obj);
			params.setTest(typeArray.getBoolean(param, true));

			param = cls.getField("PVMobileView_refreshInterval").getInt(obj);
			params.setRefreshInterval(typeArray.getInt(param, MIN_INTERVAL));
			param = cls.getField("PVMobileView_backgroundColor").getInt(obj);

			params.setBackgroundColor(typeArray.getColor(param, android.graphics.Color.BLACK));
			param = cls.getField("PVMobileView_textColor").getInt(obj);
			params.setTextColor(typeArray.getColor(param, android.graphics.Color.WHITE));

			param = cls.getField("PVMobileView_background").getInt(obj);
			// A resource id of 0 means none, and the RESPONSE case then uses the background color.
			params.setBackground(typeArray.getResourceId(param, 0));

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes sure SAVE_DIR exists, collects the request parameters and hides the view until an ad
	 * arrives, then schedules refresh().
	 */
	private final void init() {
		File file = new File(SAVE_DIR);
		if (file.exists()) {
			if (file.isFile()) {
				file.mkdirs();
			}
		} else {
			file.mkdirs();
		}
		map = new HashMap<String, String>();
		map.put("width", getDeviceWidth() + "");
		// Also stores imsi in the field, because statistic() sends it later.
		map.put("imsi", imsi = getImsi());
		map.put("location", getGPS());
		map.put("key", getSdkKey());

		Log.v("Map", "Runnable Here!");
		setVisibility(View.GONE);
		timer = new Timer();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				refresh(map);
			}
		};

		// A positive interval is clamped and repeated: 10 becomes 30 s (30000 ms), 1000 becomes
		// 600 s. Zero or a negative value gives a single refresh after 10 ms and no repeats.
		int interval = params.getRefreshInterval();
		if (interval > 0) {
			timer.scheduleAtFixedRate(task, 10, Math.min(Math.max(interval, MIN_INTERVAL), MAX_INTERVAL) * 1000);
		} else {
			timer.schedule(task, 10);
		}

	}

	/**
	 * Reads the PVMobAd_App_Key string from the app's manifest meta-data; returns null if the
	 * package lookup fails or there is no meta-data.
	 */
	private final String getSdkKey() {
		Bundle bundle = null;
		try {
			bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bundle != null ? bundle.getString("PVMobAd_App_Key") : null;
	}

	/**
	 * The subscriber id is cached in the pvmobad preferences after the first read. A null id is
	 * not kept, since putString with null removes the key, so it is read again on the next init.
	 */
	private final String getImsi() {
		SharedPreferences settings = context.getSharedPreferences("pvmobad", Context.MODE_PRIVATE);

		String imsi = null;
		if (settings.contains("imsi")) {
			imsi = settings.getString("imsi", "00000000");
		} else {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = manager.getSubscriberId();
			settings.edit().putString("imsi", imsi).commit();
		}
		return imsi;
	}

	/**
	 * Takes the shorter side so the size is the same in either orientation, e.g. 800x480 gives
	 * 480, and stores it in screenWidth as a side effect.
	 */
	private final int getDeviceWidth() {
		int deviceWidth = DEFAULT_SIZE;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float width = displayMetrics.widthPixels;
		float height = displayMetrics.heightPixels;
		if (width >= height) {
			deviceWidth = (int) height;
		} else {
			deviceWidth = (int) width;
		}
		screenWidth = deviceWidth;
		return deviceWidth;
	}

	/**
	 * Returns "latitude,longitude" from the preferences cache or from the best enabled low-power
	 * provider's last known fix. It returns an empty string when there is no provider, it is
	 * disabled or it has no fix; the empty result is not cached, so the next init tries again.
	 */
	private final String getGPS() {
		SharedPreferences preferences = context.getSharedPreferences("pvmobad", Context.MODE_PRIVATE);
		String string = "";
		if (preferences.contains("location")) {
			string = preferences.getString("location", "");
		} else {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();

			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String provider = manager.getBestProvider(criteria, true);

			if (provider != null) {
				boolean enable = manager.isProviderEnabled(provider);
				if (enable) {
					// Listening starts just before the last known fix is read and ends right
					// after, whether or not a fix was found.
					manager.requestLocationUpdates(provider, 3000, 0, locationListener);
					Location location = manager.getLastKnownLocation(provider);

					if (location != null) {
						string = location.getLatitude() + "," + location.getLongitude();
						preferences.edit().putString("location", string).commit();
					}
					manager.removeUpdates(locationListener);
				}
			}
		}
		return string;
	}

	/**
	 * Runs on the timer thread and posts its work to uiHandler, so the view changes happen on the
	 * thread that built the view. It tears down the current ad, empties SAVE_DIR and starts the
	 * VALIDATE to REQUEST to RESPONSE chain again.
	 */
	private final void refresh(final HashMap<String, String> map) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isPlaying == 1 && mp != null) {
					mp.stop();
					mp.release();
				}

				if (threadList.size() > 0) {
					int len = threadList.size();
					for (int i = 0; i < len; i++) {
						try {
							ThreadDownload handle = threadList.get(i);
							handle.stop();
							handle.destroy();
						} catch (Exception e) {

						}
					}
				}
				// Marks music as stopped while tearing down; it is reset to 0 at the end so the
				// next ad may start its own music.
				isPlaying = 2;
				visibility(View.GONE);
				if (textThread != null) {
					textThread.isStart = false;
					try {
						textThread.yield();
						textThread.interrupt();
					} catch (Exception e) {

					} catch (NoSuchMethodError e) {

					}
				}

				System.gc();

				// Old files are deleted first so the new cycle's handlers read only freshly
				// downloaded ones.
				clearFile(new File(SAVE_DIR));

				getValidate(map);
				isPlaying = 0;

				Log.v("Refresh", "Go Here!");
			}
		});
	}

	/**
	 * For a directory, deletes only its direct children, so a subdirectory that still has content
	 * is left in place; for a file, deletes the file; null or a missing path does nothing.
	 */
	private final void clearFile(File file) {
		boolean iscorrect = file != null;

		if (iscorrect) {
			iscorrect = file.exists();
			if (iscorrect) {
				boolean isdir = file.isDirectory();
				if (isdir) {
					File[] files = file.listFiles();

					int len = files.length;
					for (int i = 0; i < len; i++) {
						files[i].delete();
					}
					files = null;
					System.gc();
				} else {
					if (iscorrect) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Children are checked for null because they exist only after an ad has been shown.
	 */
	private final void visibility(int visible) {
		if (oneView != null) {
			oneView.setVisibility(visible);
		}

		if (twoView != null) {
			twoView.setVisibility(visible);
		}

		if (linear != null) {
			linear.setVisibility(visible);
		}

		if (image != null) {
			image.setVisibility(visible);
		}
		if (lgImage != null) {
			lgImage.setVisibility(visible);
		}

		if (relative != null) {
			relative.setVisibility(visible);
		}
		setVisibility(visible);
	}

	/**
	 * Same teardown as refresh() but starts no new request; the no-argument Handler needs a Looper
	 * on the calling thread, so call this from the main thread. The timer is cancelled at once,
	 * while the teardown runs when the posted Runnable executes.
	 */
	public final void close() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (isPlaying == 1 && mp != null) {
					mp.stop();
					mp.release();
				}

				if (threadList.size() > 0) {
					int len = threadList.size();
					for (int i = 0; i < len; i++) {
						try {
							ThreadDownload handle = threadList.get(i);
							handle.stop();
							handle.destroy();
						} catch (Exception e) {

						}
					}
				}
				isPlaying = 2;
				visibility(View.GONE);
				if (textThread != null) {
					textThread.isStart = false;
					try {
						textThread.yield();
						textThread.interrupt();
					} catch (Exception e) {

					} catch (NoSuchMethodError e) {

					}
				}

				System.gc();

				clearFile(new File(SAVE_DIR));
			}
		});
		timer.purge();
		timer.cancel();
		System.gc();
	}

	/**
	 * Driven by the text thread: the optional "one" and "two" Bundle strings are set first, then
	 * msg.what picks which animations to run. The animations are built once and reused, and their
	 * offsets are in multiples of each view's own height.
	 */
	private Handler textHandler = new Handler() {
		private final static int INIT = 0;
		private final static int HIDE = 1;
		private final static int PAUSE = 2;
		private final static int SHOW = 3;

		private TranslateAnimation showAnim = null;
		private TranslateAnimation showAnim1 = null;
		private TranslateAnimation pauseAnim = null;
		private TranslateAnimation pauseAnim1 = null;
		private TranslateAnimation pauseAnim2 = null;
		private TranslateAnimation hideAnim = null;
		private TranslateAnimation hideAnim1 = null;

		public void handleMessage(Message msg) {

			if (showAnim == null) {
				showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				showAnim.setDuration(TIME);
			}

			if (pauseAnim == null) {
				pauseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				pauseAnim.setDuration(TIME);
			}

			if (hideAnim == null) {
				hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
				hideAnim.setDuration(TIME);
			}

			if (showAnim1 == null) {
				showAnim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
				showAnim1.setDuration(TIME);
			}

			if (pauseAnim1 == null) {
				pauseAnim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, -1);
				pauseAnim1.setDuration(TIME);
			}

			if (hideAnim1 == null) {
				hideAnim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, -2);
				hideAnim1.setDuration(TIME);
			}

			if (pauseAnim2 == null) {
				pauseAnim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
				pauseAnim2.setDuration(TIME);
			}

			Bundle bundle = msg.getData();
			if (bundle != null) {
				if (bundle.containsKey("one")) {
					oneView.setText(bundle.getString("one"));
				}

				if (bundle.containsKey("two")) {
					twoView.setText(bundle.getString("two"));
				}
			}

			// The sender sends what = 0, 1, 2, 3 in order, so each cycle goes INIT (both still),
			// HIDE (oneView leaves upward while twoView rises into its slot), PAUSE (twoView holds
			// there while oneView, with new text, waits below) and SHOW (twoView leaves upward
			// while oneView slides back into place).
			switch (msg.what) {
			case INIT:
				oneView.startAnimation(pauseAnim);
				twoView.startAnimation(pauseAnim);
				break;
			case PAUSE:
				twoView.startAnimation(pauseAnim1);
				oneView.startAnimation(pauseAnim2);
				break;
			case HIDE:
				oneView.startAnimation(hideAnim);
				twoView.startAnimation(showAnim1);
				break;
			case SHOW:
				twoView.startAnimation(hideAnim1);
				oneView.startAnimation(showAnim);
				break;
			}
		}
	};

	/**
	 * Has no message handling of its own; refresh() uses it only to post Runnables to this thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the download results. Each case acts only when the Bundle's "complete" flag is
	 * true, and a successful case starts the next step of the chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			Log.v(TAG, "handler" + msg.what);
			switch (msg.what) {
			case REQUEST:
				// Parses the downloaded ad.pex into config. If the file cannot be opened, config
				// keeps its value from an earlier cycle, and that is what gets passed to
				// getDetailData.
				boolean success = b.getBoolean("complete");
				Log.v(TAG, success + "");
				if (success) {
					StringBuilder builder = new StringBuilder(SAVE_DIR);
					builder.append(File.separator).append("ad.pex");
					Log.v(TAG, builder.toString());
					try {
						config = XmlSaxParser.parser(new BufferedInputStream(new FileInputStream(new File(builder.toString())), 1024), new AdHandler());
						Log.v(TAG, config.toString());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Log.v(TAG, "ad.pex");
					if (config != null) {
						getDetailData(config);
					}
				}
				break;
			// The asset download has finished: the previous banner is removed and a new container
			// is built, screenWidth wide and screenWidth * WH_SCALE high.
			case RESPONSE:
				success = b.getBoolean("complete");
				if (success) {
					int type = config.getType();

					removeAllViews();
					relative = new RelativeLayout(context);
					LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams((int) screenWidth, (int) (screenWidth * WH_SCALE));

					relativeParams.gravity = Gravity.CENTER;
					relative.setLayoutParams(relativeParams);
					int background = params.getBackground();
					// A background drawable from params takes precedence over the background
					// color.
					if (background != 0) {
						relative.setBackgroundResource(params.getBackground());
						Log.v(TAG, "background:" + background);
					} else {
						relative.setBackgroundColor(params.getBackgroundColor());
					}

					StringBuilder builder = new StringBuilder();

					// A type outside the listed cases adds no container, but statistic(SHOW) below
					// is still sent.
					switch (type) {
					case Config.TYPE_IMAGE:
					case Config.TYPE_IMAGE_AUDIO:
						builder.setLength(0);
						builder.append(SAVE_DIR).append(File.separator).append(Help.getFileName(config.getImage()));
						image = new ImageView(context);
						Drawable dw;
						try (InputStream in = new BufferedInputStream(new FileInputStream(new File(builder.toString())))) {
							dw = Drawable.createFromStream(in, builder.toString());
							image.setImageDrawable(dw);
						} catch (IOException e) {
							e.printStackTrace();
						}
						RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						relative.addView(image, imgParams);

						// The pivot is an absolute point in pixels, 240 across and 25 down, not a
						// fraction of the view.
						ScaleAnimation layoutSmallScale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, 240f, 25f);
						layoutSmallScale.setDuration(TIME);
						ScaleAnimation layoutBigScale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, 240f, 25f);
						layoutBigScale.setDuration(TIME);

						addView(relative);

						setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								relative.startAnimation(layoutSmallScale);
								relative.startAnimation(layoutBigScale);

								// After 10 ms a separate thread reports the click, except in test
								// mode, and opens the ad link with ACTION_VIEW; the one-shot timer
								// then cancels itself.
								Timer timer = new Timer();

								TimerTask task = new TimerTask() {
									@Override
									public void run() {
										new Thread() {
											public void run() {
												if (!AdvertView.this.params.isTest()) {
													statistic(CLICK);
												}
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getLink()));
												context.startActivity(intent);
											}
										}.start();
										Log.v("BootView", "Advert start");
										timer.cancel();
									}
								};

								timer.schedule(task, 10);
							}
						});

						// Music starts only while isPlaying is 0, which refresh() restores each
						// cycle. It plays the downloaded file once; the completion listener
						// releases the player and sets 2.
						if (config.getBgMusic() != null && !config.getBgMusic().equals("")) {
							if (isPlaying == 0) {
								Timer timer = new Timer();
								TimerTask task = new TimerTask() {
									@Override
									public void run() {
										new Thread() {
											public void run() {
												mp = new MediaPlayer();
												try {
													String path = SAVE_DIR + File.separator + Help.getFileName(config.getBgMusic());
													Log.v(TAG, path);
													// Closing the stream right after setDataSource is
													// allowed, because MediaPlayer does not need the
													// descriptor kept open after that call returns.
													try (FileInputStream in = new FileInputStream(new File(path))) {
														mp.setDataSource(in.getFD());
													}
													mp.prepare();
													mp.start();
													isPlaying = 1;
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
												mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													public void onCompletion(MediaPlayer mp) {
														mp.release();
														isPlaying = 2;
													}
												});
											}
										}.start();
										Log.v("BootView", "task start");
										timer.cancel();
									}
								};
								timer.schedule(task, 0);
							}
						}
						// The view and its children are made visible explicitly, because init()
						// and the teardown left them GONE.
						setVisibility(View.VISIBLE);
						relative.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
						break;
					case Config.TYPE_TEXT:
					case Config.TYPE_LOGO:
					case Config.TYPE_TEXT_AUDIO:
					case Config.TYPE_LOGO_AUDIO:
						// The logo box is aligned to the left and the text box to the right, both
						// with the same margins; with a 480 px width the text size comes out at
						// 20.
						RelativeLayout.LayoutParams logoParams = null;
						int logoWidth = (int) (screenWidth * LW_SCALE);
						int logoHeight = (int) (screenWidth * LH_SCALE);
						int logoX = (int) (screenWidth * LX_SCALE);
						int logoY = (int) (screenWidth * LY_SCALE);

						logoParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
						logoParams.bottomMargin = logoY;
						logoParams.topMargin = logoY;
						logoParams.rightMargin = logoX;
						logoParams.leftMargin = logoX;

						logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

						int textWidth = (int) (screenWidth * TW_SCALE);
						int textHeight = (int) (screenWidth * TH_SCALE);

						RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(textWidth, textHeight);
						linearParams.bottomMargin = logoY;
						linearParams.topMargin = logoY;
						linearParams.leftMargin = logoX;
						linearParams.rightMargin = logoX;

						linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

						linear = new LinearLayout(context);
						linear.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(textWidth, textHeight);

						// setTextSize with a plain number takes the value in scaled pixels.
						int textSize = (int) (screenWidth * TS_SCALE);
						oneView = new TextView(context);
						oneView.setTextSize(textSize);
						oneView.setGravity(Gravity.CENTER);
						oneView.setTextColor(params.getTextColor());

						twoView = new TextView(context);
						twoView.setTextSize(textSize);
						twoView.setGravity(Gravity.CENTER);
						twoView.setTextColor(params.getTextColor());

						linear.addView(oneView, textParams);

						linear.addView(twoView, textParams);

						final ScaleAnimation bigScale = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, 22f, 22f);
						bigScale.setDuration(TIME);
						final ScaleAnimation smallScale = new ScaleAnimation(1.5f, 0f, 1.5f, 0f, 22f, 22f);
						smallScale.setDuration(TIME);
						final ScaleAnimation imgSmallScale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, 240f, 25f);
						imgSmallScale.setDuration(TIME);
						final ScaleAnimation imgBigScale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, 240f, 25f);
						imgBigScale.setDuration(TIME);

						relative.addView(linear, linearParams);
						lgImage = new ImageView(context);
						// The logo file is loaded and attached only for TYPE_LOGO.
						if (type == Config.TYPE_LOGO) {
							builder.setLength(0);
							builder.append(SAVE_DIR).append(File.separator).append(Help.getFileName(config.getLogo()));
							try (InputStream in = new BufferedInputStream(new FileInputStream(new File(builder.toString())))) {
								Drawable logoDrawable = Drawable.createFromStream(in,
										builder.toString());
								lgImage.setImageDrawable(logoDrawable);
							} catch (IOException e) {
								e.printStackTrace();
							}
							lgImage.setLayoutParams(logoParams);
							relative.addView(lgImage);
						}
						addView(relative);

						if (Config.TYPE_LOGO == type) {
							lgImage.setVisibility(View.VISIBLE);
						}

						if (config.getBgMusic() != null && !config.getBgMusic().equals("")) {
							if (isPlaying == 0) {
								Timer timer = new Timer();
								TimerTask task = new TimerTask() {
									@Override
									public void run() {
										new Thread() {
											public void run() {
												mp = new MediaPlayer();
												try {
													String path = SAVE_DIR + File.separator + Help.getFileName(config.getBgMusic());
													Log.v(TAG, path);
													try (FileInputStream in = new FileInputStream(new File(path))) {
														mp.setDataSource(in.getFD());
													}
													mp.prepare();
													mp.start();
													isPlaying = 1;
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
												mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													public void onCompletion(MediaPlayer mp) {
														mp.release();
														isPlaying = 2;
													}
												});
											}
										}.start();
										Log.v("BootView", "task start");
										timer.cancel();
									}
								};
								timer.schedule(task, 0);
							}
						}
						setVisibility(View.VISIBLE);
						relative.setVisibility(View.VISIBLE);
						linear.setVisibility(View.VISIBLE);
						oneView.setVisibility(View.VISIBLE);
						twoView.setVisibility(View.VISIBLE);

						final ArrayList<String> adwords = config.getMessage();
						isViewAnimator = true;

						// Cycles the ad messages through the two text views, one animation step per second.
						textThread = new TextThread(new Runnable() {
							@Override
							public void run() {
								int textCount = 0;
								int currentText = 0;
								while (textThread.isStart) {
									int animationCount = 0;
									int i = 0;
									// Each pass of the outer loop is one four-step animation
									// cycle, one step per TIME, and it stops as soon as isStart
									// turns false.
									while (i < 4 && textThread.isStart) {
										int len = adwords.size();

										Message msg = new Message();
										Bundle bundle = new Bundle();
										msg.what = animationCount % 4;

										// (textCount * 4 + i) % 4 equals i % 4, so oneView gets
										// new text at step 2 of every cycle and at step 0 of the
										// first; twoView gets new text at step 0. With three
										// messages the first cycle shows one=0 and two=1, then
										// one=2; the next cycle shows two=0, then one=1. An empty
										// message list makes currentText % len divide by zero.
										if ((textCount * 4 + i) % 4 == 2 || (textCount == 0 && i == 0)) {
											int index = currentText % len;
											++currentText;
											bundle.putString("one", adwords.get(index));
										}

										if (i == 0) {
											int index = currentText % len;
											++currentText;
											bundle.putString("two", adwords.get(index));
										}

										msg.setData(bundle);
										textHandler.sendMessage(msg);

										try {
											Thread.sleep(TIME);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										++i;
										++animationCount;
									}
									++textCount;
								}
							}
						});
						// isStart must be true before start(), or the loop exits at once.
						textThread.isStart = true;
						textThread.start();

						// Logo ads get a pulse on the logo and other ads a shrink-and-grow on the
						// container; then, as for image ads, the click is reported unless in test
						// mode and the link is opened 10 ms later.
						OnClickListener listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (type == Config.TYPE_LOGO || type == Config.TYPE_LOGO_AUDIO) {
									lgImage.startAnimation(bigScale);
									lgImage.startAnimation(smallScale);
								} else {
									relative.startAnimation(imgSmallScale);
									relative.startAnimation(imgBigScale);
								}

								Timer timer = new Timer();

								TimerTask task = new TimerTask() {
									@Override
									public void run() {
										new Thread() {
											public void run() {
												if (!AdvertView.this.params.isTest()) {
													statistic(CLICK);
												}
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getLink()));
												context.startActivity(intent);
											}
										}.start();
										Log.v("BootView", "Advert start");
										timer.cancel();
									}
								};

								timer.schedule(task, 10);
							}
						};

						setOnClickListener(listener);
						break;
					}
					// Reports a show for every successful RESPONSE, whatever the ad type.
					statistic(SHOW);
					Log.v("BootView", "Advert start");
				}
				break;
			// Reads validate.pdt fully, decodes it as UTF-8 and parses it as an integer; only an
			// answer of 1 fetches the ad config. A reply such as "1\n" fails to parse, counts as 0
			// and shows no ad.
			case VALIDATE:
				boolean validate = b.getBoolean("complete");
				
				Log.v(TAG, validate + "");
				if (validate) {
					StringBuilder builder = new StringBuilder(SAVE_DIR);
					builder.append(File.separator).append("validate.pdt");
					Log.v(TAG, builder.toString());
					try {
						InputStream stream = new FileInputStream(builder.toString());
						int len = -1;
						byte[] buffer = new byte[16];
						// Grows as 16-byte chunks are appended, so a reply of any length is read
						// whole.
						ByteArrayBuffer baf = new ByteArrayBuffer(16);
						while ((len = stream.read(buffer)) != -1) {
							baf.append(buffer, 0, len);
						}
						buffer = baf.toByteArray();
						String answerStr = new String(buffer, "utf-8");
						int answer = 0;
						if (answerStr != null && !answerStr.equals("")) {
							try {
								answer = Integer.parseInt(answerStr);
							} catch (NumberFormatException e) {

							}
						}

						if (answer == 1) {

							getConfig(map);

						}
						Log.v("ValidateSTr", answerStr);
						stream.close();
						baf.clear();
						System.gc();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;

			}

		}
	};

	/**
	 * Builds the report parameters (imsi, the current config id, show or click, and a freshly read
	 * SDK key) and passes them to a DownLoadThread aimed at STATISTIC_URL with no result handler.
	 * It reads config, so it runs only after an ad has been parsed.
	 */
	private final void statistic(int type) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("imsi", imsi);
		map.put("id", config.getId() + "");
		if (type == SHOW) {
			map.put("type", "show");
		} else {
			map.put("type", "click");
		}

		map.put("key", getSdkKey());
		DownLoadThread pdt = new DownLoadThread(null, false, "", STATISTIC_URL, Help.getFile(SAVE_DIR, Help.TYPE_DIRECTORY), map, DownLoadThread.POST_METHOD);
		pdt.close();
	}

}
