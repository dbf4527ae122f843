/*
 * Plays one radio channel out of a list handed over in the launching intent. It lets the user step
 * to the previous or next channel, pause or resume, mute or change the volume, favourite the
 * channel, request a timer, and follow or unfollow the channel's Sina or Tencent microblog. Every
 * image is loaded either from the "skin/" folder under SmallTools.getFileSavePath, when a custom
 * skin name is set, or from bundled drawables. The shared field position indexes channels, and
 * each play change is mirrored to RadioWidget and to a saved playing-channel id. Opening the
 * sliding drawer fetches the channel's timeline on an AsyncTask, and avatar bitmaps come in later
 * through mHandler. Navigation is delegated by broadcasting "ChangeContent" intents, and an alarm
 * broadcast stops playback when its channel id matches the saved one.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.helper.DataTransmitor;
import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.ChannelInfo;
import cn.com.welterix.dolphinradio.model.MessageInfo;
import cn.com.welterix.dolphinradio.model.TimeChannel;
import cn.com.welterix.dolphinradio.model.User;
import cn.com.welterix.dolphinradio.service.PlayAudio;
import cn.com.welterix.dolphinradio.util.ImportantValues;
import cn.com.welterix.dolphinradio.util.MessageListAdapter;
import cn.com.welterix.dolphinradio.util.MyImageView;
import cn.com.welterix.dolphinradio.util.PicUtil;
import cn.com.welterix.dolphinradio.util.SmallTools;
import cn.com.welterix.dolphinradio.util.UtilTool;
import cn.com.welterix.dolphinradio.weibo.SinaCommHandler;
import cn.com.welterix.dolphinradio.weibo.SinaJsonParser;
import cn.com.welterix.dolphinradio.weibo.TencentCommHandler;
import cn.com.welterix.dolphinradio.weibo.TencentJsonParser;
import cn.com.welterix.dolphinradio.weibo.TencentType;
import cn.com.welterix.dolphinradio.widget.RadioWidget;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Activity that owns all playback controls for the channel at index position. Listener inner
 * classes reach into its fields directly, so field changes made by one handler are seen by all
 * others.
 */
public class Player extends Activity {

	/**
	 * Count of channels copied from channels.size() in onCreate. It bounds next-channel stepping
	 * and arrow visibility. Being static, it holds the value from the most recently created
	 * Player.
	 */
	private static int size = 0;
	/**
	 * Rebuilt in initData and again in onPostExecute. The handler always notifies whichever
	 * adapter this field currently holds.
	 */
	private MessageListAdapter adapter;
	/**
	 * Replaced wholesale by UpdateDataTask on every fetch. Image downloading writes head bitmaps
	 * by index into entries of the list it was started with.
	 */
	private ArrayList<MessageInfo> msgList;
	/**
	 * Created only in initData, when the drawer first opens. loadImage and DownLoadImageThread
	 * post to it, with the message kind carried in arg1.
	 */
	private Handler mHandler;
	/** Registered at the end of onCreate and unregistered in onDestroy. */
	private MyReceiver myReceiver;
	/**
	 * Holds the latest timeline fetch. getData creates a new task each time because an AsyncTask
	 * instance can only be executed once.
	 */
	private UpdateDataTask task;

	/**
	 * Index into channels of the channel currently shown. It starts from the "channel" extra and
	 * moves by one per previous/next step.
	 */
	private int position = 0;
	/**
	 * Set once in onCreate to the starting channel and not reassigned by the previous/next
	 * handlers. Follow and unfollow actions therefore write DB rows for the channel the screen
	 * opened with.
	 */
	private Channel channel;
	/**
	 * Supplies the Sina and Tencent user names of the channel. Both the timeline fetch and the
	 * follow handlers require these names to be present.
	 */
	private ChannelInfo channelInfo;
	private ArrayList<Channel> channels = new ArrayList<Channel>();

	private DataTransmitor dataTransmitor = new DataTransmitor();
	private ImageView play_front = null;
	private ImageView play_next = null;
	private MyImageView play_img = null;
	private TextView sina_attention = null;
	private TextView tencent_attention = null;
	private TextView textview = null;
	private TextView player_state = null;
	private TextView back = null;
	private TextView play = null;
	private TextView addF = null;
	private TextView setTime = null;
	private SlidingDrawer slidingDrawer = null;
	private RadioButton rb_sina = null;
	private RadioButton rb_tencent = null;
	private ListView list = null;
	private RadioGroup rg_weibo = null;
	private ImageView handle = null;
	private LinearLayout content = null;
	private User user = null;
	private DBHelper DbHelper = null;
	private PlayAudio playAudio = null;
	private ImageView player_voice_icon = null;
	private SeekBar player_voice = null;
	/**
	 * Container of the playback buttons. Its background is skinned in onCreate.
	 */
	LinearLayout controlor = null;

	/**
	 * Both accounts are read once from ImportantValues at creation. A null account makes getData
	 * refuse to fetch that network's timeline, and makes onCreate show the "add" follow image.
	 */
	private AccountInfo t_account;
	private AccountInfo s_account;

	/**
	 * Follow state per network. It is seeded from intent extras and flipped by
	 * Player_Attention_Change only after a follow or unfollow call has been made.
	 */
	private boolean t_isAttention = false;
	private boolean s_isAttention = false;
	/**
	 * Values put in Message.arg1 so that the single handler can tell a list refresh apart from the
	 * two error toasts.
	 */
	private int msg_toloadImage = 1;
	private int msg_error = 2;
	private int msg_error_image = 3;
	/**
	 * Selected microblog: false means Sina, true means Tencent. The drawer's radio group sets it,
	 * and getData and doInBackground both branch on it.
	 */
	private boolean tencentSelected = false;
	/**
	 * Created lazily in onPreExecute and set back to null in onPostExecute, so each fetch gets a
	 * fresh dialog.
	 */
	private ProgressDialog mProgressDlg;

	/**
	 * Action codes handed to the listener constructors. Each listener instance switches on its own
	 * code to pick the button behaviour.
	 */
	private static final int toFront = 0;
	private static final int toNext = 1;
	private static final int toBack = 2;
	private static final int toPlay = 3;
	private static final int toAdd = 4;
	private static final int toSetTime = 5;
	/**
	 * Codes used only by Player_Attention_Change.
	 */
	private static final int sina_add = 6;
	private static final int tencent_add = 7;
	/**
	 * Context passed to every RadioWidget call.
	 */
	Context myContext;

