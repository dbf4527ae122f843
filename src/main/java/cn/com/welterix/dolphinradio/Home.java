/*
 * Runs the home screen: a nine-cell grid whose cells each map to a channel type ID, plus an
 * options menu of navigation commands. Clicking a cell looks up that type's channels in the local
 * database through DBHelper. When none are stored, a worker thread fetches them with
 * DataTransmitor and writes them in a transaction, and only then navigates. Navigation is always a
 * "ChangeContent" broadcast whose "content" extra names the target, and the channel list is
 * reached through a TONEXT message carrying "channelList" and "channelName". Worker threads never
 * touch views; the progress dialog shows before a worker starts, and workers post DISMISS, TONEXT
 * and NONETWORK messages to handler, which runs on the main thread.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.helper.DataTransmitor;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.MyCell;
import cn.com.welterix.dolphinradio.model.MyCellWithBitmap;
import cn.com.welterix.dolphinradio.model.User;
import cn.com.welterix.dolphinradio.util.NineMenuAdapter;
import cn.com.welterix.dolphinradio.util.NineMenuWithBitmapAdapter;
import cn.com.welterix.dolphinradio.util.SmallTools;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page.
 * Display nine menus.
 *
 */
public class Home extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Both menu arrays are built in onCreate whatever the skin, and onItemClick indexes both with
	 * the clicked grid position, so each needs an entry for every cell.
	 */
	private MyCell[] menus;
	private MyCellWithBitmap[] menusWithBitmap;
	private DataTransmitor dataTransmitor = new DataTransmitor();
	private User user=null;
    private DBHelper	DbHelper = null;
    /**
     * Message codes for handler.
     */
    private static final int SHOW=0;
    private static final int DISMISS=1;
    private static final int TONEXT=2;
    private static final int NONETWORK=3;

    /**
     * Indexes of the entries in the "more" dialog's items array, so the order of that array must
     * match these values.
     */
    private static final int HELP=0;
    private static final int ABOUT=1;
    private static final int SKIN=2;
    private static final int LOGIN =3;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can show dialogs, broadcast and toast for the worker threads.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW:
				ProgressDialog Dialog=(ProgressDialog) msg.obj;
				Dialog.show();
				break;
			case DISMISS:
				ProgressDialog Dialogs=(ProgressDialog) msg.obj;
				Dialogs.dismiss();
				break;
			case TONEXT:
				Intent home=new Intent();
				home.setAction("ChangeContent");
				home.putExtra("content", "Music");
				// The message data holds the "channelList" and "channelName" entries built in
				// onItemClick, and they are copied into the broadcast as extras.
				home.putExtras(msg.getData());
				sendBroadcast(home);
				break;
			case NONETWORK:
				Toast.makeText(Home.this, "无法获得数据", Toast.LENGTH_LONG).show();
				break;
			
			}
		}	
	};

	/**
	 * Empty means the default skin; any other value selects images loaded from files instead of
	 * resources.
	 */
	private String customSkinName = "";

	/**
	 * 刚创建时初始化
	 */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        customSkinName = UtilTool.getSkinParameter(this);
        user = dataTransmitor.getUser(this);
    	DbHelper = new DBHelper(this);
        setContentView(R.layout.home);
        TextView id_home_top=(TextView)findViewById(R.id.id_home_top);
		
        if(!customSkinName.equals(""))
        {
        	// With a custom skin, the top bar image is loaded from the skin folder under
        	// SmallTools.getFileSavePath rather than from resources.
        	Drawable d = Drawable.createFromPath(SmallTools.getFileSavePath(this)+"skin/home_buttom.png");
        	id_home_top.setBackgroundDrawable(d);
        }
		else
		{
			id_home_top.setBackgroundResource(R.drawable.home_buttom);
		}
		UtilTool.setlayout(this, id_home_top, false);
		
        GridView nineCellView=(GridView)findViewById(R.id.home_nineMenu);
        UtilTool.setlayout(this, nineCellView, false);
        nineCellView.setSelector(R.drawable.ninemenuselect_drawable);
        menus=new UtilTool().getMenus(this);
        menusWithBitmap = new UtilTool().getMenusWithBitmap(this);
        // The adapter must match the array that onItemClick reads names and type IDs from: menus
        // for the default skin, menusWithBitmap for a custom one.
        if(customSkinName.equals(""))
        {
        	nineCellView.setAdapter(new NineMenuAdapter(this,menus));
        }
        else
        {
        	nineCellView.setAdapter(new NineMenuWithBitmapAdapter(this,menusWithBitmap));
        }
        nineCellView.setOnItemClickListener(this);
    }

	/**
	 * 创建顶部menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 顶部menu功能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home_menu_search:{
			Intent home=new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "ShowDialog");
			sendBroadcast(home);
			break;
		}
		case R.id.home_menu_set:{
			Intent home=new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Setting");
			sendBroadcast(home);
			break;
		}
		case R.id.home_menu_more:{
			// Item order here is what the HELP, ABOUT, SKIN and LOGIN constants index into.
			String[] items={"帮助","关于","换肤","进入微博"};
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case HELP:{
						Intent home=new Intent();
						home.setAction("ChangeContent");
						home.putExtra("content", "help");
						sendBroadcast(home);
						return;
					}
					case ABOUT:{
						Intent home=new Intent();
						home.setAction("ChangeContent");
						home.putExtra("content", "about");
						sendBroadcast(home);
						return;
					}
					case SKIN:{
						Intent home=new Intent();
						home.setAction("ChangeContent");
						home.putExtra("content", "skin");
						sendBroadcast(home);
						return;
					}
					case LOGIN:{
						Intent home=new Intent();
						home.setAction("ChangeContent");
						home.putExtra("content", "Select");
						sendBroadcast(home);
						return;
					}
					default:
						return;
					}
				}
			}).create().show();	
			break;
		}
		case R.id.home_menu_community:{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Each replaceFirst fills the next "#": the first gets the device IMSI, the second a
			// fixed software tag.
			Uri content_uri_browsers = Uri.parse("http://203.0.113.112/wapforum/index.jsp?imsi=#&software=#"
					.replaceFirst("#", UtilTool.getIMSI(this)).replaceFirst("#", "DolphinRadioV1.0AD1.5"));
			intent.setData(content_uri_browsers);
			// The class name pins the stock browser activity; if that activity is absent,
			// startActivity throws ActivityNotFoundException.
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			startActivity(intent);
			break;
		}
		case R.id.home_menu_update:{	
		    Intent intent=new Intent();
			// The dialog is created and shown on the main thread; the worker only dismisses it
			// through handler messages.
			final ProgressDialog Dialog=UtilTool.createProgressDialog(this,ProgressDialog.STYLE_SPINNER);
			Dialog.show();
			new Thread(new Runnable() {		
				@Override
				public void run() {
					ArrayList<Channel> list = new ArrayList<Channel>();//获取到频道列表
					// Fetches type IDs "1" through "7" in turn and concatenates their lists;
					// recommendations are fetched separately below, and "8" is never fetched.
					for(int i=1;i<8;i++){
						ArrayList<Channel> channelList = (ArrayList<Channel>) dataTransmitor.getChannelListByTypeID(user, i+"");
						list.addAll(channelList);
					}
					// An empty combined list only raises the toast; the thread still goes on to
					// refresh the recommendations.
					if(list.size()==0){
						handler.sendEmptyMessage(NONETWORK);
					}else{
						DbHelper.beginTransaction();
						DbHelper.updateChannel(list,null);//更新频道列表
						// If the dialog is no longer showing, the transaction ends without
						// setTransactionSuccessful and the thread returns, skipping the
						// recommendation refresh and the final DISMISS.
						if(!Dialog.isShowing()){
							DbHelper.endTransaction();
							return;
						}else{
							DbHelper.setTransactionSuccessful();
							DbHelper.endTransaction();
						}
					}
					//进行推荐的获取，更新层无trycatch功能，return之后不显示加载条了
					ArrayList<Channel> channelList =(ArrayList<Channel>) dataTransmitor.getRecommendChannelList(user);
					if(channelList.size()==0){
						handler.sendEmptyMessage(NONETWORK);
					}else{
				    	DbHelper.beginTransaction();
						DbHelper.updateRecommendChannel(channelList);
						if(!Dialog.isShowing()){
							DbHelper.endTransaction();
							return;
						}else{
							DbHelper.setTransactionSuccessful();
							DbHelper.endTransaction();
						}
					}
					// Reached only when neither commit step returned early, so the dialog is
					// dismissed after both writes.
					Message msg=new Message();
					msg.what=DISMISS;
					msg.obj=Dialog;
					handler.sendMessage(msg);
				}
			
		}).start();
			
			break;
		}
		case R.id.home_menu_exit:{
			Intent home=new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Back");
			sendBroadcast(home);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 当点击Back(返回)键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean disallow = true;	
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent home=new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Back");
			sendBroadcast(home);
			disallow = false;
		}
		
		else{
			disallow  = super.onKeyDown(keyCode, event);
		}
		return disallow ;
	}

	
	/**
	 * 当点击九宫格的某个按纽
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The skin is read again on each click rather than taken from the field, and this local
		// shadows the field; it decides which array supplies typeId and the screen name.
		String customSkinName = UtilTool.getSkinParameter(this);
		MyCell menu=menus[position];
		MyCellWithBitmap menuWithBitmap = menusWithBitmap[position];
		
		String typeId=menu.getTypeID();
		if(!customSkinName.equals(""))
		{
			typeId=menuWithBitmap.getTypeID();
		}
		final List<Channel> list=new ArrayList<Channel>();//获取到频道列表
		// Type "0" is the recommendation list, "8" the saved channels, and every other ID a
		// channel type; for example, a cell with type "3" goes to selectChannelByTypeID("3").
		Cursor cursor;	
		//获取推荐列表
		if(typeId.equals("0")){
			cursor=DbHelper.selectRecommendChannel();
			// Nothing is cached, so the list is fetched on a worker thread, and navigation happens
			// from there after the write commits.
			if(cursor.getCount()==0){
				
				final ProgressDialog Dialog=UtilTool.createProgressDialog(this,ProgressDialog.STYLE_SPINNER);
				Dialog.show();
				new Thread(new Runnable() {		
					@Override
					public void run() {
                        //进行推荐的获取，更新层无trycatch功能，return之后不显示加载条了
						ArrayList<Channel> channelList =(ArrayList<Channel>) dataTransmitor.getRecommendChannelList(user);
						// With no data, the dialog is dismissed before the NONETWORK toast, and
						// the user stays on this screen.
						if(channelList.size()==0){
							Message msg=new Message();
							msg.what=DISMISS;
							msg.obj=Dialog;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(NONETWORK);
						}else{
							Message msg=new Message();
							msg.what=DISMISS;
							msg.obj=Dialog;
							list.addAll(channelList);
							Message tonext=new Message();	
							Bundle data=new Bundle();
							// list is declared as List but built as an ArrayList, which this cast
							// relies on; Channel must be Parcelable to go into the Bundle.
							data.putParcelableArrayList("channelList", (ArrayList<? extends Parcelable>) list);
							if(!customSkinName.equals(""))
							{
								data.putString("channelName", menuWithBitmap.getName());
							}
							else
							{
								data.putString("channelName", menu.getName());
							}
							tonext.setData(data);
							tonext.what=TONEXT;
							tonext.obj=Dialog;									
					    	DbHelper.beginTransaction();
							DbHelper.updateRecommendChannel(list);
							// msg and tonext are sent only after a successful commit; if the
							// dialog was closed in the meantime, the write is not marked
							// successful and no navigation happens.
							if(!Dialog.isShowing()){
								DbHelper.endTransaction();
								return;
							}else{
								DbHelper.setTransactionSuccessful();
								DbHelper.endTransaction();
				                handler.sendMessage(msg);
				                handler.sendMessage(tonext);
							}
						}
					}
				   }).start();	
			}else{
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// Cached recommended rows take the cell's own typeId ("0") as their type, not
					// a stored column.
					Channel channel = new Channel(cursor.getString(2), cursor.getString(1), cursor.getString(3), typeId, "http://203.0.113.182/logo/"+cursor.getString(2));
					list.add(channel);
					cursor.moveToNext();
				}
				Message tonext=new Message();	
				Bundle data=new Bundle();
				data.putParcelableArrayList("channelList", (ArrayList<? extends Parcelable>) list);
				if(!customSkinName.equals(""))
				{
					data.putString("channelName", menuWithBitmap.getName());
				}
				else
				{
					data.putString("channelName", menu.getName());
				}
				tonext.setData(data);
				tonext.what=TONEXT;
				handler.sendMessage(tonext);
			}
			cursor.close();
			DbHelper.close();
		}
		else
		{
			if(typeId.equals("8")){
				// Saved channels are only read locally, with no network fallback; an empty result
				// shows a toast instead of navigating.
				cursor = DbHelper.selectMyChannel();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					Channel channel = new Channel(cursor.getString(2), cursor.getString(1), cursor.getString(3), typeId, "http://203.0.113.182/logo/"+cursor.getString(2));
					list.add(channel);
					cursor.moveToNext();
				}
				if(list.size()==0){
					Toast.makeText(this, "还没有收藏", Toast.LENGTH_LONG).show();
				}else{
					Message tonext = new Message();
					Bundle data = new Bundle();
					data.putParcelableArrayList("channelList", (ArrayList<? extends Parcelable>) list);
					if(!customSkinName.equals(""))
					{
						data.putString("channelName", menuWithBitmap.getName());
					}
					else
					{
						data.putString("channelName", menu.getName());
					}
					tonext.setData(data);
					tonext.what = TONEXT;
                    handler.sendMessage(tonext);
				}
				cursor.close();
				DbHelper.close();
				// Returning here keeps the saved-channel case out of the type-ID lookup below.
				return;
			}
			
			cursor = DbHelper.selectChannelByTypeID(typeId);
			if(cursor.getCount()==0){
			    // A final copy is needed so the anonymous Runnable can capture the type ID.
			    final  String typeid=typeId;
				final ProgressDialog Dialog=UtilTool.createProgressDialog(this,ProgressDialog.STYLE_SPINNER);
				Dialog.show();
				new Thread(new Runnable() {		
					@Override
					public void run() {
						ArrayList<Channel> channelList = (ArrayList<Channel>) dataTransmitor.getChannelListByTypeID(user, typeid);
				    	if(channelList.size()==0){
				    		Message msg=new Message();
							msg.what=DISMISS;
							msg.obj=Dialog;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(NONETWORK);
				    	}else{
						    DbHelper.beginTransaction();
							DbHelper.updateChannel(channelList,typeid);
							// When the dialog was closed, the transaction ends without being
							// marked successful, and no DISMISS or TONEXT message is sent.
							if(!Dialog.isShowing()){
								DbHelper.endTransaction();
							}else{
								DbHelper.setTransactionSuccessful();
								DbHelper.endTransaction();
								Message msg=new Message();
								msg.what=DISMISS;
								msg.obj=Dialog;
								handler.sendMessage(msg);
								list.addAll(channelList);
								Message tonext=new Message();	
				                 
								Bundle data=new Bundle();
								data.putParcelableArrayList("channelList", (ArrayList<? extends Parcelable>) list);
									if(!customSkinName.equals(""))
									{
										data.putString("channelName", menuWithBitmap.getName());
									}
									else
									{
										data.putString("channelName", menu.getName());
									}
								tonext.setData(data);
								tonext.what=TONEXT;
                                handler.sendMessage(tonext);
                                // On this path the worker also closes the helper once navigation
                                // is queued.
                                DbHelper.close();
							}
				    	}
					}
				   }).start();				
			}else{
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// Unlike the recommended and saved paths, the type here comes from column 4 of
					// the stored row.
					Channel channel = new Channel(cursor.getString(2), cursor.getString(1), cursor.getString(3), 
							cursor.getString(4), "http://203.0.113.182/logo/"+cursor.getString(2));
					list.add(channel);
					cursor.moveToNext();
				}
				Message tonext=new Message();	
				Bundle data=new Bundle();
				data.putParcelableArrayList("channelList", (ArrayList<? extends Parcelable>) list);
				if(!customSkinName.equals(""))
				{
					data.putString("channelName", menuWithBitmap.getName());
				}
				else
				{
					data.putString("channelName", menu.getName());
				}
				tonext.setData(data);
				tonext.what=TONEXT;
				handler.sendMessage(tonext);
			}
			cursor.close();
			DbHelper.close();
		 }
		
	}
	
}
