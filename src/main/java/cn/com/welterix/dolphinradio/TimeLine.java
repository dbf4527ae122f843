package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.Broadcast.BootReceiver;
import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.model.AccountList;
import cn.com.welterix.dolphinradio.model.MessageInfo;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class TimeLine extends Activity{
	public static AccountInfo tencent_account;		//腾讯账号信息
	public static AccountInfo sina_account;			//新浪账号信息
	private AccountList sina_accountList;           //存放新浪账号列表
	private AccountList tencent_accountList;        //存放腾讯微博账号列表
	private int position;                           //账号在账号列表中的位置
	private ListView list;                          //微博内容列表
	private TextView img_home;                      //微博首页按钮
	private TextView send_msg;                      //发表微博按钮
	private TextView my_msg;                        //我的微博按钮
	private MessageListAdapter adapter;             
	private ArrayList<MessageInfo> msgList;         //存放微博消息列表
	private Handler mHandler;                       //显示微博消息的handler
	private int msg_toloadImage=1;                  //消息的常量标志
	private int msg_error=2;                        //消息出错的常量标志
	private int msg_error_image=3;                  //图片出错的常量标志
	private static final int IO_BUFFER_SIZE = 4 * 1024;          //流的大小   
	private ProgressDialog mProgressDlg;                         //加载进度条
	private UpdateDataTask task;                                 //更新微博消息的异步线程
	private Timer timer;                                         //未读消息的定时器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取手机皮肤图片
		final String customSkinName=UtilTool.getSkinParameter(TimeLine.this);
		setContentView(R.layout.timeline);
		sina_accountList=Login.sina_accountList;
		tencent_accountList=Login.tencent_accountList;
		msgList=new ArrayList<MessageInfo>();
		//取出传过来的账号在账号列表中的位置
		Intent intent=getIntent();
		position=intent.getExtras().getInt("position");
		//为账号信息进行初始化
		if(ImportantValues.type.equals("0"))
		{
			if(ImportantValues.tencent_account==null)
			{
			tencent_account=tencent_accountList.getAllAccounts().get(position);
			}
			else
			{
				tencent_account=ImportantValues.tencent_account;
			}
		}
		else if(ImportantValues.type.equals("1"))
		{
			if(ImportantValues.sina_account==null)
			{
				sina_account=sina_accountList.getAllAccounts().get(position);
			}
			else
			{
				sina_account=ImportantValues.sina_account;
			}
		}
		img_home=(TextView)findViewById(R.id.home_button);
		send_msg=(TextView)findViewById(R.id.msg_send);
		my_msg=(TextView)findViewById(R.id.my_msg);
		img_home.setSelected(true);
		//加载微博消息列表
		initListData();
		//显示微博消息列表
		adapter=new MessageListAdapter(TimeLine.this, msgList);
		list.setAdapter(adapter);
		//消息更新处理
		final Handler updateHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					update();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		//启动定时器
		timer=new Timer();
		TimerTask timerTask=new TimerTask() {
			@Override
			public void run() {
				Message message=new Message();
				message.what=1;
				updateHandler.handleMessage(message);
			}
		};
		//定时延迟1秒，每隔1分钟更新一次
		timer.schedule(timerTask, 1000, 1*60*1000);
		//微博首页按钮
		img_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				img_home.setSelected(true);
				send_msg.setSelected(false);
				my_msg.setSelected(false);
				initListData();
			}
		});
		//发表微博按钮
		send_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				img_home.setSelected(false);
				send_msg.setSelected(true);
				my_msg.setSelected(false);
				if(!customSkinName.equals("")){
					img_home.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/home.png"));
					send_msg.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/send_msg_s.png"));
					my_msg.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/my_msg.png"));
				}else{
					img_home.setBackgroundResource(R.drawable.home);
					send_msg.setBackgroundResource(R.drawable.send_msg_s);
					my_msg.setBackgroundResource(R.drawable.my_msg);
				}
				//通知主界面切换到发表微博页面
				Intent sendIntent=new Intent();
				sendIntent.setAction("ChangeContent");
				sendIntent.putExtra("content", "SendMsg");
				sendBroadcast(sendIntent);
			}
		});
		//我的微博按钮
		my_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				img_home.setSelected(false);
				send_msg.setSelected(false);
				my_msg.setSelected(true);
				initListData();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		//停止定时器
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.homeline, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	//下拉菜单处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case R.id.homeline_menu_refresh:
				//刷新
				initListData();
				break;
			case R.id.homeline_menu_gohome:
				//返回播放主页面
				Intent home=new Intent();
				home.setAction("ChangeContent");
				home.putExtra("content", "BackHome");
				sendBroadcast(home);
				ImportantValues.type="2";
				ImportantValues.sina_account=sina_account;
				ImportantValues.tencent_account=tencent_account;
				break;
			case R.id.homeline_menu_exit:
				//退出
				Intent exit= new Intent();
				exit.setAction("ChangeContent");
				exit.putExtra("content", "BackHome");
				sendBroadcast(exit);
				if(ImportantValues.type.equals("0"))
					ImportantValues.tencent_isLogin=false;
				else if(ImportantValues.type.equals("1"))
					ImportantValues.sina_isLogin=false;
				ImportantValues.type="2";
				ImportantValues.sina_account=null;
				ImportantValues.tencent_account=null;
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//初始化微博消息列表
	public void initListData(){
		if(mProgressDlg == null){
			mProgressDlg = new ProgressDialog(TimeLine.this);
		}
		mProgressDlg.setMessage("正在加载...");
		//获取手机皮肤图片
		String customSkinName=UtilTool.getSkinParameter(TimeLine.this);
		list=(ListView)findViewById(R.id.list_msg);
		if (img_home.isSelected()) {
			if(!customSkinName.equals("")){
				img_home.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/home_s.png"));
				send_msg.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/send_msg.png"));
				my_msg.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/my_msg.png"));
			}else{
				img_home
						.setBackgroundResource(R.drawable.home_s);
				my_msg.setBackgroundResource(R.drawable.my_msg);
				send_msg.setBackgroundResource(R.drawable.send_msg);
			}
		} else if (my_msg.isSelected()) {
			if(!customSkinName.equals("")){
				img_home.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/home.png"));
				send_msg.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/send_msg.png"));
				my_msg.setBackgroundDrawable(Drawable.createFromPath(SmallTools.getFileSavePath(TimeLine.this)+"skin/my_msg_s.png"));
			}else{
				img_home
						.setBackgroundResource(R.drawable.home);
				my_msg.setBackgroundResource(R.drawable.my_msg_s);
				send_msg.setBackgroundResource(R.drawable.send_msg);
			}
		}
		task = new UpdateDataTask();
		task.execute((Void) null);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == msg_toloadImage) {
					adapter.notifyDataSetChanged();
				}
				if (msg.arg1 == msg_error) {
					Toast.makeText(TimeLine.this,R.string.playError, Toast.LENGTH_SHORT).show();

				}
				if(msg.arg1==msg_error_image){
					Toast.makeText(TimeLine.this, R.string.picError,Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	//更新微博消息异步请求
	private class UpdateDataTask extends AsyncTask<Void, Void, Boolean> {
		public UpdateDataTask() {
			super();
		}
		@Override
		protected void onPreExecute() {
			if (mProgressDlg == null) {
				mProgressDlg = new ProgressDialog(TimeLine.this);
			}
			mProgressDlg.show();
			mProgressDlg.setCancelable(false);
		}
		@Override
		protected Boolean doInBackground(Void... unused) {
			String msg = null;
			try {
				//首页消息界面
				if (img_home.isSelected()) {
					//当为腾讯微博时
					if (ImportantValues.type.equals("0")) {
						msg = TencentCommHandler.getHomeMsg(tencent_account.getToken(),
								tencent_account.getTokenSecret(), TencentType.PageFlag.PageFlag_First, 20);
						msgList = TencentJsonParser.parserTimeline(msg);
					}
					//当为新浪微博时
					else if (ImportantValues.type.equals("1")) {
						msg = SinaCommHandler.getHomeTimeline(sina_account);
						try {
							msgList = SinaJsonParser.parseTimeline(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							throw e;
						}
					}
				}
				//我的微博的消息界面
				else if (my_msg.isSelected()) {
					if(ImportantValues.type.equals("0")){
						msg=TencentCommHandler.getMyMsg(tencent_account.getToken(), tencent_account.getTokenSecret(), TencentType.PageFlag.PageFlag_First, 20);
						msgList=TencentJsonParser.parserMyTimeline(msg);
					}else if(ImportantValues.type.equals("1")){
						msg=SinaCommHandler.getMyTimeline(sina_account);
						try {
							msgList=SinaJsonParser.parseTimeline(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							throw e;
						}
					}
				}
				//开启线程加载服务器的图片
				if (msgList != null)
					new DownLoadImageThread(msgList).start();
			} catch (Exception e) {
				Log.v("showLog","mHandler msgerror");
				Log.v("showLog","mHandler msgerror");
				Message error = mHandler.obtainMessage();
				error.arg1 = msg_error;
				mHandler.sendMessage(error);// 如果网络异常，提示错误信息
			}
			return true;
		}
		//加载数据到list中
		protected void onPostExecute(Boolean result) {
			adapter = new MessageListAdapter(TimeLine.this, msgList);
			list.setAdapter(adapter);
			if(mProgressDlg != null){
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		}
	}
	//刷新数据
	private void update() {
		String result = null;
		String type_name = null;
		//腾讯的数据更新
		if (ImportantValues.type.equals("0")) {
			String res = TencentCommHandler.unReadCount(tencent_account.getToken(),
					tencent_account.getTokenSecret());
			Log.v("res", res);
			result = TencentJsonParser.parserUnReadCount(res);
			type_name = "腾讯微博";
		}
		//新浪的数据更新
		else if (ImportantValues.type.equals("1")) {
			String res = SinaCommHandler.unReadCount(sina_account);
			Log.v("res", res);
			result = SinaJsonParser.parseUnreadMessage(res);
			type_name = "新浪微博";
		}
		Intent intent = new Intent(TimeLine.this, BootReceiver.class);
		intent.setAction("com.android.update.NEW_STATUS");
		intent.putExtra("unread_count", result);
		Log.v("HomeLine", "refresh");
		//有未读消息时，弹出消息
		if (result != null && Integer.parseInt(result) != 0) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon,
					"海豚收音机正在运行中", System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent cIntent = new Intent(this, Main.class);
			cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					cIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(this, "海豚收音机", type_name + "有"
					+ result + "个未读消息", contentIntent);
			nm.notify(R.string.app_name, notification);
		}
	}
	//显示图片
	private void loadImage(MessageInfo msgInfo, Bitmap bm) {
		msgInfo.setHead(bm);
		Message msg = mHandler.obtainMessage();
		msg.arg1 = msg_toloadImage;
		mHandler.sendMessage(msg);
	}
	//开启线程来加载服务器图片
	class DownLoadImageThread extends Thread {
		ArrayList<MessageInfo> list;
		DownLoadImageThread(ArrayList<MessageInfo> list) {
			this.list = list;
		}
		public void run() {
			for (int i = 0; i < list.size(); i++) {
				try {
					loadImage(list.get(i), PicUtil
							.getBitmapFromUrl(list.get(i).getHeadUrl()));
					Log.v("showLog","loadImage-->"+i+"图片");
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = msg_error_image;
					mHandler.sendMessage(msg);// 如果网络异常，提示错误信息
				}
			}
		}
	}
}
