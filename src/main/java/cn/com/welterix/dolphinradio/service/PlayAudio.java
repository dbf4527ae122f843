/*
 * Plays a streaming radio station through the native "AuTrack" library and an Android AudioTrack,
 * and mirrors the playback state in the status text views and the home-screen widget. Callers pick
 * a command with onOptionsItemSelected, which posts a Message to the handler; setMessage then
 * changes the play button skin and starts or interrupts a PlayThread. The thread tears down any
 * previous session and calls InitRadio. It opens the AudioTrack with InitDevice only if InitAudio
 * has set the sample rate, channel count and bit depth. OutputPCM writes the first bytes of
 * m_out_bytes to the track, and NetTimeOut schedules a restart.
 */
package cn.com.welterix.dolphinradio.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.CoreLib;
import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.util.MyImageView;
import cn.com.welterix.dolphinradio.util.SmallTools;
import cn.com.welterix.dolphinradio.util.UtilTool;
import cn.com.welterix.dolphinradio.widget.RadioWidget;

public class PlayAudio {
	static {
        // The library supplies InitRadio, StartRadio and StopRadio, so it must load before any of
        // those native methods are called.
        System.loadLibrary("AuTrack");
    }  
   
	/**
	 * These ids double as Message.what codes for the handler, so setMessage switches on the same
	 * values.
	 */
	public static final int MENU_START_ID = Menu.FIRST + 0;
    public static final int MENU_STOP_ID = Menu.FIRST + 1;
    public static final int MENU_CLOCK_START_ID = Menu.FIRST + 4;
    private String url = null;
    private static final int MENU_PLAY = Menu.FIRST + 2;
    /**
     * setMessage has no case for this code, so a timeout message only updates the status text.
     */
    private static final int MENU_PLAY_TIMEOUT = Menu.FIRST + 3;
    private float max = AudioTrack.getMaxVolume();
	/**
	 * The current gain is kept so that each new AudioTrack built by InitDevice starts at the last
	 * chosen level.
	 */
	private float Volume = max;
	private int isInterrupted = 0;
	/**
	 * Set on every command and cleared by the first OutputPCM call that follows it.
	 */
	private boolean fromWidget = false;
	
	public native void InitRadio(String url);
	public native void StartRadio();
	public native void StopRadio();
	
	private PlayThread PlayThread = null;
	private static PlayAudio playAudio = null;
	private TextView player_state;
	private TextView play;
	private TextView channel_name;
	private MyImageView play_img;
	
	/**
	 * ivol is a percentage of max, so 50 gives 0.5 * max. It applies at once to an open track, and
	 * is otherwise stored for the next InitDevice.
	 */
	public void setStereoVolume(int ivol)
	{
		Volume = (float)ivol / 100.0f * max;
		if (m_out_trk != null)
		{
			m_out_trk.setStereoVolume(Volume, Volume);
		}
	}
	
	/**
	 * Returns the one shared instance and creates it on the first call; the context argument is
	 * not used.
	 */
	public static PlayAudio getInstent(Context context) {
		if (playAudio == null) {
			playAudio = new PlayAudio();
		}
		return playAudio;
	}

   /**
    * The URL is read when a start command is handled in setMessage, so it must be set before that
    * command is sent. The method returns the shared static instance.
    */
   public PlayAudio setUrl(String url){
	   android.util.Log.v(url, "PlayUrl"); 
	   this.url = url;
	   return playAudio;
   }
   
   public String getUrl(){
	   return this.url;
   }

