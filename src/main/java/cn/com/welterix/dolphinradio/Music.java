/*
 * Shows a list of channels handed over by the launching intent and, when one is tapped, fetches
 * that channel's details on a worker thread before asking a receiver to switch to the player
 * screen. Every navigation step (search, settings, update, back, player) is a "ChangeContent"
 * broadcast whose "content" extra names the target. The worker posts SHOW, DISMISS, NONETWORK and
 * TONEXT messages to a main-thread Handler, which does all the dialog, toast and broadcast work.
 * Each worker reads its own copy of the list, and TONEXT carries the worker's channelInfo in its
 * bundle. When the channel name is "收藏", the menu and the list both come from the saved-channel
 * database.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.helper.DataTransmitor;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.ChannelInfo;
import cn.com.welterix.dolphinradio.util.ChannelListAdapter;
import cn.com.welterix.dolphinradio.util.ImportantValues;
import cn.com.welterix.dolphinradio.util.SmallTools;
import cn.com.welterix.dolphinradio.util.UtilTool;
import cn.com.welterix.dolphinradio.weibo.SinaCommHandler;
import cn.com.welterix.dolphinradio.weibo.SinaJsonParser;
import cn.com.welterix.dolphinradio.weibo.TencentCommHandler;
import cn.com.welterix.dolphinradio.weibo.TencentJsonParser;

import java.util.ArrayList;

/**
 * The activity is its own item click listener, so taps on musicList arrive in onItemClick.
 */