	/**
	 * Builds the screen from the intent extras and then settles playback. If the player is already
	 * running this channel's URL, only the paused-button look and status text are shown. Otherwise
	 * any other stream is stopped and this channel is started. The start uses MENU_CLOCK_START_ID
	 * when a "clockPlay" extra exists and MENU_START_ID when it does not. Finally a receiver for
	 * the alarm stop action is registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		myContext = this;
		Log.v("skin", "oncreate()");
		super.onCreate(savedInstanceState);
		// An empty value means bundled drawables. The final local is captured by every listener
		// below, so a skin chosen while the screen is open is not picked up by these listeners.
		final String customSkinName = UtilTool.getSkinParameter(this);
		DbHelper = new DBHelper(this);// 数据库助手类
		user = dataTransmitor.getUser(this);
		// All play, stop and volume calls in this class go through this one object, and its
		// isPlay() and getUrl() describe the stream state.
		playAudio = PlayAudio.getInstent(this);
		setContentView(R.layout.player);
		// The launching intent must carry extras. "channels" and "channelInfo" are required, and
		// getInt falls back to 0 when "channel" is absent.
		Bundle extras = getIntent().getExtras();
		position = extras.getInt("channel");
		s_isAttention = extras.getBoolean("sina_attention");
		t_isAttention = extras.getBoolean("tencent_attention");
		// Unchecked cast. The extra must hold an ArrayList of Channel, because size and every
		// later lookup depend on it.
		channels = (ArrayList<Channel>) extras.get("channels");
		channelInfo = (ChannelInfo) extras.get("channelInfo");
		size = channels.size();
		t_account = ImportantValues.tencent_account;// 读取腾讯微博帐号
		s_account = ImportantValues.sina_account;// 读取新浪微博帐号

		sina_attention = (TextView) findViewById(R.id.sina_attention);
		tencent_attention = (TextView) findViewById(R.id.tencent_attention);
		textview = (TextView) findViewById(R.id.player_title);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		handle = (ImageView) findViewById(R.id.handle);
		content = (LinearLayout) findViewById(R.id.content);
		player_state = (TextView) findViewById(R.id.player_state);
		rb_sina = (RadioButton) findViewById(R.id.rb_sina);
		rb_tencent = (RadioButton) findViewById(R.id.rb_tencent);
		UtilTool.setlayout(this, player_state, false);

		back = (TextView) findViewById(R.id.player_back);
		UtilTool.setlayout(this, back, true);

		play = (TextView) findViewById(R.id.player_play);
		UtilTool.setlayout(this, play, true);

		addF = (TextView) findViewById(R.id.player_add_fa);
		UtilTool.setlayout(this, addF, true);

		setTime = (TextView) findViewById(R.id.player_save);
		UtilTool.setlayout(this, setTime, true);

		play_front = (ImageView) findViewById(R.id.player_change_front);// 为播放上一首注册图片
		UtilTool.setlayout(this, play_front, true);

		play_img = (MyImageView) findViewById(R.id.player_change_img);// 为播放图片
		player_voice = (SeekBar) findViewById(R.id.player_voice);
		// The seek bar thumb comes from "skin/bar.png" when a skin is active, and from the bundled
		// bar drawable otherwise.
		if (!customSkinName.equals("")) {
			Drawable d = Drawable
					.createFromPath(SmallTools.getFileSavePath(Player.this)
							+ "skin/bar.png");
			player_voice.setThumb(d);
		} else {
			Drawable d = Drawable.createFromStream(this.getResources()
					.openRawResource(R.drawable.bar), "bar.png");
			player_voice.setThumb(d);

		}
		// The "Volume" preferences hold "progress", the last seek bar value, and "no_voice", the
		// mute flag. The listeners below read and write both.
		final SharedPreferences sp = getSharedPreferences("Volume",
				Context.MODE_PRIVATE);
		// -1 marks a value never saved, and in that case the bar starts at 50.
		int progress = sp.getInt("progress", -1);
		if (progress != -1) {
			player_voice.setProgress(progress);
		} else {
			player_voice.setProgress(50);
			sp.edit().putInt("progress", 50).commit();
		}
		UtilTool.setlayout(this, player_voice, false);
		// onProgressChanged is empty, so the volume is only applied when a touch starts and when
		// it ends. For example, dragging from 50 to 80 sets volume 50 on start, then 80 on stop,
		// and saves 80. Both callbacks also clear the mute flag and show the sound-on icon.
		player_voice
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						playAudio.setStereoVolume(seekBar.getProgress());
						if (!customSkinName.equals("")) {
							Drawable d = Drawable
									.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/player_hasvoice.png");
							// player_voice_icon is only assigned further down in onCreate, but
							// this callback cannot run until onCreate has finished, so the field
							// is set by then.
							player_voice_icon.setBackgroundDrawable(d);
						} else
							player_voice_icon
									.setBackgroundResource(R.drawable.player_hasvoice);
						sp.edit().putBoolean("no_voice", false).commit();
						sp.edit().putInt("progress", seekBar.getProgress())
								.commit();
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						playAudio.setStereoVolume(seekBar.getProgress());
						if (!customSkinName.equals("")) {
							Drawable d = Drawable
									.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/player_hasvoice.png");
							player_voice_icon.setBackgroundDrawable(d);
						} else
							player_voice_icon
									.setBackgroundResource(R.drawable.player_hasvoice);
						sp.edit().putBoolean("no_voice", false).commit();
						sp.edit().putInt("progress", seekBar.getProgress())
								.commit();
					}

				});
		player_voice_icon = (ImageView) findViewById(R.id.player_voice_icon);
		UtilTool.setlayout(this, player_voice_icon, false);
		// Restores the mute icon from the saved flag. Playback volume itself is set separately
		// after the stream starts.
		boolean no_voice = sp.getBoolean("no_voice", false);
		if (no_voice) {
			if (!customSkinName.equals("")) {
				Drawable d = Drawable.createFromPath(SmallTools
						.getFileSavePath(this) + "skin/player_has_novoice.png");
				player_voice_icon.setBackgroundDrawable(d);
			} else {
				player_voice_icon
						.setBackgroundResource(R.drawable.player_has_novoice);
			}
		} else {
			if (!customSkinName.equals("")) {
				Drawable d = Drawable.createFromPath(SmallTools
						.getFileSavePath(this) + "skin/player_hasvoice.png");
				player_voice_icon.setBackgroundDrawable(d);
			} else {
				player_voice_icon
						.setBackgroundResource(R.drawable.player_hasvoice);
			}
		}
		// Toggles mute. Muting sets volume 0 but leaves the seek bar alone, so unmuting can
		// reapply the bar value. For example, with the bar at 70, a tap while unmuted gives volume
		// 0 and no_voice true, and the next tap gives volume 70 and no_voice false.
		player_voice_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean no_voice = sp.getBoolean("no_voice", false);
				if (no_voice) {
					playAudio.setStereoVolume(player_voice.getProgress());
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/player_hasvoice.png");
						player_voice_icon.setBackgroundDrawable(d);
					} else
						player_voice_icon
								.setBackgroundResource(R.drawable.player_hasvoice);
					sp.edit().putBoolean("no_voice", false).commit();
				} else {
					playAudio.setStereoVolume(0);
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/player_has_novoice.png");
						player_voice_icon.setBackgroundDrawable(d);
					} else
						player_voice_icon
								.setBackgroundResource(R.drawable.player_has_novoice);
					sp.edit().putBoolean("no_voice", true).commit();
				}
			}
		});

		// 设置图片
		String path = "sdcard/dolphinRadio/logo/";
		// The channel ID serves as the logo file name inside the fixed logo folder given to
		// MyImageView.
		String name = channels.get(position).getChannelID();
		UtilTool.setlayout(this, play_img, true);
		channel = channels.get(position);
		play_img.setImage(path, name);

		play_next = (ImageView) findViewById(R.id.player_change_next);// 为播放下一首注册图片
		UtilTool.setlayout(this, play_next, true);
		/** 为第一首歌曲时设置"上一首"图片不可见 */
		if (position == 0) {
			play_front.setVisibility(View.INVISIBLE);
		}
		/** 为最后一首歌曲时设置"下一首"图片不可见 */
		if (position == size - 1) {
			play_next.setVisibility(View.INVISIBLE);
		}

		/** 设置关注或取消关注 */
		if (t_account != null) {
			if (t_isAttention == false) {
				if (!customSkinName.equals("")) {
					Drawable d = Drawable.createFromPath(SmallTools
							.getFileSavePath(this) + "skin/t_addattention.png");
					tencent_attention.setBackgroundDrawable(d);
				} else
					tencent_attention
							.setBackgroundResource(R.drawable.t_addattention);
			} else {
				if (!customSkinName.equals("")) {
					Drawable d = Drawable.createFromPath(SmallTools
							.getFileSavePath(this)
							+ "skin/t_cancelattention.png");
					tencent_attention.setBackgroundDrawable(d);
				} else
					tencent_attention
							.setBackgroundResource(R.drawable.t_cancelattention);
			}
		} else {
			if (!customSkinName.equals("")) {
				Drawable d = Drawable.createFromPath(SmallTools
						.getFileSavePath(this) + "skin/t_addattention.png");
				tencent_attention.setBackgroundDrawable(d);
			} else
				tencent_attention
						.setBackgroundResource(R.drawable.t_addattention);
		}