   /**
    * A null view argument keeps the view stored by an earlier call, so a widget call can pass
    * nulls and the activity views still update. The ShowMessage holds the argument itself, so in
    * that case no status text is shown.
    */
   public synchronized void onOptionsItemSelected(
			int playMethod, TextView player_state, 
			TextView play, TextView channel_name,
			MyImageView play_img, boolean callFromWidget) {
		android.util.Log.v("PlayAudio", "onOptionsItemSelected()");
		
		Context context = CoreLib.Context();
		if (player_state != null) {
			this.player_state = player_state;
		}
		if (play != null) {
			this.play = play;
		}
		if (channel_name != null) {
			this.channel_name = channel_name;
		}
		if (play_img != null) {
			this.play_img = play_img;
		}
		this.fromWidget = callFromWidget;
		// MENU_START_ID starts playback, MENU_STOP_ID stops it and MENU_CLOCK_START_ID starts clock
		// playback. Other values only store the non-null views and the widget flag.
		switch (playMethod) {
		case MENU_START_ID:
			Message mess = new Message();
			mess.what = MENU_START_ID;
			mess.obj = new ShowMessage(player_state, "  正在准备连接...");
			android.util.Log.v("PlayAudio", "正在准备连接...onOptionsItemSelected");
			// The widget shows buffering at once, before the handler has run.
			RadioWidget.setPlayStatus(context, RadioWidget.BUFFERING);
			RadioWidget.updateWidget(context);
			handler.sendMessage(mess);
			break;
		case MENU_STOP_ID:
			Message stopMess = new Message();
			stopMess.what = MENU_STOP_ID;
			stopMess.obj = new ShowMessage(player_state, "  ");
			android.util.Log.v("PlayAudio", "stop onOptionsItemSelected  stop");
			RadioWidget.setPlayStatus(context, RadioWidget.STOP);
			RadioWidget.updateWidget(context);
			handler.sendMessage(stopMess);
			break;
		case MENU_CLOCK_START_ID:
			Message clockMess = new Message();
			clockMess.what = MENU_CLOCK_START_ID;
			clockMess.obj = new ShowMessage(player_state, "  正在准备连接...");
			android.util.Log.v("PlayAudio", "正在准备连接...onOptionsItemSelected");
			RadioWidget.setPlayStatus(context, RadioWidget.BUFFERING);
			RadioWidget.updateWidget(context);
			handler.sendMessage(clockMess);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs one playback session. With clockPlay true, a failure schedules a start after 5000 ms.
	 * That retry is a MENU_START_ID message, which builds a non-clock thread, so at most one retry
	 * follows.
	 */
	class PlayThread extends Thread {

		private String playUrl;
		private boolean clockPlay;
		
		PlayThread(){}
		
		PlayThread(String playUrl, boolean clockPlay){
			this.playUrl = playUrl;
			this.clockPlay = clockPlay;
		}
		
		synchronized public void run() {
			Context context = CoreLib.Context();
			// Stopping and releasing first means a restart never leaves an old native stream or
			// AudioTrack running alongside the new one.
			PlayAudio.this.StopRadio();
			PlayAudio.this.UninitAudio();
			// With a null URL the thread only tears down and then ends.
			if (this.playUrl != null) {
				PlayAudio.this.InitRadio(this.playUrl);
				// UninitAudio resets these fields to -1, so any of them still at -1 means
				// InitAudio was not called after InitRadio and the format is unknown.
				if ((m_freq != -1) && (m_chan != -1) && (m_bits != -1)) {
					try {
						// An invalid rate or format makes the AudioTrack constructor throw, which
						// leads to the failure message below.
						PlayAudio.this.InitDevice();
						PlayAudio.this.StartRadio();
					} catch (Exception e) {
						Message mess = new Message();
						mess.what = MENU_STOP_ID;
						mess.obj = new ShowMessage(player_state,"  连接失败,请检查网络");
						android.util.Log.v("PlayAudio", "连接失败,请检查网络run");
						RadioWidget.setPlayStatus(context, RadioWidget.ERROR);
						handler.sendMessage(mess);
						if(clockPlay){
							Message retryMess = new Message();
							retryMess.what = MENU_START_ID;
							retryMess.obj = new ShowMessage(player_state, "  正在准备连接...");
							android.util.Log.v("PlayAudio", "正在准备连接...run");
							RadioWidget.setPlayStatus(context, RadioWidget.BUFFERING);
							handler.sendMessageDelayed(retryMess, 5000);
						}
					}
				} else {
					Message mess = new Message();
					mess.what = MENU_STOP_ID;
					mess.obj = new ShowMessage(player_state,"  连接失败,请检查网络");
					android.util.Log.v("PlayAudio", "连接失败,请检查网络run");
					RadioWidget.setPlayStatus(context, RadioWidget.ERROR);
					handler.sendMessage(mess);
					if(clockPlay){
						Message retryMess = new Message();
						retryMess.what = MENU_START_ID;
						retryMess.obj = new ShowMessage(player_state, "  正在准备连接...");
						android.util.Log.v("PlayAudio", "正在准备连接...run");
						RadioWidget.setPlayStatus(context, RadioWidget.BUFFERING);
						handler.sendMessageDelayed(retryMess, 5000);
					}
				}
			}
		}

		/**
		 * Stops native decoding and releases the track on the calling thread before setting the
		 * interrupt flag.
		 */
		public void interrupt() {
			PlayAudio.this.StopRadio();
			PlayAudio.this.UninitAudio();
			super.interrupt();
		}
	}

	/**
	 * Carries the target status view and its text in Message.obj.
	 */
	class ShowMessage {

		private TextView player_state;
		private String mess;

		public ShowMessage(TextView player_state, String mess) {
			setPlayer_state(player_state);
			setMess(mess);
		}

		public void setPlayer_state(TextView player_state) {
			this.player_state = player_state;
		}

		public TextView getPlayer_state() {
			return this.player_state;
		}

		public void setMess(String mess) {
			this.mess = mess;
		}

		public String getMess() {
			return this.mess;
		}
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, so
	 * PlayAudio must first be created on a thread with a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			ShowMessage player_state = (ShowMessage) msg.obj;
			String mes = player_state.getMess();
			// setMessage runs before the text is set. For MENU_START_ID it writes the playing
			// text, then this handler overwrites it with the preparing text when both refer to the
			// same view, and OutputPCM later looks for that preparing text.
			PlayAudio.this.setMessage(msg);
			if (player_state.getPlayer_state() != null) {
				player_state.getPlayer_state().setText(mes);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A non-empty skin name loads button images from the skin folder under the save path; an empty
	 * one uses the built-in drawables.
	 */
	synchronized private void setMessage(Message msg) {
		Context context = CoreLib.Context();
		String customSkinName = UtilTool.getSkinParameter(context);
		if(context != null)
		{
			android.util.Log.v("skin", "context != null");
		}
		switch (msg.what) {
		case MENU_START_ID:
			android.util.Log.v("PlayAudio", "MENU_START_ID");
			// Without a play view only the UI update is skipped, and the thread still starts.
			if (play != null) {
				if(!customSkinName.equals("")){
					play.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(context)
							+"skin/pause.png"));
				}
				else{
					play.setBackgroundResource(R.drawable.pause);
				}
				RadioWidget.setPlayStatus(context, RadioWidget.PLAYING);
				player_state.setText("  正在播放...");
				channel_name.setText(RadioWidget.getWidgetChannelName(context));
				if (play_img != null) {
					play_img.setImage("sdcard/dolphinRadio/logo/", RadioWidget.getWidgetChannelID(context));
				}
			}
			PlayThread = new PlayThread(url, false);
			PlayThread.start();
			break;
		case MENU_CLOCK_START_ID:
			android.util.Log.v("PlayAudio", "MENU_CLOCK_START_ID");
			if (play != null) {
				if(!customSkinName.equals("")){
					play.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(context)
							+"skin/play_button.png"));
				}
				else{
					play.setBackgroundResource(R.drawable.play_button_draw);
				}
				RadioWidget.setPlayStatus(context, RadioWidget.PLAYING);
			}
			PlayThread = new PlayThread(url, true);
			PlayThread.start();
			break;
		case MENU_STOP_ID:
			android.util.Log.v("PlayAudio", "MENU_STOP_ID");
			if (play != null) {
				if(!customSkinName.equals("")){
					play.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(context)
							+"skin/play_button.png"));
				}
				else{
					play.setBackgroundResource(R.drawable.play_button_draw);
				}
				RadioWidget.setPlayStatus(context, RadioWidget.STOP);
				player_state.setText("  ");
			}
			if (PlayThread != null) {
				// Interrupting tears down native playback and the track before the reference is
				// dropped.
				PlayThread.interrupt();
			}
			PlayThread = null;
			break;
		// Sent by OutputPCM once audio flows, and only switches the button to pause.
		case MENU_PLAY:
			android.util.Log.v("PlayAudio", "MENU_PLAY");
			if (play != null) {
				if(!customSkinName.equals("")){
					play.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(context)
							+"skin/pause.png"));
				}
				else{
					play.setBackgroundResource(R.drawable.pause_button);
				}
				RadioWidget.setPlayStatus(context, RadioWidget.PLAYING);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when a track exists and reports PLAYSTATE_PLAYING.
	 */
	public boolean isPlay() {
		if (this.m_out_trk == null) {
			return false;
		}
		if (this.m_out_trk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			return true;
		} else {
			return false;
		}
	}
	public int m_init = 0;
	/**
	 * -1 marks the format as unknown until InitAudio sets it.
	 */
	public int m_freq = -1;
	public int m_chan = -1;
	public int m_bits = -1;
	public AudioTrack m_out_trk;
    public byte[] m_out_bytes;
    public int m_out_len;
    public int m_out_buf_size;

	public void InitAudio(int freq, int chan, int bits) {
		m_freq = freq;
		m_chan = chan;
		m_bits = bits;
	}

	/**
	 * A channel count of 1 selects mono and anything else stereo, and 8 bits selects 8-bit PCM and
	 * anything else 16-bit. The buffer is 1024 * 160 = 163840 bytes and serves as both the byte
	 * array and the AudioTrack buffer. play() starts the stream so that later writes are heard.
	 */
	synchronized public void InitDevice() {
		int AudioChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int AudioBits = AudioFormat.ENCODING_PCM_16BIT;

		if (m_chan == 1) {
			AudioChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}

		if (m_bits == 8) {
			AudioBits = AudioFormat.ENCODING_PCM_8BIT;
		}

		m_out_buf_size = 1024 * 160;
		m_out_bytes = new byte[m_out_buf_size];
		m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, m_freq,AudioChannel, AudioBits, m_out_buf_size, AudioTrack.MODE_STREAM);
		m_out_trk.setStereoVolume(Volume, Volume);
		m_out_trk.play();
	}

	//actually only uninit audio device
	public void UninitAudio() {
		// Both branches reset the format to -1, so the next session's check in run fails unless
		// InitAudio runs again.
		if (m_out_trk != null) {
			m_out_trk.stop();
			m_out_trk.release();
			m_out_trk = null;
			m_out_bytes = null;
			m_freq = -1;
			m_chan = -1;
			m_bits = -1;

		} else {
			m_out_trk = null;
			m_out_bytes = null;
			m_freq = -1;
			m_chan = -1;
			m_bits = -1;
		}
	}

	/**
	 * Requires an open track from InitDevice. After a widget command the first call marks the
	 * widget as playing once. Otherwise each call posts MENU_PLAY while the status view still
	 * shows the preparing text, until the handler replaces that text.
	 */
	public void OutputPCM(int ilen) {
		Context context = CoreLib.Context();
		m_out_trk.write(m_out_bytes, 0, ilen);
		if (fromWidget) {
			android.util.Log.v("PlayAudio", "正在播放...OutputPCM AAAA");
			RadioWidget.setPlayStatus(context, RadioWidget.PLAYING);
			fromWidget = false;
		} else if (player_state != null
				&& player_state.getText().equals("  正在准备连接...")) {
			Message mess = new Message();
			mess.what = MENU_PLAY;
			mess.obj = new ShowMessage(player_state, "  正在播放...");
			android.util.Log.v("PlayAudio", "正在播放...OutputPCM");
			RadioWidget.setPlayStatus(context, RadioWidget.PLAYING);
			handler.sendMessage(mess);
		}
	}

	/**
	 * Posts the timeout text and then, 1000 ms later, a MENU_START_ID that starts a new non-clock
	 * PlayThread on the stored URL.
	 */
	public void NetTimeOut() {
		new Thread() {
			synchronized public void run() {
				try {
					Context context = CoreLib.Context();
					Message mess = new Message();
					mess.what = MENU_PLAY_TIMEOUT;
					mess.obj = new ShowMessage(player_state,"  接收网络数据超时...");
					android.util.Log.v("PlayAudio", "接收网络数据超时...NetTimeOut");
					RadioWidget.setPlayStatus(context, RadioWidget.ERROR);
					handler.sendMessage(mess);
					Message restartMess = new Message();
					restartMess.what = MENU_START_ID;
					restartMess.obj = new ShowMessage(player_state, "  正在准备连接...");
					android.util.Log.v("PlayAudio", "正在准备连接...NetTimeOut");
					RadioWidget.setPlayStatus(context, RadioWidget.BUFFERING);
					handler.sendMessageDelayed(restartMess, 1000);
				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Only stored and returned here.
	 */
	public void setIsInterrupted(int isInterrupted) {
		this.isInterrupted = isInterrupted;
	}

	public int getIsInterrupted() {
		return isInterrupted;
	}

}