public class Music extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Message codes for handler: SHOW and DISMISS carry the ProgressDialog in msg.obj, TONEXT
	 * carries the player bundle as data, and NONETWORK carries nothing.
	 */
	private static final int SHOW = 0;
	private static final int DISMISS = 1;
	private static final int TONEXT = 2;
	private static final int NONETWORK = 3;
	/**
	 * Set from the intent; the value "收藏" chooses the collect menu and makes taps reload the list
	 * from DbHelper.
	 */
	private String channelName = "";
	private ListView musicList = null;
	private DBHelper DbHelper = null;
	private DataTransmitor dataTransmitor = null;
	/**
	 * Replaced in onCreate by the intent's "channelList" extra; this same object backs the first
	 * adapter and is refilled in place on taps in the "收藏" view.
	 */
	private ArrayList<Channel> list = new ArrayList<Channel>(2);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_channel);
		Bundle fromHome = this.getIntent().getExtras();
		// The intent must carry extras with a "channelList" entry; the cast is unchecked, so a
		// wrong element type fails only when items are read.
		list = (ArrayList<Channel>) fromHome.get("channelList");
		musicList = (ListView) this.findViewById(R.id.music_channel_list);
		DbHelper = new DBHelper(this);
		dataTransmitor = new DataTransmitor();
		TextView channel_title = (TextView) this.findViewById(R.id.music_channel_title);
		// A non-empty skin parameter means the title background is loaded from the skin folder
		// under the app's save path instead of the built-in drawable.
		if(!UtilTool.getSkinParameter(this).equals(""))
		{
			Drawable d = Drawable.createFromPath(SmallTools.getFileSavePath(this)+"skin/top_back.png");
			channel_title.setBackgroundDrawable(d);
		}
		else
		{
			channel_title.setBackgroundResource(R.drawable.top_back);
		}
		channelName = (String)fromHome.get("channelName");
		channel_title.setText(channelName+"频道列表");
		// Passes the current size as a fraction of a 320 base, for example 20px becomes 0.0625,
		// and uses what setwWidth returns as the new size.
		channel_title.setTextSize(UtilTool.setwWidth(this, channel_title.getTextSize()/320.0));
		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling, so the background shows through.
		musicList.setCacheColorHint(Color.TRANSPARENT);
		musicList.setAdapter(new ChannelListAdapter(this, list));
		musicList.setOnItemClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The favorites view gets the collect menu, handled by the collect_menu cases below; every
		// other channel gets the music menu.
		if("收藏".equals(channelName))
		{
			MenuInflater collectMenu = getMenuInflater();
			collectMenu.inflate(R.menu.collect, menu);
		}
		else
		{
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.music, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case except delAll only broadcasts "ChangeContent"; the receiver picks the screen
		// from the "content" extra.
		switch (item.getItemId()) {
		case R.id.music_menu_search: {
			Intent home = new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "ShowDialog");
			sendBroadcast(home);
			break;
		}
        case R.id.music_menu_set: {
            Intent setting = new Intent();
            setting.setAction("ChangeContent");
            setting.putExtra("content", "Setting");
            sendBroadcast(setting);
            break;
        }
        case R.id.music_menu_update: {
            Intent home = new Intent();
            home.setAction("ChangeContent");
            home.putExtra("content", "addNewChanel");
            sendBroadcast(home);
            break;
        }
    	case R.id.collect_menu_delAll:
    	{
    		// Called with null for the delete-all item, then the saved channels are read back so
    		// the adapter shows what remains.
    		DbHelper.deleteMyChannel(null);
    		DbHelper.close();
    		Cursor cursor = DbHelper.selectMyChannel();
    		ArrayList<Channel> list = new ArrayList<Channel>();
    		cursor.moveToFirst();
    		while(!cursor.isAfterLast())
    		{
    			// Columns 2, 1 and 3 feed the Channel constructor, column 2 also ends the logo
    			// URL, and the fourth argument is always "8".
    			Channel channel = new Channel(cursor.getString(2),cursor.getString(1),cursor.getString(3),"8","http://203.0.113.10/logo/"+cursor.getString(2));
    			list.add(channel);
    			cursor.moveToNext();
    		}
    		cursor.close();
    		// The new adapter gets a local list, not the field; onItemClick reloads the field from
    		// the database before using it in this view.
    		musicList.setAdapter(new ChannelListAdapter(musicList.getContext(), list));
    		break;
    	}
    	case R.id.collect_menu_search:
    	{
			Intent home = new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "ShowDialog");
			sendBroadcast(home);
			break;
    	}
    	case R.id.collect_menu_set:
    	{
            Intent setting = new Intent();
            setting.setAction("ChangeContent");
            setting.putExtra("content", "Setting");
            sendBroadcast(setting);
            break;
    	}
    	case R.id.collect_menu_back:
    	{
    		Intent home = new Intent();
    		home.setAction("ChangeContent");
    		home.putExtra("content", "Back");
    		sendBroadcast(home);
    		break;
    	}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it broadcasts "Back" and returns false without calling super, so this
		// key never finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Back");
			sendBroadcast(home);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Created on the main thread, so the worker's messages from onItemClick run here, where
	 * dialogs, toasts and UI work are allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW: {
				ProgressDialog dialog = (ProgressDialog)msg.obj;
				dialog.show();
				break;
			}
			case DISMISS:{
				ProgressDialog dialog = (ProgressDialog)msg.obj;
				dialog.dismiss();
				break;
			}
			case TONEXT:{
				ChannelInfo channelInfo = (ChannelInfo) msg.getData().getSerializable("channelInfo");
				Intent home = new Intent();
		        home.setAction("ChangeContent");
		        // A null or empty play bill selects "Player", otherwise "Player1"; the worker's
		        // bundle is copied onto the broadcast either way.
		        if(channelInfo.getPlayBill()==null||channelInfo.getPlayBill().size()==0)
		        {
		        	home.putExtra("content", "Player");
		        }
		        else{
		        	home.putExtra("content", "Player1");
		        }
		        home.putExtras(msg.getData());
		        sendBroadcast(home);
				break;
			}
			case NONETWORK:{
				Toast.makeText(Music.this, "无法获得节目单", Toast.LENGTH_LONG).show();
				break;
			}
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The dialog is built on the main thread and handed to the worker only as a message
		// payload for handler to show and dismiss.
		final ProgressDialog dialog = UtilTool.createProgressDialog(this, ProgressDialog.STYLE_SPINNER);
		final int pos = position;
		// In the favorites view the list is rebuilt from the database before the thread starts, so
		// pos indexes the current saved rows, mapped as in delete-all.
		if("收藏".equals(channelName))
		{
			Cursor cursor = DbHelper.selectMyChannel();
			list.clear();
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				Channel channel = new Channel(cursor.getString(2),cursor.getString(1),cursor.getString(3),"8","http://203.0.113.10/logo/"+cursor.getString(2));
				list.add(channel);
				cursor.moveToNext();
			}
			cursor.close();
		}
		final ArrayList<Channel> channels = new ArrayList<Channel>(list);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message mess = new Message();
				mess.what = SHOW;
				mess.obj = dialog;
				handler.sendMessage(mess);
		
		String id = channels.get(pos).getChannelID();
		boolean sina_ret = false;
		boolean tencent_ret = false;
		// The lookup runs off the main thread; its result goes to the player in TONEXT's bundle.
		ChannelInfo channelInfo = dataTransmitor.getChannelInfoByChannelID(dataTransmitor.getUser(Music.this), id); 
		// The Sina check runs only with a signed-in account and a non-empty Sina user name on the
		// channel; otherwise sina_ret stays false. The Tencent check below follows the same rule.
		if (ImportantValues.sina_account != null && channelInfo.getSina_userName() != null && !channelInfo.getSina_userName().equals("")) {
			String message = SinaCommHandler.GetUserRelation(ImportantValues.sina_account, channelInfo.getSina_userName(), channelInfo.getSina_userName());
			Log.v("music =========", message);
			sina_ret = SinaJsonParser.parseUserRelation(message);
		}
		if (ImportantValues.tencent_account != null && channelInfo.getTencent_userName() != null && !channelInfo.getTencent_userName().equals("")) {
			String message = TencentCommHandler.getUserRelation(ImportantValues.tencent_account.getToken(), ImportantValues.tencent_account.getTokenSecret(), channelInfo.getTencent_userName());
			Log.v("music =========", message);
			tencent_ret = TencentJsonParser.parseUserRelation(message, channelInfo.getTencent_userName());
		}
		// With no play bill, the dialog is dismissed and a toast is queued, and the code still
		// continues to the TONEXT steps below.
		if(channelInfo.getPlayBill()==null||channelInfo.getPlayBill().size()==0){
			Message msg = new Message();
			msg.what = DISMISS;
			msg.obj = dialog;
			handler.sendMessage(msg);
			handler.sendEmptyMessage(NONETWORK);
		}
		Message msg = new Message();
		msg.what = DISMISS;
		msg.obj = dialog;
		handler.sendMessage(msg);
		Message toNext = new Message();
		toNext.what = TONEXT;
		// The bundle carries the tapped position, both relation flags, the channel info and the
		// copy of the list to the player screen.
		Bundle bundle = new Bundle();
		bundle.putInt("channel", pos);
		
		bundle.putBoolean("sina_attention", sina_ret);
		bundle.putBoolean("tencent_attention", tencent_ret);
		
		bundle.putSerializable("channelInfo", channelInfo);
		bundle.putParcelableArrayList("channels",channels);
		toNext.setData(bundle);
		handler.sendMessage(toNext);
			}
		}).start();
	}

}
