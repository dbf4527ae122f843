package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.com.welterix.dolphinradio.service.WfiService;
import cn.com.welterix.view.AdvertView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The hub. Every screen navigates by broadcasting "ChangeContent" with the extra "content" naming
 * where to go; Main opens that screen, handing on the broadcast's other extras, and keeps the list
 * of the screens that are open, newest last.
 */
public class Main extends Activity {

	private static final List<Activity> opened = new ArrayList<Activity>();
	private static final Set<Class<?>> routed = new HashSet<Class<?>>();

	private final BroadcastReceiver changeContent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			route(intent.getStringExtra("content"), intent);
		}
	};

	private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (routed.contains(activity.getClass())) {
				opened.add(activity);
			}
		}
		public void onActivityDestroyed(Activity activity) {
			opened.remove(activity);
		}
		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	};

	/**
	 * The screens that Main opened and that are still open; empty while Main is not running.
	 */
	public static List<Activity> getOpened() {
		return opened;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getApplication().registerActivityLifecycleCallbacks(tracker);
		registerReceiver(changeContent, new IntentFilter("ChangeContent"));
		startService(new Intent(this, WfiService.class));
		open(Home.class, null);
	}

	@Override
	protected void onDestroy() {
		((AdvertView) findViewById(R.id.adView)).close();
		unregisterReceiver(changeContent);
		getApplication().unregisterActivityLifecycleCallbacks(tracker);
		closeAll();
		super.onDestroy();
	}

	private void route(String content, Intent intent) {
		if ("Back".equals(content)) {
			Activity top = opened.isEmpty() ? null : opened.get(opened.size() - 1);
			if (top == null || top instanceof Home) {
				leave();
			} else {
				top.finish();
				opened.remove(top);
			}
		} else if ("BackHome".equals(content) || "Home".equals(content)) {
			backHome();
		} else if ("exit".equals(content)) {
			leave();
		} else if ("help".equals(content)) {
			open(Help.class, intent);
		} else if ("about".equals(content)) {
			open(About.class, intent);
		}
	}

	/**
	 * Opens a screen with the extras of the broadcast that asked for it.
	 */
	private void open(Class<?> screen, Intent from) {
		routed.add(screen);
		Intent intent = new Intent(this, screen);
		if (from != null && from.getExtras() != null) {
			intent.putExtras(from.getExtras());
			intent.removeExtra("content");
		}
		startActivity(intent);
	}

	/**
	 * Closes every screen above Home, or opens Home when it is not open.
	 */
	private void backHome() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			Activity screen = opened.get(i);
			if (screen instanceof Home) {
				return;
			}
			screen.finish();
			opened.remove(i);
		}
		open(Home.class, null);
	}

	private void closeAll() {
		for (Activity screen : new ArrayList<Activity>(opened)) {
			screen.finish();
		}
		opened.clear();
	}

	/**
	 * Leaves the app: closes the screens, stops WfiService and Main itself.
	 */
	private void leave() {
		closeAll();
		stopService(new Intent(this, WfiService.class));
		finish();
	}
}
