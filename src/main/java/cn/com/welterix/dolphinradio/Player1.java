/*
 * Shows the player screen for one radio channel. It reads the channel list, the index and the
 * follow flags from the launching intent, starts or keeps playback through the shared PlayAudio
 * instance, and mirrors that state onto the home-screen RadioWidget. Each image comes either from
 * a file under the skin folder, when a custom skin name is saved, or from a bundled drawable
 * otherwise; touch listeners show a pressed image on down and act on up. Opening the sliding
 * drawer loads the channel's microblog timeline on a background task, after which a thread fetches
 * avatars one at a time and posts refresh messages through mHandler. Navigation is never done
 * here; it is requested by broadcasting "ChangeContent" intents whose "content" extra names the
 * target.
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
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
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
import cn.com.welterix.dolphinradio.util.ChannelBillAdapter;
import cn.com.welterix.dolphinradio.util.ImportantValues;
import cn.com.welterix.dolphinradio.util.MessageListAdapter;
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

public class Player1 extends Activity {
	/**
	 * Index into channels of the channel this screen shows, taken from the "channel" extra; every
	 * lookup below uses channels.get(position), so it must be within the list passed in the same
	 * intent.
	 */
	private int position=0;
	private MessageListAdapter adapter;
	/**
	 * A new task is created on every getData call, because an AsyncTask instance can be executed
	 * only once.
	 */
	private UpdateDataTask task;
	/**
	 * Created lazily in onPreExecute and set back to null in onPostExecute, so each timeline load
	 * shows a fresh dialog.
	 */
	private ProgressDialog mProgressDlg;
	/**
	 * Static, so it is shared by every instance of this activity; it is overwritten with
	 * channels.size() in each onCreate.
	 */
	private static int size=0;
	private ArrayList<Channel> channels = new ArrayList<Channel>();
	/**
	 * Supplies the current user in onCreate and, in the weibo menu, the channel info looked up by
	 * channel id.
	 */
	private DataTransmitor dataTransmitor=new DataTransmitor();
	private ChannelBillAdapter billAdapter;
	/**
	 * Replaced wholesale by UpdateDataTask with the parsed timeline; the download thread started
	 * with it stores avatar bitmaps into its entries through loadImage.
	 */
	private ArrayList<MessageInfo> msgList;
	
	private TextView sina_attention=null;
	private TextView tencent_attention=null;
	
	private TextView textview=null;
	private ListView list=null;
	private ImageView line=null;
	private TextView player_state=null;
	private TextView back = null;
	private TextView play = null;
	private TextView addF = null;
	private TextView setTime = null;
	
	/**
	 * Drawer widgets for the timeline panel; list1 and rg_weibo1 are looked up in initData, the
	 * rest in onCreate.
	 */
	private SlidingDrawer slidingDrawer1=null;
	private ListView list1=null;
	private RadioGroup rg_weibo1=null;
	private RadioButton rb_sina1=null;
	private RadioButton rb_tencent1=null;
	private ImageView handle1=null;
	private LinearLayout content1=null;
	
	/**
	 * Current user from DataTransmitor; it is passed back to DataTransmitor when the weibo menu
	 * fetches channel info.
	 */
	private User user=null;
	private DBHelper DbHelper=null;
	/**
	 * Shared player from PlayAudio.getInstent; its play state and URL outlive this activity, which
	 * is how onCreate tells whether this channel is already playing.
	 */
	private PlayAudio playAudio=null;
	
	/**
	 * Mute toggle icon; its image follows the "no_voice" flag kept in the "Volume" preferences.
	 */
	private ImageView player_voice_icon = null;
	private SeekBar player_voice = null;

	
	/**
	 * Bottom control bar that holds the back, play, favourite and timer buttons; it receives its
	 * own skin background.
	 */
	LinearLayout controlor = null;
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	private LinearLayout linearLayout=null;
	
	/**
	 * Created in initData on the UI thread, so messages posted from DownLoadImageThread run their
	 * toasts and adapter refreshes on the UI thread; it is null until the drawer has been opened
	 * once.
	 */
	private Handler mHandler;
	/** Registered at the end of onCreate and unregistered in onDestroy. */
	private MyReceiver mReceiver;
	
	/**
	 * Follow flags seeded from the "tencent_attention" and "sina_attention" extras;
	 * Player_Attention_Change flips them after a follow or unfollow and uses them to pick between
	 * the add and cancel images.
	 */
	private boolean t_isAttention=false;
	private boolean s_isAttention=false;
	
	/**
	 * Action codes that tell a Player_Attention_Change instance which service's button it serves.
	 */
	private static final int sina_add=0;
	private static final int tencent_add = 1;
	
	/**
	 * Action codes for the control buttons.
	 */
	private final static int toBack=2;
	private final static int toPlay=3;
	private final static int toAdd=4;
	private static final int toSetTime=5;
	
	/**
	 * Channel details from the "channelInfo" extra: the play bill for the list, and the
	 * per-service user names the timeline and follow actions need.
	 */
	private ChannelInfo channelInfo;
	/**
	 * Both accounts are copied from ImportantValues once in onCreate; null means no account for
	 * that service, which blocks timeline loading and fixes the button image to the add state.
	 */
	private AccountInfo s_account=null;
	private AccountInfo t_account=null;
	/**
	 * Same object as channels.get(position); the follow handlers set its attention marker before
	 * storing it.
	 */
	private Channel channel;
	
	/**
	 * This activity, kept for the static RadioWidget calls made from inner classes.
	 */
	Context myContext;
	
	/**
	 * Values placed in Message.arg1 for mHandler: refresh the list, show the play error, show the
	 * picture error.
	 */
	private int msg_toloadImage=1;
	private	int msg_error=2;
	private int msg_error_image=3;
	
	/**
	 * Builds the screen in a fixed order: load preferences and the player, look up the views,
	 * apply the skin, attach listeners, then choose a playback case from the player's current
	 * state and register the alarm-stop receiver. The views must be assigned before the playback
	 * step, because PlayAudio receives player_state, play and textview to update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		myContext = this;
		Log.v("skin", "oncreate()");
		super.onCreate(savedInstanceState);
		// An empty name means the default skin. Every branch below tests this value to choose
		// between a file under SmallTools.getFileSavePath()+"skin/" and a bundled resource. It is
		// final so the anonymous listeners can capture it.
		final String customSkinName  = UtilTool.getSkinParameter(this);	//得到保存的皮肤名
		
		DbHelper=new DBHelper(this);
		user = dataTransmitor.getUser(this);
		playAudio = PlayAudio.getInstent(this);
		
		this.setContentView(R.layout.player1);
		// getExtras must be non-null. The "channels" and "channelInfo" entries must be present, or
		// size() and getPlayBill() below throw; missing booleans default to false.
		Bundle bundle=getIntent().getExtras();
		position=bundle.getInt("channel");
		s_isAttention=bundle.getBoolean("sina_attention");
		t_isAttention=bundle.getBoolean("tencent_attention");
		// Unchecked cast of the serialized list; the same list is what channels.get(position)
		// indexes throughout the class.
		channels=(ArrayList<Channel>)bundle.get("channels");
		channelInfo=(ChannelInfo) bundle.get("channelInfo");

		size=channels.size();
		t_account=ImportantValues.tencent_account;
		s_account=ImportantValues.sina_account;
		
		sina_attention=(TextView) this.findViewById(R.id.player1_sina_attention);
		tencent_attention=(TextView) this.findViewById(R.id.player1_tencent_attention);
		
		linearLayout=(LinearLayout) findViewById(R.id.player_change_bill);
		
		textview = (TextView) this.findViewById(R.id.player_title);
		
		slidingDrawer1=(SlidingDrawer) this.findViewById(R.id.slidingDrawer1);
		handle1=(ImageView) this.findViewById(R.id.handle1);
		content1=(LinearLayout) this.findViewById(R.id.content1); 
		rb_sina1=(RadioButton) this.findViewById(R.id.rb_sina1);
		rb_tencent1=(RadioButton) this.findViewById(R.id.rb_tencent1);
		
		list = (ListView)this.findViewById(R.id.player_channel_bill_list);
		
		player_state = (TextView)this.findViewById(R.id.player1_state);
		UtilTool.setlayout(this, player_state, false);					//调整layout的长宽
		
		back = (TextView)this.findViewById(R.id.player1_back);
		UtilTool.setlayout(this, back, true);

		play = (TextView)this.findViewById(R.id.player1_play);
		UtilTool.setlayout(this, play, true);
		
		addF = (TextView)this.findViewById(R.id.player1_add_fa);
		UtilTool.setlayout(this, addF, true);
		
		setTime = (TextView)this.findViewById(R.id.player1_save);
		UtilTool.setlayout(this, setTime, true);
		
		player_voice = (SeekBar)this.findViewById(R.id.player1_voice);
		
		Drawable d;
		Drawable d1;
		
		if(!customSkinName.equals("")){								
			d = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/bar.png" );
			player_voice.setThumb(d);			
		}else{		
			d1 = Drawable.createFromStream(getResources().openRawResource(R.drawable.bar), "bar.png");
			player_voice.setThumb(d1);
		}
		final SharedPreferences sp;
		// The "Volume" preferences hold the slider "progress" and the "no_voice" mute flag, shared
		// across launches. A stored -1 or a missing key means nothing was saved, and the slider
		// falls back to 50.
		sp = getSharedPreferences("Volume", MODE_PRIVATE);
		int progress = sp.getInt("progress", -1);
		if(progress!=-1){
			player_voice.setProgress(progress);
		}
		else {
			player_voice.setProgress(50);
			sp.edit().putInt("progress", 50).commit();
		}		
		UtilTool.setlayout(this, player_voice, false);					//调整layout的长宽
		
		// Volume is applied only when a drag starts and when it ends; onProgressChanged is empty.
		// For a drag from 50 to 80, the start applies 50, the end applies 80 and stores 80. Either
		// event also clears mute and restores the sound icon.
		player_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				playAudio.setStereoVolume(seekBar.getProgress());	
				
				if(!customSkinName.equals("")){							
					Drawable d = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/player_hasvoice.png" );
					// player_voice_icon is assigned further down in onCreate and is read here only
					// at touch time, after onCreate has finished.
					player_voice_icon.setBackgroundDrawable(d);
				}
				else{
					player_voice_icon.setBackgroundResource(R.drawable.player_hasvoice);
				}
				sp.edit().putBoolean("no_voice", false).commit();	
				sp.edit().putInt("progress", seekBar.getProgress()).commit();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {					
				playAudio.setStereoVolume(seekBar.getProgress());
				
				if(!customSkinName.equals("")){							
					Drawable d = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/player_hasvoice.png" );
					player_voice_icon.setBackgroundDrawable(d);
				}
				else{
					player_voice_icon.setBackgroundResource(R.drawable.player_hasvoice);
				}
				sp.edit().putBoolean("no_voice", false).commit();	
				sp.edit().putInt("progress", seekBar.getProgress()).commit();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		
		player_voice_icon = (ImageView)this.findViewById(R.id.player1_voice_icon);
		UtilTool.setlayout(this, player_voice_icon, false);				//调整layout的长宽

		// Restores the icon to match the saved mute flag; the volume itself is applied later, when
		// playback starts.
		boolean no_voice = sp.getBoolean("no_voice", false);
		if(no_voice){
			if(!customSkinName.equals("")){								//如果不是默认皮肤
				d = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/player_has_novoice.png" );
				player_voice_icon.setBackgroundDrawable(d);
			}else{										
				player_voice_icon.setBackgroundResource(R.drawable.player_has_novoice);
			}
		}else{
			if(!customSkinName.equals("")){								//如果不是默认皮肤
				d1 = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/player_hasvoice.png" );
				player_voice_icon.setBackgroundDrawable(d1);
			}
			else{
				player_voice_icon.setBackgroundResource(R.drawable.player_hasvoice);
			}
		}

		// Toggles mute without moving the slider. Muting sets the volume to 0, and unmuting
		// re-applies the slider's progress, so the previous level returns. For example, slider at
		// 70: mute gives 0, unmute gives 70.
		player_voice_icon.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				boolean no_voice = sp.getBoolean("no_voice", false);
				if(no_voice){
					playAudio.setStereoVolume(player_voice.getProgress());
					if(!customSkinName.equals("")){								
						Drawable d = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/player_hasvoice.png" );
						player_voice_icon.setBackgroundDrawable(d);
					}				
					else{												
						player_voice_icon.setBackgroundResource(R.drawable.player_hasvoice);
					}
					sp.edit().putBoolean("no_voice", false).commit();
				}
				else{
					playAudio.setStereoVolume(0);					
					if(!customSkinName.equals("")){							
						Drawable d = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/player_has_novoice.png" );
						player_voice_icon.setBackgroundDrawable(d);
					}else{									
						player_voice_icon.setBackgroundResource(R.drawable.player_has_novoice);	
					}
					sp.edit().putBoolean("no_voice", true).commit();	
				}
			}
		});
		
		// Cached for the follow handlers, which store it in the database.
		channel=channels.get(position);
		
		// The Tencent button shows the cancel image only when an account exists and the follow
		// flag is set; every other combination shows the add image.
		if(t_account!=null){
			if(t_isAttention){
				if(!customSkinName.equals("")){										//如果不是默认皮肤
					tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
							SmallTools.getFileSavePath(this)+"skin/t_cancelattention.png" ));
				}
				else
				{
					tencent_attention.setBackgroundResource(R.drawable.t_cancelattention);
				}
			}
			else{
				if(!customSkinName.equals("")){										//如果不是默认皮肤
					tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
							SmallTools.getFileSavePath(this)+"skin/t_addattention.png" ));
				}
				else
				{
					tencent_attention.setBackgroundResource(R.drawable.t_addattention);
				}
			}
		}
		else{
			if(!customSkinName.equals("")){											//如果不是默认皮肤
				tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
						SmallTools.getFileSavePath(this)+"skin/t_addattention.png" ));
			}
			else
			{
				tencent_attention.setBackgroundResource(R.drawable.t_addattention);
			}
		}
		
		// The same three-way choice for the Sina button, driven by s_account and s_isAttention.
		if(s_account!=null){
			if(s_isAttention){
				if(!customSkinName.equals("")){									//如果不是默认皮肤
					sina_attention.setBackgroundDrawable(Drawable.createFromPath(
							SmallTools.getFileSavePath(this)+"skin/s_cancelattention.png" ));
				}
				else
				{
					sina_attention.setBackgroundResource(R.drawable.s_cancelattention);
				}
			}
			else{
				if(!customSkinName.equals("")){									//如果不是默认皮肤
					sina_attention.setBackgroundDrawable(Drawable.createFromPath(
							SmallTools.getFileSavePath(this)+"skin/s_addattention.png" ));
				}
				else
				{
					sina_attention.setBackgroundResource(R.drawable.s_addattention);
				}
			}
		}
		else{
			if(!customSkinName.equals("")){										//如果不是默认皮肤
				sina_attention.setBackgroundDrawable(Drawable.createFromPath(
						SmallTools.getFileSavePath(this)+"skin/s_addattention.png" ));
			}
			else
			{
				sina_attention.setBackgroundResource(R.drawable.s_addattention);
			}
		}
		
		// The schedule list shows channelInfo's play bill; the title shows the name from the
		// channel list, not from channelInfo.
		billAdapter = new ChannelBillAdapter(this, channelInfo.getPlayBill());
		textview.setText(channels.get(position).getChannelName());
		
		list.setDivider(null);
		list.setAdapter(billAdapter);
		
		controlor=(LinearLayout) findViewById(R.id.contral);
		// With a custom skin every control gets an image from the skin folder. The default branch
		// sets only two backgrounds, and the other views keep the ones from the layout.
		if(!customSkinName.equals("")){										//如果不是默认皮肤
			Drawable d_channel_name = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/cahnnel_name.png" );
			textview.setBackgroundDrawable(d_channel_name);
			
			Drawable d_list_bg = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/bill_bg.png" );
			linearLayout.setBackgroundDrawable(d_list_bg);
			
			Drawable d_player_state = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/player_state.png" );
			player_state.setBackgroundDrawable(d_player_state);
			
			Drawable d_controlor = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/contral_bak.png" );
			controlor.setBackgroundDrawable(d_controlor);
			
			Drawable d_back = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/back.png" );
			back.setBackgroundDrawable(d_back);
			
			Drawable d_play = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/play_button.png" );
			play.setBackgroundDrawable(d_play);
			
			Drawable d_addF = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/add_f.png" );
			addF.setBackgroundDrawable(d_addF);
			
			Drawable d_setTime = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/timer.png" );
			setTime.setBackgroundDrawable(d_setTime);
			
			Drawable d_handler = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/slidingdrawer_open.png" );
			handle1.setImageDrawable(d_handler);
			
			Drawable d_rbSina1 = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/rb_sina_pressed.png" );
			rb_sina1.setBackgroundDrawable(d_rbSina1);
			
			Drawable d_rbTencent1 = Drawable.createFromPath(
					SmallTools.getFileSavePath(this)+"skin/rb_tencent_default.png" );
			rb_tencent1.setBackgroundDrawable(d_rbTencent1);
		}
		else
		{
			player_state.setBackgroundResource(R.drawable.player_state);
			controlor.setBackgroundResource(R.drawable.contral_bak);
		}
		
		UtilTool.setlayout(this, controlor, false);					//调整layout的长宽
		 
		
		// All buttons use touch listeners, which return true and so consume each event; the action
		// runs on ACTION_UP after the pressed image shown on ACTION_DOWN is reverted.
		tencent_attention.setOnTouchListener(new Player_Attention_Change(tencent_add));
		sina_attention.setOnTouchListener(new Player_Attention_Change(sina_add));
		back.setOnTouchListener(new Player_Status_Change(toBack));
		play.setOnTouchListener(new Player_Status_Change(toPlay));
		addF.setOnTouchListener(new Player_Status_Change(toAdd));
		setTime.setOnTouchListener(new Player_Status_Change(toSetTime));
		// Each time the drawer opens, the handle and panel images are swapped and initData runs
		// again, which rebuilds the adapter and the handler and reloads the timeline.
		this.slidingDrawer1.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() { 
				if(!customSkinName.equals("")){										//如果不是默认皮肤
					Drawable d_handler = Drawable.createFromPath(
							SmallTools.getFileSavePath(Player1.this)+"skin/slidingdrawer_close.png" );
					handle1.setImageDrawable(d_handler);
				
					Drawable d = Drawable.createFromPath(SmallTools.getFileSavePath(Player1.this)+"skin/background.png" );
					content1.setBackgroundDrawable(d);
				}
				else
				{
					handle1.setImageResource(R.drawable.slidingdrawer_close);
					content1.setBackgroundResource(R.drawable.playback);
				}
				initData();
			}
		}); 

		this.slidingDrawer1.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				if(!customSkinName.equals("")){										//如果不是默认皮肤
					Drawable d_handler = Drawable.createFromPath(
							SmallTools.getFileSavePath(Player1.this)+"skin/slidingdrawer_open.png" );
					handle1.setImageDrawable(d_handler);
				}
				else
				{
					handle1.setImageResource(R.drawable.slidingdrawer_open);
					
				}
			}
		});
		
		
		// Compares the player's current URL with this channel's URL to see whether the running
		// stream is this channel.
		boolean playThis=channels.get(position).getUrl().equals(playAudio.getUrl());
		// Three cases. This channel is already playing: show the pause image and status text and
		// keep playing. Another channel is playing: stop it with MENU_STOP_ID, retarget the widget
		// to this channel, then start this one. Nothing is playing: start this one.
		if(playAudio.isPlay()&&playThis){   
			if(!customSkinName.equals("")){										//如果不是默认皮肤
				play.setBackgroundDrawable(Drawable.createFromPath(
						SmallTools.getFileSavePath(this)+"skin/pause.png" ));
			}
			else
			{
				play.setBackgroundResource(R.drawable.pause_button);
			}
			player_state.setText("正在播放...");
			RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);   
			Log.v("vv", "1:"+channels.get(position).getChannelID());
			this.setPlayingChannelId(channels.get(position).getChannelID());
		}else {  //不是正在播放这个频道
			// Stopping first, then falling into the start branch below, means at most one stream
			// is started by this screen.
			if(playAudio.isPlay()){   //其他频道正在播放
				playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,player_state, play,textview,null,false);
				RadioWidget.setWidgetChannelParameters(myContext, channels.get(position).getChannelID(), 
						channels.get(position).getChannelName(), channels.get(position).getTypeID(), channels.get(position).getUrl()); 
				RadioWidget.updateWidget(myContext);
				RadioWidget.setPlayStatus(myContext, RadioWidget.STOP);
			}
			// A non-null "clockPlay" extra marks a launch by an alarm; the start then passes
			// MENU_CLOCK_START_ID instead of the usual MENU_START_ID.
			String alarmstr=this.getIntent().getExtras().getString("clockPlay");
			if(alarmstr!=null){
				playAudio.setUrl(channels.get(position).getUrl()).onOptionsItemSelected(PlayAudio.MENU_CLOCK_START_ID,player_state, play,textview,null,false);
				playAudio.setStereoVolume(startVolume());
				Log.v("vv", "2:"+channels.get(position).getChannelID()); 
				this.setPlayingChannelId(channels.get(position).getChannelID());
				RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);				
				RadioWidget.setWidgetChannelParameters(myContext, channels.get(position).getChannelID(), 
						channels.get(position).getChannelName(), channels.get(position).getTypeID(), channels.get(position).getUrl());
				RadioWidget.updateWidget(myContext);
			}
			else{
				// Normal start: set this channel's URL, apply the slider volume (0 when muted),
				// record the playing id for MyReceiver, and mark the widget playing with this
				// channel.
				playAudio.setUrl(channels.get(position).getUrl()).onOptionsItemSelected(PlayAudio.MENU_START_ID,player_state, play,textview,null,false);
				playAudio.setStereoVolume(startVolume());
				Log.v("vv", "3:"+channels.get(position).getChannelID());
				this.setPlayingChannelId(channels.get(position).getChannelID());
				RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
				RadioWidget.setWidgetChannelParameters(myContext, channels.get(position).getChannelID(), 
						channels.get(position).getChannelName(), channels.get(position).getTypeID(), channels.get(position).getUrl());
				RadioWidget.updateWidget(myContext);
			}
		}

		// Listens for the alarm stop action; MyReceiver stops playback only when the stopped alarm
		// belongs to the channel recorded by setPlayingChannelId.
		mReceiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.android.alarmclock.ALARM_ALERT_STOP_MUSIC");
		this.registerReceiver(mReceiver,mFilter );
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Sets up the drawer's timeline panel and starts a load for the source currently chosen by
	 * tencentSelected. The radio group listener switches tencentSelected and reloads. The empty
	 * adapter made here is replaced in onPostExecute once data arrives.
	 */
	private void initData(){
		final String customSkinName  = UtilTool.getSkinParameter(this);	//得到保存的皮肤名
		list1=(ListView) this.findViewById(R.id.list1);
		rg_weibo1=(RadioGroup) this.findViewById(R.id.radioGroup1);
		
		msgList = new ArrayList<MessageInfo>();
		adapter = new MessageListAdapter(this, msgList);

		rg_weibo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id from the group instead of using checkedId; the Sina button
				// sets tencentSelected to false, any other button sets it to true.
				if(Player1.this.rg_weibo1.getCheckedRadioButtonId()==R.id.rb_sina1){
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Drawable sina_d = Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/rb_sina_pressed.png" );
						rb_sina1.setBackgroundDrawable(sina_d);
						Drawable tencent_d = Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/rb_tencent_default.png" );
						rb_tencent1.setBackgroundDrawable(tencent_d);
					}
					else{
						rb_sina1.setBackgroundResource(R.drawable.rb_sina_pressed);
						rb_tencent1.setBackgroundResource(R.drawable.rb_tencent_default);
					}
					tencentSelected =false;
				}else{
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Drawable sina_d = Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/rb_sina_default.png" );
						rb_sina1.setBackgroundDrawable(sina_d);
						Drawable tencent_d = Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/rb_tencent_pressed.png" );
						rb_tencent1.setBackgroundDrawable(tencent_d);
					}
					else{
						rb_sina1.setBackgroundResource(R.drawable.rb_sina_default);
						rb_tencent1.setBackgroundResource(R.drawable.rb_tencent_pressed);
					}
					
					tencentSelected= true;
				}
				getData();
			}
		});
		
		// tencentSelected survives between drawer openings, so reopening reloads whichever source
		// was chosen last.
		getData();
		mHandler=new Handler(){
			@Override
		       public void handleMessage(Message msg) {
				if(msg.arg1 == msg_toloadImage){
					adapter.notifyDataSetChanged();
				}
				if(msg.arg1 == msg_error){
					Toast.makeText(Player1.this, R.string.playError, Toast.LENGTH_SHORT).show();
				}
				if(msg.arg1 == msg_error_image){
					Toast.makeText(Player1.this, R.string.picError, Toast.LENGTH_SHORT).show();
				}
		       	
			}
		};
		
	}
	/**
	 * Chooses the timeline source: false for Sina, true for Tencent. getData and
	 * UpdateDataTask.doInBackground both read it.
	 */
	private boolean tencentSelected=false;
	
	/**
	 * Stores the id of the channel last started from this screen in the "PalyingChannelId"
	 * preferences under "channelID", committed at once so MyReceiver can read it later.
	 */
	void setPlayingChannelId(String channelId){
		SharedPreferences sp=this.getSharedPreferences("PalyingChannelId",MODE_PRIVATE);
		sp.edit().putString("channelID", channelId).commit();
	}
	/**
	 * The volume a stream starts at: the slider's, or 0 when mute is saved.
	 */
	private int startVolume(){
		return getSharedPreferences("Volume", MODE_PRIVATE).getBoolean("no_voice", false) ? 0 : player_voice.getProgress();
	}
	/**
	 * Returns the stored playing channel id, or an empty string when none has been saved.
	 */
	String getPlayingChannelId(){
		SharedPreferences sp=this.getSharedPreferences("PalyingChannelId",MODE_PRIVATE);
		return sp.getString("channelID", ""); 
	}
	
	/**
	 * Starts a timeline load only when UtilTool.isNetworkAvailable returns a non-empty string, an
	 * account exists for the chosen service, and the channel has a user name there. The Tencent
	 * name is rejected when null or exactly a newline, the Sina name when null or empty. Each
	 * failed check shows its own toast instead of loading.
	 */
	private void getData(){
		if(!UtilTool.isNetworkAvailable(this).equals("")){
			if(this.tencentSelected){
				if(t_account!=null){
					Log.v("tag  -------", channelInfo.getTencent_userName()+"345");
					if(channelInfo.getTencent_userName()!=null 
							&&!channelInfo.getTencent_userName().equals("\n")){
						task= new UpdateDataTask();
						task.execute((Void)null);
						
					}			
					else{
						Toast.makeText(Player1.this, R.string.channelTAccountNull, Toast.LENGTH_SHORT).show();
					}
					
				}
				else{
					Toast.makeText(Player1.this, R.string.getChannelTencentWeibo, Toast.LENGTH_SHORT).show();
				}
			}
			else{
				if(s_account!=null){
					if(channelInfo.getSina_userName()!=null
							&&!channelInfo.getSina_userName().equals("")){
						task= new UpdateDataTask();
						task.execute((Void)null);
					}
					else{
						Toast.makeText(Player1.this, R.string.chnnelSAccountNull, Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(Player1.this, R.string.getChannelSinaWeibo, Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			Toast.makeText(Player1.this, R.string.playError, Toast.LENGTH_SHORT).show();
		}
	}
	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
     	getMenuInflater().inflate(R.menu.play, menu);
     	return super.onCreateOptionsMenu(menu);
   }
	 
	 /**
	  * Menu items either broadcast "ChangeContent" requests (home, settings with the current
	  * position, search dialog) or open a dialog to pick a service whose weibo page is then shown
	  * in WebViewActivity.
	  */
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		case R.id.play_menu_gohome:     //回到主界面
			Intent m = new Intent();
			m.setAction("ChangeContent");
			m.putExtra("content", "BackHome");
			this.sendBroadcast(m); 			
			break;
			
		case R.id.play_menu_set:     //设置
			Intent m2 = new Intent();
			m2.setAction("ChangeContent");
			m2.putExtra("content", "Setting");
			m2.putExtra("position", this.position);		
			this.sendBroadcast(m2); 
			break;
			
		case R.id.play_menu_search:
			Intent m3=new Intent();
			m3.setAction("ChangeContent");
			m3.putExtra("content", "ShowDialog");
			this.sendBroadcast(m3);
			break;
		case R.id.play_menu_weibo:
			LayoutInflater inflater = LayoutInflater.from(this);
			final View select_dg = inflater.inflate(R.layout.select, null);
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.checkbox_on_background).setTitle("选择微博");
			RadioGroup group=(RadioGroup) select_dg.findViewById(R.id.radioGroup);
			// Preset to "1" so that pressing OK without touching the radio group picks Sina. The
			// label comparison below includes the leading spaces, and any other label maps to "0".
			ImportantValues.type="1";
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int RselectedId=group.getCheckedRadioButtonId();
					RadioButton rb=(RadioButton)select_dg.findViewById(RselectedId);
					if(rb.getText().equals("         新浪微博")){
						ImportantValues.type="1";
					}
					else{
						ImportantValues.type="0";
					}
				}
			});
			builder.setView(select_dg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String uriStr=null;
					if(ImportantValues.type.equals("0")){
						// The channel info is fetched again through DataTransmitor by channel id,
						// not taken from the channelInfo field. A null or empty address shows an
						// alert instead of opening the page.
						uriStr=dataTransmitor.getChannelInfoByChannelID(user, channels.get(position).getChannelID()).getTencent_Weibo();
					}
					else if(ImportantValues.type.equals("1")){
						uriStr=dataTransmitor.getChannelInfoByChannelID(user, channels.get(position).getChannelID()).getSina_Weibo();
					}
					if(uriStr!=null && !uriStr.equals("")){
						Intent intent=new Intent(Player1.this,WebViewActivity.class);
						Bundle b=new Bundle();
						b.putString("url", uriStr);
						intent.putExtras(b);
						Player1.this.startActivity(intent);
					}
					else{
						new AlertDialog.Builder(Player1.this).setTitle("提示").setMessage("微博地址为空")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
				}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						
					}
				});
			builder.show();
			break;
		}
		// super is called for every item, so the return value comes from the framework even after
		// a case handled the item.
		return super.onOptionsItemSelected(item);
	}
	 /**
	  * Back is handed to the container through a "Back" broadcast. Returning false without calling
	  * super skips the activity's own back handling for this key.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent m = new Intent();
			m.setAction("ChangeContent");
			m.putExtra("content", "Back");
			this.sendBroadcast(m);
			
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Follow and unfollow for one service, chosen by Action. Down shows the pressed variant (_s)
	 * of the current state. Up performs the change only when that service's login flag in
	 * ImportantValues is set and the channel has a user name; otherwise it restores the unpressed
	 * image for the unchanged state and shows a toast.
	 */
	private class Player_Attention_Change implements View.OnTouchListener{
		
		private int Action = -1;
		
		public Player_Attention_Change(int Action){
			this.Action = Action;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The skin name is read again on each touch rather than captured, so a skin change
			// made while this screen exists is picked up here.
			String customSkinName  = UtilTool.getSkinParameter(Player1.this);	//得到保存的皮肤名
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Log.v("skin", "action down");
				switch(Action){
				case sina_add:
					if(!customSkinName.equals("")){											//如果不是默认皮肤
						if(s_isAttention){
							Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/s_cancelattention_s.png" ));
						}
						else{
							Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/s_addattention_s.png" ));
						}
					}
					else
					{
						if(s_isAttention){
							Player1.this.sina_attention.setBackgroundResource(R.drawable.s_cancelattention_s);
						}
						else{
							Player1.this.sina_attention.setBackgroundResource(R.drawable.s_addattention_s);
						}
					}
					break;
				
				case tencent_add:
					if(!customSkinName.equals("")){											//如果不是默认皮肤
						if(t_isAttention){
							Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/t_cancelattention_s.png" ));
						}else{
							Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/t_addattention_s.png" ));
						}
					}
					else{
						if(t_isAttention){
							Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_cancelattention_s);
						}else{
							Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_addattention_s);
						}
					}
					

					break;
				}
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				
				
				switch(Action){
				
				case sina_add:
					// Following with Sina: unfollow. Login is read from
					// ImportantValues.sina_isLogin at touch time, while s_account was captured in
					// onCreate.
					if(s_isAttention){
						if(ImportantValues.sina_isLogin){
							if(channelInfo.getSina_userName()!=null && !channelInfo.getSina_userName().equals("")){
								if(!customSkinName.equals("")){											//如果不是默认皮肤
									Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/s_addattention.png" ));
								}else
									Player1.this.sina_attention.setBackgroundResource(R.drawable.s_addattention); 
								
								// The image is switched before the remote call; the database row
								// removal, the flag change and the success toast follow it in that
								// order.
								SinaCommHandler.cancelAttention(s_account, channelInfo.getSina_userName(), channelInfo.getSina_userName());
								DbHelper.deleteAttentionChannel(channel, s_account.getUserName());
								DbHelper.close();
								s_isAttention=false;
								Toast.makeText(Player1.this, R.string.cancelAttentionSuc, Toast.LENGTH_SHORT).show();
							}
							else{
								if(!customSkinName.equals("")){											//如果不是默认皮肤
									Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/s_cancelattention.png" ));
								}
								else
									Player1.this.sina_attention.setBackgroundResource(R.drawable.s_cancelattention);
								
								Toast.makeText(Player1.this, R.string.cancelAttentionErr, Toast.LENGTH_SHORT).show();
							} 
						}
						else{
							if(!customSkinName.equals("")){											//如果不是默认皮肤
								Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
										SmallTools.getFileSavePath(Player1.this)+"skin/s_cancelattention.png" ));
							}else
								Player1.this.sina_attention.setBackgroundResource(R.drawable.s_cancelattention);
							
							Toast.makeText(Player1.this, R.string.login, Toast.LENGTH_SHORT).show();
						}
						
					}
					else{
						if(ImportantValues.sina_isLogin){
							if(channelInfo.getSina_userName()!=null && !channelInfo.getSina_userName().equals("")){
								if(!customSkinName.equals("")){											//如果不是默认皮肤
									Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/s_cancelattention.png" ));
								}else
									Player1.this.sina_attention.setBackgroundResource(R.drawable.s_cancelattention);
								
								// Follow path: the button moves to the cancel image, the remote
								// follow is sent, and the channel is stored against the Sina user
								// name.
								SinaCommHandler.addAttention(s_account, channelInfo.getSina_userName(), channelInfo.getSina_userName());
								// The Sina path marks the channel with "1" before storing and the
								// Tencent path with "0", the same codes the weibo menu puts in
								// ImportantValues.type for the two services.
								channel.setAttention("1");
								DbHelper.insertAttentionChannel(channel, s_account.getUserName());
								DbHelper.close();
								s_isAttention=true;
								Toast.makeText(Player1.this, R.string.addAttentionSuc, Toast.LENGTH_SHORT).show();
							}
							else{				
								if(!customSkinName.equals("")){											//如果不是默认皮肤
									Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/s_addattention.png" ));
								}else
									Player1.this.sina_attention.setBackgroundResource(R.drawable.s_addattention);

								Toast.makeText(Player1.this, R.string.addAttentionErr, Toast.LENGTH_SHORT).show();
							} 
						}
						else{
							if(!customSkinName.equals("")){											//如果不是默认皮肤
								Player1.this.sina_attention.setBackgroundDrawable(Drawable.createFromPath(
										SmallTools.getFileSavePath(Player1.this)+"skin/s_addattention.png" ));
							}else
								Player1.this.sina_attention.setBackgroundResource(R.drawable.s_addattention);
							
							Toast.makeText(Player1.this, R.string.login, Toast.LENGTH_SHORT).show();
						}
						
					}	
					break;
				
				case tencent_add:
					if(t_isAttention){
						if(ImportantValues.tencent_isLogin){
							// The Tencent name check rejects null or a lone newline, the same test
							// getData uses.
							if(channelInfo.getTencent_userName()!=null && !channelInfo.getTencent_userName().equals("\n")){
								if(!customSkinName.equals("")){											//如果不是默认皮肤
									Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/t_addattention.png" ));
								}else
									Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_addattention);

								// The Tencent calls take the account's token and token secret
								// rather than the account object the Sina calls take.
								TencentCommHandler.cancelFriends(t_account.getToken(), 
										t_account.getTokenSecret(), channelInfo.getTencent_userName());
								DbHelper.deleteAttentionChannel(channel, t_account.getUserName());
								DbHelper.close();
								t_isAttention=false;
								Toast.makeText(Player1.this, R.string.cancelAttentionSuc, Toast.LENGTH_SHORT).show();
							}
							else{
								if(!customSkinName.equals("")){											//如果不是默认皮肤
									Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/t_cancelattention.png" ));
								}else
									Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_cancelattention);
								
								Toast.makeText(Player1.this, R.string.cancelAttentionErr, Toast.LENGTH_SHORT).show();
							} 
						}
						else{
							if(!customSkinName.equals("")){											//如果不是默认皮肤
								Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
										SmallTools.getFileSavePath(Player1.this)+"skin/t_cancelattention.png" ));
							}else
								Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_cancelattention);
							
							Toast.makeText(Player1.this, R.string.login, Toast.LENGTH_SHORT).show();
						}
							
					}
					else{
						if(ImportantValues.tencent_isLogin){
							if(channelInfo.getTencent_userName()!=null && !channelInfo.getTencent_userName().equals("\n")){
								
								if(!customSkinName.equals("")){											//如果不是默认皮肤
									Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/t_cancelattention.png" ));
								}else
									Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_cancelattention);
								
								// Follow path for Tencent: image first, then the remote add, then
								// the stored row under the Tencent user name and the flag set to
								// true.
								TencentCommHandler.addFriends(t_account.getToken(), 
										t_account.getTokenSecret(), channelInfo.getTencent_userName());
								channel.setAttention("0");
								DbHelper.insertAttentionChannel(channel, t_account.getUserName());
								DbHelper.close();
								t_isAttention=true;
								Toast.makeText(Player1.this, R.string.addAttentionSuc, Toast.LENGTH_SHORT).show();
							}
							else{
								if(!customSkinName.equals("")){										//如果不是默认皮肤
									Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
											SmallTools.getFileSavePath(Player1.this)+"skin/t_addattention.png" ));
								}else
									Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_addattention); 
								
								Toast.makeText(Player1.this, R.string.addAttentionErr, Toast.LENGTH_SHORT).show();
							} 
						}
						else{
							if(!customSkinName.equals("")){										//如果不是默认皮肤
								Player1.this.tencent_attention.setBackgroundDrawable(Drawable.createFromPath(
										SmallTools.getFileSavePath(Player1.this)+"skin/t_addattention.png" ));
							}else
								Player1.this.tencent_attention.setBackgroundResource(R.drawable.t_addattention);	
							
							Toast.makeText(Player1.this, R.string.login, Toast.LENGTH_SHORT).show();
						}
					}	
					
					break;

				}
			}
			return true;
		}
		
	}
	
	/**
	 * Runs the same four actions as the ACTION_UP branch of Player_Status_Change, as a click
	 * listener and without pressed-image swaps.
	 */
	private class Player_Change implements View.OnClickListener {
		
		private int Action = -1;
		
		public Player_Change(int Action){
			this.Action = Action;
		}
		
		@Override
		public void onClick(View v) {
			// Perform action on click
			switch(Action){
			case toBack:
				Intent m = new Intent();
				m.setAction("ChangeContent");
				m.putExtra("content", "Back");
				Player1.this.sendBroadcast(m);
				break;
			case toPlay:
				// Unlike the touch version, this path updates the widget's channel parameters only
				// when starting playback, not when stopping.
				player_state.setText("");
				if(playAudio.isPlay())
				{
					playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,player_state, play,textview,null,false);
					RadioWidget.setPlayStatus(myContext, RadioWidget.STOP);
				}
				else{
					Log.v("vv", "6:"+channels.get(position).getChannelID());
					Player1.this.setPlayingChannelId(channels.get(position).getChannelID());
					playAudio.setUrl(channels.get(position).getUrl()).onOptionsItemSelected(PlayAudio.MENU_START_ID,player_state, play,textview,null,false);
					playAudio.setStereoVolume(startVolume());
					RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
					RadioWidget.setWidgetChannelParameters(myContext, channels.get(position).getChannelID(), 
							channels.get(position).getChannelName(), channels.get(position).getTypeID(), channels.get(position).getUrl());
					RadioWidget.updateWidget(myContext);
				}
				break;
				
			case toAdd :
				// insertMyChannel reports 1 when added, 0 when the channel is already a favourite,
				// and anything else as a failure; each result shows its own toast.
				int result = DbHelper.insertMyChannel(channels.get(Player1.this.position));
				if(result==1 ){
					Toast.makeText(v.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
				}
				else if(result==0){
					Toast.makeText(v.getContext(), "您已收藏此频道", Toast.LENGTH_LONG).show(); 
				}
				else{
					Toast.makeText(v.getContext(), "收藏失败", Toast.LENGTH_LONG).show();
				}
				DbHelper.close();
				break;
				
			case toSetTime :
				Intent m2 = new Intent();
				m2.setAction("ChangeContent");
				m2.putExtra("content", "addClock");
				m2.putExtra("position", position);
				// Looks up any saved alarm rows for this channel so the clock editor can open with
				// them. Columns map as 2 id, 1 name, 3 URL, 4 state, 5 time, 6 method, and the
				// logo URL is the fixed prefix plus the id from column 2.
				Cursor cursor1 = DbHelper.selectTimeChannel(channels.get(position).getChannelID());
				ArrayList<TimeChannel> tempList=new ArrayList<TimeChannel>();
				String pic = "http://203.0.113.10/logo/";
				
				// On an empty cursor moveToFirst leaves it after the last row, so the loop is
				// skipped and the plain channel is sent.
				cursor1.moveToFirst();
				while(!cursor1.isAfterLast()){
					TimeChannel timeChannel=new TimeChannel(
							cursor1.getString(2),
							cursor1.getString(1),
							cursor1.getString(3),
							"",
							pic+cursor1.getString(2),
							cursor1.getString(4),
							cursor1.getString(5),
							cursor1.getString(6));				
					tempList.add(timeChannel);				
					cursor1.moveToNext();
				}
				
				// Only the first saved row is used; with no rows the channel from the list is
				// sent, so the "channel" extra is always set.
				Channel tempChannel = tempList.size()==0?channels.get(position):tempList.get(0);
				m2.putExtra("channel", (Serializable) tempChannel);
				Player1.this.sendBroadcast(m2);	
				cursor1.close();
			}
			}
	}
	
	/**
	 * Handles the four control buttons. ACTION_DOWN shows the pressed image; ACTION_UP restores
	 * the normal image and then performs the action. Returning true consumes every event, so these
	 * views get no click callbacks.
	 */
	private class Player_Status_Change implements View.OnTouchListener {
		
		private int Action = -1;
		
		public Player_Status_Change(int Action){
			this.Action = Action;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			String customSkinName  = UtilTool.getSkinParameter(Player1.this);	//得到保存的皮肤名
			
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Log.v("skin", "action down");
				switch(Action){
				case toBack:
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Player1.this.back.setBackgroundDrawable(Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/back_s.png" ));
					}
					else
						Player1.this.back.setBackgroundResource(R.drawable.back_s);
					break;
				case toPlay:
					
					// The pressed image reflects what the press will do: pause_s while playing,
					// play_button_s while stopped.
					if(playAudio.isPlay())
					{ 
						if(!customSkinName.equals("")){										//如果不是默认皮肤
							Player1.this.play.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/pause_s.png" ));
							Log.v("skin", " is playing play_button_s");
						}
						else{
							Player1.this.play.setBackgroundResource(R.drawable.pause_s);
							Log.v("skin", " is playing play_button_s");
						}
					}
					else{
						if(!customSkinName.equals("")){										//如果不是默认皮肤
							Player1.this.play.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/play_button_s.png" ));
							Log.v("skin", " is pause pause_s");
						}
						else{
							Player1.this.play.setBackgroundResource(R.drawable.play_button_s);
							Log.v("skin", " is pause pause_s");
						}
					}
					break;
				case toAdd :
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Player1.this.addF.setBackgroundDrawable(Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/add_f_s.png" ));
					}
					else
						Player1.this.addF.setBackgroundResource(R.drawable.add_f_s);
					break;
				
				case toSetTime:
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Player1.this.setTime.setBackgroundDrawable(Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/timer_s.png" ));
					}
					else
						Player1.this.setTime.setBackgroundResource(R.drawable.timer_s);
					
					break;
				}
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP){
				Log.v("skin", "action up");
				switch(Action){
				case toBack:
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Player1.this.back.setBackgroundDrawable(Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/back.png" ));
					}
					else
						Player1.this.back.setBackgroundResource(R.drawable.back);
					
					Intent m = new Intent();
					m.setAction("ChangeContent");
					m.putExtra("content", "Back");
					Player1.this.sendBroadcast(m);
					
					break;
				case toPlay:
					
					// Both branches set the same play_button image. The play view is then passed
					// to playAudio.onOptionsItemSelected along with player_state and textview.
					if(playAudio.isPlay())
					{
						if(!customSkinName.equals("")){										//如果不是默认皮肤
							Player1.this.play.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/play_button.png" ));
						}
						else
							Player1.this.play.setBackgroundResource(R.drawable.play_button);
							
					}
					else{
						if(!customSkinName.equals("")){										//如果不是默认皮肤
							Player1.this.play.setBackgroundDrawable(Drawable.createFromPath(
									SmallTools.getFileSavePath(Player1.this)+"skin/play_button.png" ));
						}
						else
							Player1.this.play.setBackgroundResource(R.drawable.play_button);
					}
					
					// Clears the status text, then toggles: stop with MENU_STOP_ID, or start with
					// MENU_START_ID after recording the playing id and applying the slider volume (0
					// when muted).
					player_state.setText("");
					if(playAudio.isPlay())
					{
						playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,player_state, play,textview,null,false);
						RadioWidget.setPlayStatus(myContext, RadioWidget.STOP);
					}
					else{
						Log.v("vv", "6:"+channels.get(position).getChannelID());
						Player1.this.setPlayingChannelId(channels.get(position).getChannelID());
						playAudio.setUrl(channels.get(position).getUrl()).onOptionsItemSelected(PlayAudio.MENU_START_ID,player_state, play,textview,null,false);
						playAudio.setStereoVolume(startVolume());
						RadioWidget.setPlayStatus(myContext, RadioWidget.PLAYING);
					}
					// The widget's channel parameters are refreshed after both stop and start, so
					// the widget always names the channel on this screen.
					RadioWidget.setWidgetChannelParameters(myContext, channels.get(position).getChannelID(), 
							channels.get(position).getChannelName(), channels.get(position).getTypeID(), channels.get(position).getUrl());
					RadioWidget.updateWidget(myContext);
					break;
					
				case toAdd :
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Player1.this.addF.setBackgroundDrawable(Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/add_f.png" ));
					}
					else
						Player1.this.addF.setBackgroundResource(R.drawable.add_f);
					
					// Same favourite insert and three-way result toast as Player_Change.
					int result = DbHelper.insertMyChannel(channels.get(Player1.this.position));
					if(result == 1){
						Toast.makeText(v.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
					}
					else if(result == 0){
						Toast.makeText(v.getContext(), "您已收藏此频道", Toast.LENGTH_LONG).show(); 
					}
					else{
						Toast.makeText(v.getContext(), "收藏失败", Toast.LENGTH_LONG).show();
					}
					DbHelper.close();
					break;
					
				case toSetTime :
					if(!customSkinName.equals("")){										//如果不是默认皮肤
						Player1.this.setTime.setBackgroundDrawable(Drawable.createFromPath(
								SmallTools.getFileSavePath(Player1.this)+"skin/timer.png" ));
					}
					else
						Player1.this.setTime.setBackgroundResource(R.drawable.timer);
					
					Intent m2 = new Intent();
					m2.setAction("ChangeContent");
					m2.putExtra("content", "addClock");
					m2.putExtra("position", position);
					// Same saved-alarm lookup as Player_Change: the first stored TimeChannel row
					// is sent if one exists, otherwise the channel itself, and the cursor is
					// closed after the broadcast.
					Cursor cursor1 = DbHelper.selectTimeChannel(channels.get(position).getChannelID());
					ArrayList<TimeChannel> tempList=new ArrayList<TimeChannel>();
					String pic = "http://203.0.113.10/logo/";
					
					cursor1.moveToFirst();
					while(!cursor1.isAfterLast()){
						TimeChannel timeChannel=new TimeChannel(
								cursor1.getString(2),
								cursor1.getString(1),
								cursor1.getString(3),
								"",
								pic+cursor1.getString(2),
								cursor1.getString(4),
								cursor1.getString(5),
								cursor1.getString(6));				
						tempList.add(timeChannel);				
						cursor1.moveToNext();
					}
					
					Channel tempChannel = tempList.size()==0?channels.get(position):tempList.get(0);
					m2.putExtra("channel", (Serializable) tempChannel);
					Player1.this.sendBroadcast(m2);	
					cursor1.close();
					break;
				}
				
			}
			
			return true;
		}
		
	}


	/**
	 * Loads one timeline page off the UI thread. onPreExecute shows a dialog that cannot be
	 * cancelled; doInBackground fetches and parses into msgList and starts the avatar thread;
	 * onPostExecute attaches a new adapter over msgList to list1 and removes the dialog.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			if (mProgressDlg == null) {
				mProgressDlg = new ProgressDialog(Player1.this);
			}
			mProgressDlg.show();
			mProgressDlg.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String result = null;
				// tencentSelected is read in the background, so a switch made while a load is
				// running affects only the next load.
				if (tencentSelected) {
					// The Tencent request asks for the first page with 20 entries, using the
					// account's token pair and the channel's Tencent user name.
					result = TencentCommHandler
							.getUserTimeline(
									t_account.getToken(),
									t_account.getTokenSecret(),
									channelInfo.getTencent_userName(),
									TencentType.PageFlag.PageFlag_First,
									20);
					msgList = TencentJsonParser.parserMyTimeline(result);
				} else {
					result = SinaCommHandler.getUserTimeline(s_account, channelInfo.getSina_userName()
							, channelInfo.getSina_userName());
					// On a JSONException the list is emptied and the error toast is posted.
					try {
						msgList = SinaJsonParser.parseTimeline(result);
					} catch (JSONException e) {
						e.printStackTrace();
						msgList = new ArrayList<MessageInfo>();
						Message msg = mHandler.obtainMessage();
						msg.arg1 = msg_error;
						mHandler.sendMessage(msg);
					}
				}
			
				
			// The avatar thread starts before onPostExecute installs the new adapter; its refresh
			// messages act on whatever adapter the field holds when each one arrives.
			new DownLoadImageThread(msgList).start();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		
			// The new adapter is stored in the field so the handler's notifyDataSetChanged reaches
			// the list that is on screen.
			adapter = new MessageListAdapter(Player1.this, msgList);		
				list1.setAdapter(adapter);

			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}

		}
	}
		
	/**
	 * Called from DownLoadImageThread: stores the bitmap into the entry at the given index of the
	 * list the thread was started with, then posts msg_toloadImage so the list refresh runs on the
	 * UI thread. One message is sent per avatar, so 20 posts can cause up to 20 refreshes.
	 */
	private void loadImage(ArrayList<MessageInfo> list,int position,Bitmap bitmap){
		list.get(position).setHead(bitmap);
		Message msg=this.mHandler.obtainMessage();
		msg.arg1 = msg_toloadImage;
		this.mHandler.sendMessage(msg);
	}
	
	/**
	 * Fetches avatars one at a time in list order. A failure posts msg_error_image and moves on to
	 * the next index, so a list with three bad avatars shows three toasts.
	 */
	class DownLoadImageThread extends Thread{
		ArrayList<MessageInfo> list;
		DownLoadImageThread(ArrayList<MessageInfo> list){
			this.list=list;
		}
		@Override
		public void run(){
			for(int i=0;i<list.size();i++){
				try{
					loadImage(list, i, PicUtil.getBitmapFromUrl(list.get(i).getHeadUrl()));
					Log.v("showLog","loadImage-->"+i+"图片");
				}catch(Exception e){
					Message msg = Player1.this.mHandler.obtainMessage();
					msg.arg1 = msg_error_image;
					Player1.this.mHandler.sendMessage(msg);
				}
			}
		}
		
	}
	
	/**
	 * Reacts to the alarm stop broadcast only when its "channelID" extra equals the id saved by
	 * setPlayingChannelId. It then stops playback if running, reads the channel's first saved
	 * alarm row, sets its stop status to "0" and writes it back through insertTimeChannel.
	 */
	class MyReceiver extends BroadcastReceiver{  
		  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			
			if(intent.getAction().equals("com.android.alarmclock.ALARM_ALERT_STOP_MUSIC")){
				// The intent must carry extras with a non-null "channelID", because equals is
				// called on it below.
				String channelID=intent.getExtras().getString("channelID");
				Log.v("vv", "receive com.android.alarmclock.ALARM_ALERT_STOP_MUSIC channelID = "+channelID);
				if(channelID.equals(getPlayingChannelId())){
					Log.v("vv", "channelId.equals(getPlayingChannelId())");
					if(playAudio.isPlay()){
						Log.v("vv", "isPlay");
						playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID,player_state, play,textview,null,false);
					}	
					Cursor cursor = DbHelper.selectTimeChannel(channelID);
					TimeChannel myChannel=null;
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						// Columns 1 to 8 are read as name, id, URL, state, time, method, stop time
						// and stop status, the full set the ten-argument TimeChannel constructor
						// takes.
						String channelName=cursor.getString(1);
						String channelID1=cursor.getString(2);
						String url=cursor.getString(3);
						String state=cursor.getString(4);
						String time=cursor.getString(5);
						String mathod=cursor.getString(6);
						String stopTime=cursor.getString(7);
						String stopStatus=cursor.getString(8);

						myChannel=new TimeChannel(channelID1, channelName, url, "", "",
								state, time, mathod, stopTime, stopStatus);
						// The stop status read from column 8 is replaced with "0" before the row
						// is written back.
						myChannel.setStopStatus("0");
					}
					cursor.close();
					// With no saved row nothing is written, but the helper is still closed.
					if(myChannel!=null)
						DbHelper.insertTimeChannel(myChannel);
					DbHelper.close();
				}
			}
		}  
	}
}
