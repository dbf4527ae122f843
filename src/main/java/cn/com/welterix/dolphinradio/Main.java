package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.helper.DataTransmitor;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.ChannelInfo;
import cn.com.welterix.dolphinradio.service.PlayAudio;
import cn.com.welterix.dolphinradio.service.WfiService;
import cn.com.welterix.dolphinradio.util.ImportantValues;
import cn.com.welterix.dolphinradio.util.UtilTool;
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
		// BootReceiver starts Main with a timer's channel when Main was not open.
		if (getIntent().getStringExtra("channel") != null) {
			clockPlay(getIntent().getStringExtra("channel"));
		}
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
				// Home reads the skin when it is created: back from Skin, it is created afresh.
				if (top instanceof Skin) {
					closeAll();
					open(Home.class, null);
				}
			}
		} else if ("BackHome".equals(content) || "Home".equals(content)) {
			backHome();
		} else if ("exit".equals(content)) {
			stopPlay();
			leave();
		} else if ("help".equals(content)) {
			open(Help.class, intent);
		} else if ("about".equals(content)) {
			open(About.class, intent);
		} else if ("Music".equals(content)) {
			open(Music.class, intent);
		} else if ("ShowDialog".equals(content)) {
			showSearch();
		} else if ("addNewChanel".equals(content)) {
			showAdd();
		} else if ("Player".equals(content)) {
			open(Player.class, intent);
		} else if ("Player1".equals(content)) {
			open(Player1.class, intent);
		} else if ("skin".equals(content)) {
			open(Skin.class, intent);
		} else if ("Select".equals(content)) {
			select();
		} else if ("EnterHome".equals(content)) {
			open(TimeLine.class, intent);
		} else if ("SendMsg".equals(content)) {
			open(SendMsg.class, intent);
		} else if ("Setting".equals(content)) {
			// SetMain reads its extras unconditionally: the position always goes along.
			open(SetMain.class, intent.putExtra("position", intent.getIntExtra("position", 0)));
		} else if ("SetClock".equals(content)) {
			open(Clocking.class, intent);
		} else if ("addClock".equals(content)) {
			open(ClockSet1.class, intent);
		} else if ("ClockPlayer".equals(content)) {
			clockPlay(intent.getStringExtra("channel"));
		}
	}

	/**
	 * Plays a timer's channel, named by its id, in Player as an alarm start ("clockPlay"): the
	 * channel comes from the timer table, its details from the backend on a worker thread.
	 */
	private void clockPlay(final String channelID) {
		DBHelper dbHelper = new DBHelper(this);
		Cursor timer = dbHelper.selectTimeChannel(channelID);
		if (!timer.moveToFirst()) {
			timer.close();
			dbHelper.close();
			return;
		}
		final ArrayList<Channel> channels = new ArrayList<Channel>();
		channels.add(new Channel(channelID, timer.getString(1), timer.getString(3), "", "http://203.0.113.10/logo/" + channelID));
		timer.close();
		dbHelper.close();
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataTransmitor dataTransmitor = new DataTransmitor();
				final ChannelInfo channelInfo = dataTransmitor.getChannelInfoByChannelID(dataTransmitor.getUser(Main.this), channelID);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent player = new Intent();
						player.putExtra("channel", 0);
						player.putParcelableArrayListExtra("channels", channels);
						player.putExtra("channelInfo", channelInfo);
						player.putExtra("clockPlay", "clockPlay");
						open(Player.class, player);
					}
				});
			}
		}).start();
	}

	/**
	 * Stops the stream that plays, if one does.
	 */
	private void stopPlay() {
		PlayAudio playAudio = PlayAudio.getInstent(this);
		if (playAudio.isPlay()) {
			playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID, null, null, null, null, false);
		}
	}

	/**
	 * The screen on top, which a dialog belongs to; Main itself when none is open.
	 */
	private Activity top() {
		return opened.isEmpty() ? this : opened.get(opened.size() - 1);
	}

	/**
	 * The search dialog (alert_dialog_search): the keyword is searched on a worker thread and what
	 * is found is listed in Music; when nothing is found (an empty keyword finds nothing) a toast
	 * says so and nothing opens.
	 */
	private void showSearch() {
		final Activity on = top();
		final View view = LayoutInflater.from(on).inflate(R.layout.alert_dialog_search, null);
		new AlertDialog.Builder(on).setTitle("搜索频道").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String key = ((EditText) view.findViewById(R.id.key_edit)).getText().toString();
				final ProgressDialog progress = UtilTool.createProgressDialog(on, ProgressDialog.STYLE_SPINNER);
				progress.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						DataTransmitor dataTransmitor = new DataTransmitor();
						final ArrayList<Channel> found = (ArrayList<Channel>) dataTransmitor.searchChannel(dataTransmitor.getUser(Main.this), key);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
								if (found.size() == 0) {
									Toast.makeText(Main.this, "无法获得数据", Toast.LENGTH_LONG).show();
								} else {
									Intent music = new Intent();
									music.putParcelableArrayListExtra("channelList", found);
									music.putExtra("channelName", "搜索");
									open(Music.class, music);
								}
							}
						});
					}
				}).start();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * The add dialog (alert_dialog_add): keeps a channel of the user's own name and address among
	 * the saved ones (收藏). Such a channel has no ID from the server: it gets its address's hash,
	 * a number as the timers' Integer.parseInt needs, the same for the same address.
	 */
	private void showAdd() {
		final Activity on = top();
		final View view = LayoutInflater.from(on).inflate(R.layout.alert_dialog_add, null);
		new AlertDialog.Builder(on).setTitle("添加频道").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = ((EditText) view.findViewById(R.id.name_edit)).getText().toString();
				String url = ((EditText) view.findViewById(R.id.url_edit)).getText().toString();
				String id = String.valueOf(url.hashCode());
				DBHelper dbHelper = new DBHelper(Main.this);
				int added = dbHelper.insertMyChannel(new Channel(id, name, url, "8", "http://203.0.113.10/logo/" + id));
				dbHelper.close();
				Toast.makeText(Main.this, added == 1 ? "已添加到收藏" : "收藏中已有这个频道", Toast.LENGTH_LONG).show();
			}
		}).setNegativeButton("取消", null).show();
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
	 * Asks which weibo to use (layout select, over the screen on top) and opens Login for it:
	 * ImportantValues.type becomes "1" for Sina, "0" for Tencent.
	 */
	private void select() {
		final Activity on = top();
		final View view = LayoutInflater.from(on).inflate(R.layout.select, null);
		new AlertDialog.Builder(on).setTitle("选择微博").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroup);
						ImportantValues.type = group.getCheckedRadioButtonId() == R.id.radio_sina ? "1" : "0";
						open(Login.class, null);
					}
				}).setNegativeButton("取消", null).show();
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