		// Same rule as above, applied to the Sina button.
		if (s_account != null) {
			if (s_isAttention == false) {
				if (!customSkinName.equals("")) {
					Drawable d = Drawable.createFromPath(SmallTools
							.getFileSavePath(this) + "skin/s_addattention.png");
					sina_attention.setBackgroundDrawable(d);
				} else
					sina_attention
							.setBackgroundResource(R.drawable.s_addattention);
			} else {
				if (!customSkinName.equals("")) {
					Drawable d = Drawable.createFromPath(SmallTools
							.getFileSavePath(this)
							+ "skin/s_cancelattention.png");
					sina_attention.setBackgroundDrawable(d);
				} else
					sina_attention
							.setBackgroundResource(R.drawable.s_cancelattention);
			}
		} else {
			if (!customSkinName.equals("")) {
				Drawable d = Drawable.createFromPath(SmallTools
						.getFileSavePath(this) + "skin/s_addattention.png");
				sina_attention.setBackgroundDrawable(d);
			} else
				sina_attention
						.setBackgroundResource(R.drawable.s_addattention);
		}

		// The title also serves as state. The previous/next handlers compare it with the name at
		// position to decide whether position needs an extra shift first.
		textview.setText(channels.get(position).getChannelName());
		controlor = (LinearLayout) findViewById(R.id.contral);

		// With a custom skin every button and panel gets a file image. With bundled resources only
		// the frame, state label and control panel are changed here, and the rest keep their
		// layout backgrounds.
		if (!customSkinName.equals("")) {
			Drawable d = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/player_frame.png");
			play_img.setBackgroundDrawable(d);
			Drawable d_player_state = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/player_state.png");
			player_state.setBackgroundDrawable(d_player_state);
			Drawable d_controlor = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/contral_bak.png");
			controlor.setBackgroundDrawable(d_controlor);
			Drawable d_front = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/player_front01.png");
			play_front.setBackgroundDrawable(d_front);
			Drawable d_next = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/player_next01.png");
			play_next.setBackgroundDrawable(d_next);
			Drawable d_back = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/back.png");
			back.setBackgroundDrawable(d_back);
			Drawable d_play = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/play_button.png");
			play.setBackgroundDrawable(d_play);
			Drawable d_addF = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/add_f.png");
			addF.setBackgroundDrawable(d_addF);
			Drawable d_setTime = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/timer.png");
			setTime.setBackgroundDrawable(d_setTime);
			Drawable d_handler = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/slidingdrawer_open.png");
			handle.setImageDrawable(d_handler);
			Drawable d_rbSina = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/rb_sina_pressed.png");
			rb_sina.setBackgroundDrawable(d_rbSina);
			Drawable d_rbTencent = Drawable.createFromPath(SmallTools
					.getFileSavePath(this) + "skin/rb_tencent_default.png");
			rb_tencent.setBackgroundDrawable(d_rbTencent);
		} else {
			play_img.setBackgroundResource(R.drawable.player_frame);
			player_state.setBackgroundResource(R.drawable.player_state);
			controlor.setBackgroundResource(R.drawable.contral_bak);
		}
		UtilTool.setlayout(this, controlor, false);
		// Touch listeners rather than click listeners. Player_Status_Change and
		// Player_Attention_Change show the pressed image on ACTION_DOWN and act on ACTION_UP.
		tencent_attention.setOnTouchListener(new Player_Attention_Change(
				tencent_add));
		sina_attention.setOnTouchListener(new Player_Attention_Change(sina_add));
		back.setOnTouchListener(new Player_Status_Change(toBack));
		play.setOnTouchListener(new Player_Status_Change(toPlay));
		addF.setOnTouchListener(new Player_Status_Change(toAdd));
		setTime.setOnTouchListener(new Player_Status_Change(toSetTime));
		play_front.setOnTouchListener(new Player_Status_Change(toFront));
		play_next.setOnTouchListener(new Player_Status_Change(toNext));

		// Each time the drawer opens, the handle and content background are swapped and initData
		// runs. That rebuilds the list state and refetches the timeline.
		slidingDrawer
				.setOnDrawerOpenListener(new OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
						if (!customSkinName.equals("")) {
							Drawable d_handler = Drawable
									.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/slidingdrawer_close.png");
							handle.setImageDrawable(d_handler);
							Drawable d = Drawable
									.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/background.png");
							content.setBackgroundDrawable(d);
						} else {
							handle.setImageResource(R.drawable.slidingdrawer_close);
							content.setBackgroundResource(R.drawable.playback);
						}
						initData();
					}
				});

		// Closing only restores the handle image. The fetched list stays in place until the next
		// open.
		slidingDrawer
				.setOnDrawerCloseListener(new OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						if (!customSkinName.equals("")) {
							Drawable d_handler = Drawable
									.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/slidingdrawer_open.png");
							handle.setImageDrawable(d_handler);
						} else
							handle.setImageResource(R.drawable.slidingdrawer_open);
					}
				});

		// True when this channel's URL equals the URL the player currently holds. It decides
		// between leaving playback alone and restarting it.
		boolean playThis = channels.get(position).getUrl()
				.equals(playAudio.getUrl());

		// The same channel is already playing, so it is not restarted and only the button and
		// status reflect playback.
		if (playAudio.isPlay() && playThis) {
			if (!customSkinName.equals("")) {
				Drawable d = Drawable.createFromPath(SmallTools
						.getFileSavePath(this) + "skin/pause.png");
				play.setBackgroundDrawable(d);
			} else
				play.setBackgroundResource(R.drawable.pause_button);
			player_state.setText("正在播放...");
			RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
			Log.v("vv", "1:" + channels.get(position).getChannelID());
			setPlayingChannelId(channels.get(position).getChannelID());
		} else {
			// A different stream is running. It is stopped with MENU_STOP_ID, which this class
			// always passes when isPlay() is true, and the widget is pointed at this channel.
			if (playAudio.isPlay() == true) {
				playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID, player_state,
						play, textview, play_img, false);
				RadioWidget.setWidgetChannelParameters(myContext, channels
						.get(position).getChannelID(), channels.get(position)
						.getChannelName(),
						channels.get(position).getTypeID(), channels
								.get(position).getUrl());
				RadioWidget.updateWidget(myContext);
				RadioWidget.setPlayStatus(myContext, RadioWidget.STOP);
			}
			// A "clockPlay" extra selects MENU_CLOCK_START_ID for starting. The only difference from
			// the other branch is that code.
			String time = getIntent().getExtras().getString("clockPlay");
			if (time != null) {
				playAudio
						.setUrl(channels.get(position).getUrl())
						.onOptionsItemSelected(PlayAudio.MENU_CLOCK_START_ID, player_state,
								play, textview, play_img, false);
				// The volume is applied after the start call so the new stream takes the seek bar
				// level, or 0 when muted.
				playAudio.setStereoVolume(startVolume());
				Log.v("vv", "2:" + channels.get(position).getChannelID());
				setPlayingChannelId(channels.get(position).getChannelID());
				RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
				RadioWidget.setWidgetChannelParameters(myContext, channels
						.get(position).getChannelID(), channels.get(position)
						.getChannelName(), channels.get(position).getTypeID(),
						channels.get(position).getUrl());
				RadioWidget.updateWidget(myContext);
			} else {
				playAudio
						.setUrl(channels.get(position).getUrl())
						.onOptionsItemSelected(PlayAudio.MENU_START_ID, player_state,
								play, textview, play_img, false);
				playAudio.setStereoVolume(startVolume());
				Log.v("vv", "3:" + channels.get(position).getChannelID());
				setPlayingChannelId(channels.get(position).getChannelID());
				RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
				RadioWidget.setWidgetChannelParameters(myContext, channels
						.get(position).getChannelID(), channels.get(position)
						.getChannelName(), channels.get(position).getTypeID(),
						channels.get(position).getUrl());
				RadioWidget.updateWidget(myContext);
			}
		}

		// 定时播放结束的广播
		myReceiver = new MyReceiver();
		// Listens for the alarm's stop-music action. A new receiver is registered on every
		// onCreate and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("com.android.alarmclock.ALARM_ALERT_STOP_MUSIC");
		Player.this.registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Runs each time the drawer opens. It binds the list and radio group, resets the message
		// list and adapter, installs the network switch listener, starts a fetch, and creates
		// mHandler. The adapter made here is not attached to the ListView, because onPostExecute
		// attaches its own.
		final String customSkinName = UtilTool.getSkinParameter(this);
		list = (ListView) findViewById(R.id.list);
		rg_weibo = (RadioGroup) findViewById(R.id.radioGroup);
		msgList = new ArrayList<MessageInfo>();
		adapter = new MessageListAdapter(this, msgList);

		/** 为微博选择添加监听器 */
		rg_weibo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (rg_weibo.getCheckedRadioButtonId() == R.id.rb_sina) {
							if (!customSkinName.equals("")) {
								Drawable sina_d = Drawable
										.createFromPath(SmallTools
												.getFileSavePath(Player.this)
												+ "skin/rb_sina_pressed.png");
								rb_sina.setBackgroundDrawable(sina_d);
								Drawable tencent_d = Drawable
										.createFromPath(SmallTools
												.getFileSavePath(Player.this)
												+ "skin/rb_tencent_default.png");
								rb_tencent.setBackgroundDrawable(tencent_d);
							} else {
								rb_sina.setBackgroundResource(R.drawable.rb_sina_pressed);
								rb_tencent
										.setBackgroundResource(R.drawable.rb_tencent_default);
							}
							tencentSelected = false;
						} else {
							if (!customSkinName.equals("")) {
								Drawable sina_d = Drawable
										.createFromPath(SmallTools
												.getFileSavePath(Player.this)
												+ "skin/rb_sina_default.png");
								rb_sina.setBackgroundDrawable(sina_d);
								Drawable tencent_d = Drawable
										.createFromPath(SmallTools
												.getFileSavePath(Player.this)
												+ "skin/rb_tencent_pressed.png");
								rb_tencent.setBackgroundDrawable(tencent_d);
							} else {
								rb_sina.setBackgroundResource(R.drawable.rb_sina_default);
								rb_tencent
										.setBackgroundResource(R.drawable.rb_tencent_pressed);
							}
							tencentSelected = true;
						}
						getData();
					}
				});

		// The first fetch uses whatever tencentSelected holds already, which is false (Sina) until
		// the user picks Tencent.
		getData();

		// Created on the UI thread right after getData returns. The downloader that posts to it is
		// only started at the end of the background fetch.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// The three arg1 checks are independent. A refresh runs notifyDataSetChanged on
				// the current adapter, and the error codes show toasts.
				if (msg.arg1 == msg_toloadImage) {
					/** 更新列表 */
					adapter.notifyDataSetChanged();
				}
				if (msg.arg1 == msg_error) {
					Toast.makeText(Player.this, R.string.playError,
							Toast.LENGTH_SHORT).show();
				}
				if (msg.arg1 == msg_error_image) {
					Toast.makeText(Player.this, R.string.picError,
							Toast.LENGTH_SHORT).show();
				}

			};
		};

	}

	/** 获取数据 */
	private void getData() {
		// UtilTool.isNetworkAvailable returns an empty string when there is no network, and then
		// only the play-error toast is shown. Otherwise a fetch starts only if the chosen
		// network's account is logged in and the channel has a non-empty user name there. Each
		// failed condition shows its own toast.
		if (!UtilTool.isNetworkAvailable(this).equals("")) {
			/** 若打开手机网络 */
			if (tencentSelected) {
				/** 若为腾讯微博 */
				if (t_account != null) {
					/** 若腾讯微博帐号已登录 */
					if (channelInfo.getTencent_userName() != null
							&& !channelInfo.getTencent_userName().equals("")) {
						task = new UpdateDataTask();
						task.execute((Void) null);
					} else {
						/** 若频道的微博帐号为空 */
						Toast.makeText(this, R.string.channelTAccountNull,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					/** 若腾讯微博帐号未登录 */
					Toast.makeText(this, R.string.getChannelTencentWeibo,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				/** 若为新浪微博 */
				if (s_account != null) {
					/** 若新浪微博帐号已登录 */
					if (channelInfo.getSina_userName() != null
							&& !channelInfo.getSina_userName().equals("")) {
						task = new UpdateDataTask();
						task.execute((Void) null);
					} else {
						/** 若频道的微博帐号为空 */
						Toast.makeText(this, R.string.chnnelSAccountNull,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					/** 若新浪微博帐号未登录 */
					Toast.makeText(this, R.string.getChannelSinaWeibo,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.playError, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the play menu.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.play, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings, search and home items do nothing locally: they broadcast "ChangeContent"
		// with a "content" value, and settings also sends position. The microblog item opens a
		// dialog that picks a network and then opens that channel's microblog page.
		switch (item.getItemId()) {
		case R.id.play_menu_set:// 设置
			Intent set = new Intent();// 发送消息进行设置
			set.setAction("ChangeContent");
			set.putExtra("content", "Setting");
			set.putExtra("position", position);
			sendBroadcast(set);
			break;
		case R.id.play_menu_search:// 搜索
			Intent search = new Intent();// 发送消息进行搜索
			search.setAction("ChangeContent");
			search.putExtra("content", "ShowDialog");
			sendBroadcast(search);
			break;
		case R.id.play_menu_gohome:// GoHome
			Intent home = new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "BackHome");
			sendBroadcast(home);
			break;
		case R.id.play_menu_weibo:// 微博
			final View select_dg = LayoutInflater.from(this).inflate(R.layout.select,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.checkbox_on_background).setTitle(
					"选择微博");
			final RadioGroup group = (RadioGroup) select_dg
					.findViewById(R.id.radioGroup);
			// Reset to "1" (Sina) before the dialog shows, so confirming without touching the
			// group opens the Sina address.
			ImportantValues.type = "1";
			group
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						// 单选按钮组选择改变时
						public void onCheckedChanged(RadioGroup radioGroup,
								int checkedId) {
							int radioButtonId = group.getCheckedRadioButtonId();
							RadioButton rb = (RadioButton) select_dg
									.findViewById(radioButtonId);
							// The choice is matched by button text, leading spaces included. Any
							// other checked button gives "0" (Tencent), so changing that label
							// text in the layout changes the result.
							if (rb.getText().equals("         新浪微博")) {
								ImportantValues.type = "1";
							} else {
								ImportantValues.type = "0";
							}
						}
					});
			builder.setView(select_dg).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String uriStr = null;
							// The channel info is fetched again through dataTransmitor by channel
							// ID, rather than taken from the channelInfo field. Type "0" reads the
							// Tencent address and "1" the Sina address.
							if (ImportantValues.type.equals("0")) {
								uriStr = dataTransmitor
										.getChannelInfoByChannelID(
												user,
												channels.get(position).getChannelID())
										.getTencent_Weibo();
							} else if (ImportantValues.type.equals("1")) {
								uriStr = dataTransmitor
										.getChannelInfoByChannelID(
												user,
												channels.get(position).getChannelID())
										.getSina_Weibo();
							}
							// A non-empty address opens WebViewActivity with it in a "url" extra.
							// A null or empty one shows an alert with a do-nothing button.
							if (uriStr != null && !uriStr.equals("")) {
								Intent intent = new Intent(Player.this,
										WebViewActivity.class);
								Bundle b = new Bundle();
								b.putString("url", uriStr);
								intent.putExtras(b);
								startActivity(intent);
							} else {
								new AlertDialog.Builder(Player.this).setTitle(
										"提示").setMessage("微博地址为空")
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							}
						}
					});
			builder.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
			break;
		}
		// Called after every item, including those already handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is turned into a "Back" broadcast and the superclass handler is not called, so the
		// back action is left to the broadcast's receiver.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Back");
			sendBroadcast(home);
			return false;
		}
		return super.onKeyDown(keyCode, event);// 未被拦截的事件，才能继续传递。
	}

	/** 设置当前播放频道的id */
	void setPlayingChannelId(String id) {
		// The preference file name here must match the one in getPlayingChannelId exactly,
		// spelling included. MyReceiver compares incoming alarm ids against this value.
		SharedPreferences sp = getSharedPreferences("PalyingChannelId",
				Context.MODE_PRIVATE);
		sp.edit().putString("channelID", id).commit();
	}

	/** The volume a stream starts at: the seek bar's, or 0 when mute is saved. */
	private int startVolume() {
		return getSharedPreferences("Volume", Context.MODE_PRIVATE).getBoolean("no_voice", false) ? 0
				: player_voice.getProgress();
	}

	/** 获取当前播放频道的id */
	String getPlayingChannelId() {
		// Returns an empty string when no id has been saved.
		SharedPreferences sp = getSharedPreferences("PalyingChannelId",
				Context.MODE_PRIVATE);
		return sp.getString("channelID", "");
	}

	/** 加载图片，向更新ui线程发消息 */
	private void loadImage(ArrayList<MessageInfo> list, int position, Bitmap bitmap) {
		// Runs on the downloader thread. It stores the bitmap on entry position of the list the
		// downloader was given, then asks the UI thread to refresh the list.
		list.get(position).setHead(bitmap);
		android.os.Message msg = mHandler.obtainMessage();
		msg.arg1 = msg_toloadImage;
		mHandler.sendMessage(msg);
	}

	/** 下载图片 */
	class DownLoadImageThread extends Thread {

		/**
		 * The list whose head URLs are fetched. It is the msgList produced by the same fetch.
		 */
		ArrayList<MessageInfo> list;

		DownLoadImageThread(ArrayList<MessageInfo> list) {
			this.list = list;
		}

		/**
		 * Downloads avatars one by one in list order. A failure on one entry posts a picture-error
		 * toast and moves on, so one bad URL does not stop the rest.
		 */
		public void run() {
			for (int i = 0; i < list.size(); i++) {
				try {
					loadImage(list, i, PicUtil.getBitmapFromUrl(list.get(i)
							.getHeadUrl()));
					Log.v("showLog", "loadImage-->" + i + "图片");
				} catch (Exception e) {
					android.os.Message msg = mHandler.obtainMessage();
					msg.arg1 = msg_error_image;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Fetches the selected network's timeline off the UI thread. The result replaces msgList,
	 * image downloads start, and a new adapter is attached on the UI thread.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Reuses a dialog if one exists. It is made non-cancelable so the user waits for the
			// fetch.
			if (mProgressDlg == null) {
				mProgressDlg = new ProgressDialog(Player.this);
			}
			mProgressDlg.show();
			mProgressDlg.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Tencent asks for the first page with a count of 20. Sina passes the channel's user
			// name for both name arguments. On a Sina JSONException, msgList is emptied and the
			// error toast is posted. The method always returns true, and onPostExecute ignores
			// the flag.
			String message;
			if (tencentSelected) {
				message = TencentCommHandler.getUserTimeline(
						t_account.getToken(), t_account.getTokenSecret(),
						channelInfo.getTencent_userName(),
						TencentType.PageFlag.PageFlag_First, 20);
				msgList = TencentJsonParser.parserMyTimeline(message);
			} else {
				message = SinaCommHandler.getUserTimeline(s_account,
						channelInfo.getSina_userName(),
						channelInfo.getSina_userName());
				try {
					msgList = SinaJsonParser.parseTimeline(message);
				} catch (JSONException e) {
					e.printStackTrace();
					msgList = new ArrayList<MessageInfo>();
					android.os.Message msg = mHandler.obtainMessage();
					msg.arg1 = msg_error;
					mHandler.sendMessage(msg);
				}
			}
			// 下载图片
			new DownLoadImageThread(msgList).start();
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// This adapter replaces the one from initData and is the first one set on the
			// ListView.
			adapter = new MessageListAdapter(Player.this, msgList);
			list.setAdapter(adapter);

			// Nulling the dialog makes the next onPreExecute build a fresh one.
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		}

	}

	/** 播放、上一首、下一首、返回、收藏、定时的点击处理Listener */
	private class Player_Change implements OnClickListener {
		/**
		 * Action code chosen at construction, from toFront through toSetTime.
		 */
		private int Action = -1;

		public Player_Change(int Action) {
			this.Action = Action;
		}

		/**
		 * Carries out a button action on click, with the same step, play, back, favourite and
		 * timer logic as the ACTION_UP branch of Player_Status_Change. Unlike that branch,
		 * stepping here does not stop the current stream first, and it saves the playing id before
		 * the step, not after.
		 */
		@Override
		public void onClick(View v) {
			switch (Action) {
			case toPlay:// 播放
				player_state.setText("");
				// With the player running it stops the stream and marks the widget stopped.
				// Otherwise it saves this channel as playing, starts it at the seek bar volume
				// (0 when muted), and updates the widget.
				if (playAudio.isPlay() == true) {
					playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,
							player_state, play, textview, play_img, false);
					RadioWidget.setPlayStatus(myContext, RadioWidget.STOP);
				} else {
					Log.v("vv", "6:"
							+ channels.get(position).getChannelID());
					setPlayingChannelId(channels.get(position).getChannelID());
					playAudio.setUrl(channels.get(position).getUrl())
							.onOptionsItemSelected(PlayAudio.MENU_START_ID,
									player_state, play, textview, play_img,
									false);
					playAudio.setStereoVolume(startVolume());
					RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
					RadioWidget.setWidgetChannelParameters(myContext, channels
							.get(position).getChannelID(), channels.get(position)
							.getChannelName(), channels.get(position).getTypeID(),
							channels.get(position).getUrl());
					RadioWidget.updateWidget(myContext);
				}
				break;
			case toFront:// 上一首
				player_state.setText("");
				// If the title no longer matches the name at position, position is first moved
				// back once. The id at that index is saved, and then position moves back once
				// more. For example, at position 3 with the title matching channel 3, id 3 is
				// saved and position becomes 2.
				if (position != 0) {
					if (channels.get(position).getChannelName()
							.equals(textview.getText()) == false) {
						position--;
					}
					Log.v("vv", "5:"
							+ channels.get(position).getChannelID());
					setPlayingChannelId(channels.get(position).getChannelID());
					position--;

					textview.setText(channels.get(position).getChannelName());

					String path = "sdcard/dolphinRadio/logo/";
					String name = channels.get(position).getChannelID();
					// Backward steps pass -1 with angles 0 + 360 = 360 and 180 + 90 = 270. Forward
					// steps pass position with 0 and 90.
					play_img.applyRotation(-1, 0 + 360, 180 + 90, path, name);
					/** 若为第一首歌曲时设置"上一首"图片不可见 */
					if (position == 0) {
						// v is the arrow that was touched, so it hides itself at the first
						// channel.
						v.setVisibility(v.INVISIBLE);
					}
					/** 从最后一首歌曲到倒数第二首时设置"下一首"图片可见 */
					if (position == size - 2) {
						play_next.setVisibility(play_next.VISIBLE);
					}
					playAudio.setUrl(channels.get(position).getUrl())
							.onOptionsItemSelected(PlayAudio.MENU_START_ID,
									player_state, play, textview, play_img,
									false);
					playAudio.setStereoVolume(startVolume());
					RadioWidget.setWidgetChannelParameters(myContext, channels
							.get(position).getChannelID(), channels.get(
							position).getChannelName(), channels
							.get(position).getTypeID(), channels.get(position)
							.getUrl());
					RadioWidget.updateWidget(myContext);
				}
				break;
			case toNext:// 下一首
				player_state.setText("");
				// Stepping forward is allowed only while position is below size - 1. The title
				// check and double increment mirror the backward case: at position 1 with a
				// matching title, id 1 is saved and position becomes 2.
				if (position < (size - 1)) {
					if (channels.get(position).getChannelName()
							.equals(textview.getText()) == false) {
						position++;
					}
					Log.v("vv", "4:"
							+ channels.get(position).getChannelID());
					setPlayingChannelId(channels.get(position).getChannelID());
					position++;
					textview.setText(channels.get(position).getChannelName());

					String path = "sdcard/dolphinRadio/logo/";
					String name = channels.get(position).getChannelID();
					play_img.applyRotation(position, 0, 0 + 90, path, name);

					/** 若为最后一首歌曲时设置"下一首"图片不可见 */
					if (position == size - 1) {
						v.setVisibility(v.INVISIBLE);
					}
					/** 从第一首歌曲到第二首时设置"上一首"图片可见 */
					if (position == 1) {
						play_front.setVisibility(play_front.VISIBLE);
					}
					playAudio.setUrl(channels.get(position).getUrl())
							.onOptionsItemSelected(PlayAudio.MENU_START_ID,
									player_state, play, textview, play_img,
									false);
					playAudio.setStereoVolume(startVolume());
					RadioWidget.setWidgetChannelParameters(myContext, channels
							.get(position).getChannelID(), channels.get(
							position).getChannelName(), channels
							.get(position).getTypeID(), channels.get(position)
							.getUrl());
					RadioWidget.updateWidget(myContext);
				}
				break;
			case toBack:// 返回
				Intent home = new Intent();
				home.setAction("ChangeContent");
				home.putExtra("content", "Back");
				sendBroadcast(home);
				break;
			case toAdd:// 收藏
				// insertMyChannel returns 1 for a new favourite and 0 when the channel is already
				// saved. Any other value is treated as failure. The helper is closed after every
				// insert.
				int x = DbHelper.insertMyChannel(channels.get(position));
				if (x == 1) {
					Toast.makeText(v.getContext(), "收藏成功", Toast.LENGTH_LONG)
							.show();
				} else if (x == 0) {
					Toast.makeText(v.getContext(), "您已收藏此频道",
							Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(v.getContext(), "收藏失败", Toast.LENGTH_LONG)
							.show();
				DbHelper.close();
				break;
			case toSetTime:// 设置定时器
				Intent set = new Intent();
				set.setAction("ChangeContent");
				// Looks up timer rows for this channel. On an empty cursor moveToFirst leaves it
				// after the last row, so the loop is skipped and the plain Channel is sent
				// instead.
				Cursor c = DbHelper.selectTimeChannel(channels.get(position)
						.getChannelID());
				ArrayList<TimeChannel> listTime = new ArrayList<TimeChannel>();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Column 2 comes first and is also appended to the logo base address. Columns
					// 1 and 3 follow, then an empty string, then columns 4 to 6.
					TimeChannel channel = new TimeChannel(c.getString(2), c
							.getString(1), c.getString(3), "",
							"http://203.0.113.10/logo/" + c.getString(2), c
									.getString(4), c.getString(5), c
									.getString(6));
					listTime.add(channel);
					c.moveToNext();
				}
				set.putExtra("content", "addClock");
				set.putExtra("position", position);
				// Only the first timer row is sent, even when several exist.
				set.putExtra("channel", (Serializable) (listTime.size() == 0 ? channels
						.get(position) : listTime.get(0)));
				sendBroadcast(set);
				c.close();
				break;
			}
		}
	}

	private class Player_Attention_Change implements OnTouchListener {
		/**
		 * Either sina_add or tencent_add.
		 */
		private int Action = -1;

		public Player_Attention_Change(int Action) {
			this.Action = Action;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final String customSkinName = UtilTool.getSkinParameter(Player.this);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.v("skin", "action down");
				switch (Action) {
				case sina_add:
					if (!customSkinName.equals("")) {
						if (s_isAttention) {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/s_cancelattention_s.png");
							sina_attention.setBackgroundDrawable(d);
						} else {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/s_addattention_s.png");
							sina_attention.setBackgroundDrawable(d);
						}
					} else {
						if (s_isAttention) {
							sina_attention.setBackgroundResource(R.drawable.s_cancelattention_s);
						} else {
							sina_attention.setBackgroundResource(R.drawable.s_addattention_s);
						}
					}
					break;
				case tencent_add:
					if (!customSkinName.equals("")) {
						if (t_isAttention) {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/t_cancelattention_s.png");
							tencent_attention.setBackgroundDrawable(d);
						} else {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/t_addattention_s.png");
							tencent_attention.setBackgroundDrawable(d);
						}
					} else {
						if (t_isAttention) {
							tencent_attention.setBackgroundResource(R.drawable.t_cancelattention_s);
						} else {
							tencent_attention.setBackgroundResource(R.drawable.t_addattention_s);
						}
					}
					break;

				default:
					break;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (Action) {
				case sina_add:
					// Unfollowing needs ImportantValues.sina_isLogin and a non-empty Sina user
					// name on the channel. On success the image turns to "add", the remote
					// unfollow and DB delete run, and s_isAttention becomes false. Any unmet
					// condition restores the "cancel" image and shows a toast.
					if (s_isAttention) {
						if (ImportantValues.sina_isLogin) {
							if (channelInfo.getSina_userName() != null
									&& !channelInfo.getSina_userName().equals("")) {// 若新浪微博与本频道相关联
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/s_addattention.png");
									sina_attention.setBackgroundDrawable(d);
								} else {
									sina_attention.setBackgroundResource(R.drawable.s_addattention);
								}
								SinaCommHandler.cancelAttention(s_account,
										channelInfo.getSina_userName(),
										channelInfo.getSina_userName());// 取消关注新浪微博
								DbHelper.deleteAttentionChannel(channel,
										s_account.getUserName());
								DbHelper.close();
								s_isAttention = false;
								Toast.makeText(Player.this,
										R.string.cancelAttentionSuc,
										Toast.LENGTH_SHORT).show();
							} else {// 若新浪微博与本频道无关联
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/s_cancelattention.png");
									sina_attention.setBackgroundDrawable(d);
								} else
									sina_attention.setBackgroundResource(R.drawable.s_cancelattention);
								Toast.makeText(Player.this,
										R.string.cancelAttentionErr,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!customSkinName.equals("")) {
								Drawable d = Drawable.createFromPath(SmallTools
										.getFileSavePath(Player.this)
										+ "skin/s_cancelattention.png");
								sina_attention.setBackgroundDrawable(d);
							} else
								sina_attention.setBackgroundResource(R.drawable.s_cancelattention);
							Toast.makeText(Player.this, R.string.login,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Following needs the same two conditions. On success the image turns to
						// "cancel", the remote follow runs, and the channel is stored with
						// attention "1" before s_isAttention is set true.
						if (ImportantValues.sina_isLogin) {
							if (channelInfo.getSina_userName() != null
									&& !channelInfo.getSina_userName().equals("")) {// 若新浪微博可与本频道相关联
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/s_cancelattention.png");
									sina_attention.setBackgroundDrawable(d);
								} else
									sina_attention.setBackgroundResource(R.drawable.s_cancelattention);
								SinaCommHandler.addAttention(s_account,
										channelInfo.getSina_userName(),
										channelInfo.getSina_userName());// 确定关注新浪微博
								// Sina follows are stored with attention "1", while the Tencent
								// branch below stores "0".
								channel.setAttention("1");
								DbHelper.insertAttentionChannel(channel,
										s_account.getUserName());
								DbHelper.close();
								s_isAttention = true;
								Toast.makeText(Player.this,
										R.string.addAttentionSuc,
										Toast.LENGTH_SHORT).show();
							} else {// 若新浪微博无关联的微博帐号
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/s_addattention.png");
									sina_attention.setBackgroundDrawable(d);
								} else
									sina_attention.setBackgroundResource(R.drawable.s_addattention);
								Toast.makeText(Player.this,
										R.string.addAttentionErr,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!customSkinName.equals("")) {
								Drawable d = Drawable.createFromPath(SmallTools
										.getFileSavePath(Player.this)
										+ "skin/s_addattention.png");
								sina_attention.setBackgroundDrawable(d);
							} else
								sina_attention.setBackgroundResource(R.drawable.s_addattention);
							Toast.makeText(Player.this, R.string.login,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case tencent_add:
					if (t_isAttention) {
						// For Tencent the user name only has to be non-null and different from a
						// lone newline, so an empty name still passes. The rest mirrors the Sina
						// unfollow path, using cancelFriends with the token pair.
						if (ImportantValues.tencent_isLogin) {
							if (channelInfo.getTencent_userName() != null
									&& !channelInfo.getTencent_userName()
											.equals("\n")) {// 若腾讯微博可与本频道相关联
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/t_addattention.png");
									tencent_attention
											.setBackgroundDrawable(d);
								} else
									tencent_attention
											.setBackgroundResource(R.drawable.t_addattention);
								TencentCommHandler.cancelFriends(t_account
										.getToken(), t_account
										.getTokenSecret(), channelInfo
										.getTencent_userName());// 取消关注腾讯微博
								DbHelper.deleteAttentionChannel(channel,
										t_account.getUserName());
								DbHelper.close();
								t_isAttention = false;
								Toast.makeText(Player.this,
										R.string.cancelAttentionSuc,
										Toast.LENGTH_SHORT).show();
							} else {// 若腾讯微博不可与本频道相关联
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/t_cancelattention.png");
									tencent_attention
											.setBackgroundDrawable(d);
								} else
									tencent_attention
											.setBackgroundResource(R.drawable.t_cancelattention);
								Toast.makeText(Player.this,
										R.string.cancelAttentionErr,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!customSkinName.equals("")) {
								Drawable d = Drawable.createFromPath(SmallTools
										.getFileSavePath(Player.this)
										+ "skin/t_cancelattention.png");
								tencent_attention.setBackgroundDrawable(d);
							} else
								tencent_attention
										.setBackgroundResource(R.drawable.t_cancelattention);
							Toast.makeText(Player.this, R.string.login,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Follow path for Tencent. It calls addFriends with the token pair, stores
						// the channel with attention "0", and sets t_isAttention true.
						if (ImportantValues.tencent_isLogin) {
							if (channelInfo.getTencent_userName() != null
									&& !channelInfo.getTencent_userName()
											.equals("\n")) {// 若腾讯微博可与本频道相关联
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/t_cancelattention.png");
									tencent_attention
											.setBackgroundDrawable(d);
								} else
									tencent_attention
											.setBackgroundResource(R.drawable.t_cancelattention);
								TencentCommHandler.addFriends(t_account
										.getToken(), t_account
										.getTokenSecret(), channelInfo
										.getTencent_userName());// 关注腾讯微博
								channel.setAttention("0");
								DbHelper.insertAttentionChannel(channel,
										t_account.getUserName());
								DbHelper.close();
								t_isAttention = true;
								Toast.makeText(Player.this,
										R.string.addAttentionSuc,
										Toast.LENGTH_SHORT).show();
							} else {// 若腾讯微博不可与本频道相关联
								if (!customSkinName.equals("")) {
									Drawable d = Drawable.createFromPath(SmallTools
											.getFileSavePath(Player.this)
											+ "skin/t_addattention.png");
									tencent_attention
											.setBackgroundDrawable(d);
								} else
									tencent_attention
											.setBackgroundResource(R.drawable.t_addattention);
								Toast.makeText(Player.this,
										R.string.addAttentionErr,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!customSkinName.equals("")) {
								Drawable d = Drawable.createFromPath(SmallTools
										.getFileSavePath(Player.this)
										+ "skin/t_addattention.png");
								tencent_attention.setBackgroundDrawable(d);
							} else
								tencent_attention
										.setBackgroundResource(R.drawable.t_addattention);
							Toast.makeText(Player.this, R.string.login,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
			return true;
		}
	}

	/** 播放上一首，下一首，返回，播放状态切换，收藏，定时 */
	private class Player_Status_Change implements OnTouchListener {
		/**
		 * Action code chosen at construction, from toFront through toSetTime.
		 */
		private int Action = -1;

		public Player_Status_Change(int Action) {
			this.Action = Action;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final String customSkinName = UtilTool.getSkinParameter(Player.this);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.v("skin", "action down");
				switch (Action) {
				case toPlay:// 播放
					// The pressed look depends on the state: pause_s while playing, play_button_s
					// while stopped.
					if (playAudio.isPlay() == true) {
						if (!customSkinName.equals("")) {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/pause_s.png");
							play.setBackgroundDrawable(d);
							Log.v("skin", " is playing play_button_s");
						} else {
							play.setBackgroundResource(R.drawable.pause_s);
							Log.v("skin", " is playing play_button_s");
						}						
					} else {
						if (!customSkinName.equals("")) {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/play_button_s.png");
							play.setBackgroundDrawable(d);
							Log.v("skin", " is pause pause_s");
						} else {
							play.setBackgroundResource(R.drawable.play_button_s);
							Log.v("skin", " is pause pause_s");
						}
						
					}
					break;
				case toFront:// 上一首
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/player_front01_select.png");
						play_front.setBackgroundDrawable(d);
					} else {
						play_front.setBackgroundResource(R.drawable.player_front01_select);
						
					}					
					break;
				case toNext:// 下一首
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/player_next01_select.png");
						play_next.setBackgroundDrawable(d);
					} else {
						play_next.setBackgroundResource(R.drawable.player_next01_select);
						
					}
					
					break;
				case toBack:// 返回
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/back_s.png");
						back.setBackgroundDrawable(d);
					} else {
						back.setBackgroundResource(R.drawable.back_s);
						
					}
					
					break;
				case toAdd:// 收藏
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/add_f_s.png");
						addF.setBackgroundDrawable(d);
					} else {
						addF.setBackgroundResource(R.drawable.add_f_s);
						
					}					
					break;
				case toSetTime:// 设置定时器
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/timer_s.png");
						setTime.setBackgroundDrawable(d);
					} else {
						setTime.setBackgroundResource(R.drawable.timer_s);
						
					}
					
					break;
				default:
					break;
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.v("skin", "action up");
				switch (Action) {
				case toPlay:// 播放
					// Both branches set the play_button image before the toggle. The following
					// call receives the play view as well, so the final look can change there.
					if (playAudio.isPlay() == true) {
						if (!customSkinName.equals("")) {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/play_button.png");
							play.setBackgroundDrawable(d);
						} else
							play.setBackgroundResource(R.drawable.play_button);
						
					} else {
						if (!customSkinName.equals("")) {
							Drawable d = Drawable.createFromPath(SmallTools
									.getFileSavePath(Player.this)
									+ "skin/play_button.png");
							play.setBackgroundDrawable(d);
						} else
							play.setBackgroundResource(R.drawable.play_button);
						
					}
					player_state.setText("");
					// Stops when playing, otherwise saves this channel as playing and starts it at
					// the seek bar volume (0 when muted). In either case the widget is re-pointed
					// at the current channel.
					if (playAudio.isPlay() == true) {
						playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,
								player_state, play, textview, play_img, false);
						RadioWidget.setPlayStatus(myContext, RadioWidget.STOP);
					} else {
						Log.v("vv", "6:"
								+ channels.get(position).getChannelID());
						setPlayingChannelId(channels.get(position).getChannelID());
						playAudio.setUrl(channels.get(position).getUrl())
								.onOptionsItemSelected(PlayAudio.MENU_START_ID,
										player_state, play, textview, play_img,
										false);
						playAudio.setStereoVolume(startVolume());
						RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
					}
					RadioWidget.setWidgetChannelParameters(myContext, channels
							.get(position).getChannelID(), channels.get(
							position).getChannelName(), channels
							.get(position).getTypeID(), channels.get(position)
							.getUrl());
					RadioWidget.updateWidget(myContext);
					break;
				case toFront:// 上一首
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/player_front01.png");
						play_front.setBackgroundDrawable(d);
					} else
						play_front
								.setBackgroundResource(R.drawable.player_front01);
					player_state.setText("");
					// Same index logic as Player_Change, worked through there. Here any running
					// stream is stopped before the new one starts. The id is saved again after
					// starting, so the stored playing id ends as the new channel.
					if (position != 0) {
						if (channels.get(position).getChannelName()
								.equals(textview.getText()) == false) {
							position--;
						}
						Log.v("vv", "5:"
								+ channels.get(position).getChannelID());
						setPlayingChannelId(channels.get(position).getChannelID());
						position--;

						textview.setText(channels.get(position)
								.getChannelName());

						String path = "sdcard/dolphinRadio/logo/";
						String name = channels.get(position).getChannelID();
						play_img.applyRotation(-1, 0 + 360, 180 + 90, path,
								name);
						/** 若为第一首歌曲时设置"上一首"图片不可见 */
						if (position == 0) {
							v.setVisibility(v.INVISIBLE);
						}
						/** 从最后一首歌曲到倒数第二首时设置"下一首"图片可见 */
						if (position == size - 2) {
							play_next.setVisibility(play_next.VISIBLE);
						}
						// 设置音乐播放
						if (playAudio.isPlay()) {
							playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,
									player_state, play, textview, play_img,
									false);
						}
						playAudio.setUrl(channels.get(position).getUrl())
								.onOptionsItemSelected(PlayAudio.MENU_START_ID,
										player_state, play, textview, play_img,
										false);
						playAudio.setStereoVolume(startVolume());
						setPlayingChannelId(channels.get(position).getChannelID());
						RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
						RadioWidget.setWidgetChannelParameters(myContext,
								channels.get(position).getChannelID(),
								channels.get(position).getChannelName(),
								channels.get(position).getTypeID(), channels
										.get(position).getUrl());
						RadioWidget.updateWidget(myContext);
					}
					break;
				case toNext:// 下一首
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/player_next01.png");
						play_next.setBackgroundDrawable(d);
					} else
						play_next
								.setBackgroundResource(R.drawable.player_next01);
					player_state.setText("");
					// Forward version of the step above, with the same bounds: the next arrow
					// hides at size - 1 and the previous arrow reappears at index 1.
					if (position < (size - 1)) {
						if (channels.get(position).getChannelName()
								.equals(textview.getText()) == false) {
							position++;
						}
						Log.v("vv", "4:"
								+ channels.get(position).getChannelID());
						setPlayingChannelId(channels.get(position).getChannelID());
						position++;
						textview.setText(channels.get(position)
								.getChannelName());

						String path = "sdcard/dolphinRadio/logo/";
						String name = channels.get(position).getChannelID();
						play_img.applyRotation(position, 0, 0 + 90, path, name);

						/** 若为最后一首歌曲时设置"下一首"图片不可见 */
						if (position == size - 1) {
							v.setVisibility(v.INVISIBLE);
						}
						/** 从第一首歌曲到第二首时设置"上一首"图片可见 */
						if (position == 1) {
							play_front.setVisibility(play_front.VISIBLE);
						}
						// 设置音乐播放
						if (playAudio.isPlay()) {
							playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,
									player_state, play, textview, play_img,
									true);
						}
						playAudio.setUrl(channels.get(position).getUrl())
								.onOptionsItemSelected(PlayAudio.MENU_START_ID,
										player_state, play, textview, play_img,
										false);
						playAudio.setStereoVolume(startVolume());
						setPlayingChannelId(channels.get(position).getChannelID());
						RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
						RadioWidget.setWidgetChannelParameters(myContext,
								channels.get(position).getChannelID(),
								channels.get(position).getChannelName(),
								channels.get(position).getTypeID(), channels
										.get(position).getUrl());
						RadioWidget.updateWidget(myContext);
					}
					break;
				case toBack:// 返回
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/back.png");
						back.setBackgroundDrawable(d);
					} else
						back.setBackgroundResource(R.drawable.back);
					// Restores the back image, then hands navigation to whichever receiver handles
					// "ChangeContent".
					Intent home = new Intent();
					home.setAction("ChangeContent");
					home.putExtra("content", "Back");
					sendBroadcast(home);
					break;
				case toAdd:// 收藏
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/add_f.png");
						addF.setBackgroundDrawable(d);
					} else
						addF.setBackgroundResource(R.drawable.add_f);
					// Same favourite outcome codes as in Player_Change: 1 means added, 0 means
					// already present, anything else means failure.
					int x = DbHelper.insertMyChannel(channels.get(position));
					if (x == 1) {
						Toast.makeText(v.getContext(), "收藏成功",
								Toast.LENGTH_LONG).show();
					} else if (x == 0) {
						Toast.makeText(v.getContext(), "您已收藏此频道",
								Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(v.getContext(), "收藏失败",
								Toast.LENGTH_LONG).show();
					DbHelper.close();
					break;
				case toSetTime:// 设置定时器
					if (!customSkinName.equals("")) {
						Drawable d = Drawable.createFromPath(SmallTools
								.getFileSavePath(Player.this)
								+ "skin/timer.png");
						setTime.setBackgroundDrawable(d);
					} else
						setTime.setBackgroundResource(R.drawable.timer);
					Intent set = new Intent();
					set.setAction("ChangeContent");
					// Same timer lookup as Player_Change. The first timer row is sent if one
					// exists, and the plain Channel otherwise.
					Cursor c = DbHelper.selectTimeChannel(channels.get(
							position).getChannelID());
					ArrayList<TimeChannel> listTime = new ArrayList<TimeChannel>();
					c.moveToFirst();
					while (!c.isAfterLast()) {
						TimeChannel channel = new TimeChannel(c.getString(2),
								c.getString(1), c.getString(3), "",
								"http://203.0.113.10/logo/" + c.getString(2),
								c.getString(4), c.getString(5), c.getString(6));
						listTime.add(channel);
						c.moveToNext();
					}
					set.putExtra("content", "addClock");
					set.putExtra("position", position);
					set.putExtra("channel", (Serializable) (listTime.size() == 0 ? channels
							.get(position) : listTime.get(0)));
					sendBroadcast(set);
					c.close();
					break;

				default:
					break;
				}
			}
			return true;
		}
	}

	/**
	 * 4 * 1024 = 4096.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/** 播放定时结束的广播接收器 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(
							"com.android.alarmclock.ALARM_ALERT_STOP_MUSIC")) {
				String channelId = intent.getExtras().getString("channelID");
				Log.v("vv",
						"receive com.android.alarmclock.ALARM_ALERT_STOP_MUSIC channelID = "
								+ channelId);
				// Ids of channels other than the saved playing one are ignored, so an alarm for a
				// channel no longer playing does not stop the current stream.
				if (channelId.equals(getPlayingChannelId())) {
					Log.v("vv", "channelId.equals(getPlayingChannelId())");
					if (playAudio.isPlay()) {
						Log.v("vv", "isPlay");
						playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,
								player_state, play, textview, play_img, false);
					}

					// 将定时表中该频道的停止状态重置为"0"
					Cursor c = DbHelper.selectTimeChannel(channelId);
					TimeChannel myChannel = null;
					// Columns 1 to 8 are read here, one more than the timer lookups above use.
					// They are passed in the same order as those lookups (id first, then name and
					// URL), with two empty strings before state.
					if (c.getCount() > 0) {
						c.moveToFirst();
						String channelName = c.getString(1);
						String channelID = c.getString(2);
						String url = c.getString(3);
						String state = c.getString(4);
						String time = c.getString(5);
						String mathod = c.getString(6);
						String stopTime = c.getString(7);
						String stopStatus = c.getString(8);
						myChannel = new TimeChannel(channelID, channelName,
								url, "", "", state, time, mathod, stopTime,
								stopStatus);
						// This is the only field changed before the row is written back.
						myChannel.setStopStatus("0");
					}
					c.close();
					if (myChannel != null)
						DbHelper.insertTimeChannel(myChannel);
					DbHelper.close();
				}
			}
		}
	}
}
