/*
 * An Android screen for setting a radio channel's timed play and timed stop. It takes a channel
 * and a list position from the launching intent, then fills its fields either from a saved timer
 * or from the current clock. Two time pickers and a play-method dialog write into shared fields.
 * The save button reads those fields to schedule or cancel two daily AlarmManager broadcasts,
 * stores the timer through DBHelper, and broadcasts that this view should go back and whether any
 * start timer is on. Every picker and dialog callback runs on the UI thread, so the save handler
 * sees the latest values.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.TimeChannel;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.util.Calendar;

public class ClockSet1 extends Activity {
	/**
	 * Holds the channel from the intent extras. setAutoStopInfo may later swap it for a
	 * TimeChannel rebuilt from the database row.
	 */
	private Channel channel = null; 
	private TimePicker time_edit = null;
	private Button save = null;
	private Button exit = null;
	private DBHelper DbHelper = null;
	/**
	 * The list position from the intent, sent back in every "ChangeContent" broadcast.
	 */
	private int position = 0;
	private ToggleButton autoStartSwitch;
	private ToggleButton autoStopSwitch;
	private TextView autoStartTime;
	private TextView autoStopTime;
    private TextView playMethod;
	/**
	 * select_open_clock is not read anywhere in this class.
	 */
	private boolean select_open_clock = true;
	private RelativeLayout relative1;
	private RelativeLayout relative2;
	private RelativeLayout relative3;
	private Spinner s1;
	/**
	 * closeHour and closeMinute, with clockHour and clockMinute below, are the values each
	 * time-picker dialog opens at. They are not the values scheduled on save.
	 */
	private int closeHour = 0;// 关闭时间的小时
	private int closeMinute = 0;// 关闭时间的分钟
	private int clockHour = 0;// 时钟小时
	private int clockMinute = 0;// 时钟分钟
	/**
	 * Zero-padded "HH:mm" text of the start time, saved as the TimeChannel time. It starts as
	 * "00:00" while startHour and startMinute start at 0.
	 */
	private String startTime = "00:00";
	/**
	 * Empty until the stop picker or setAutoStopInfo fills it. The save handler only sets a stop
	 * alarm when this holds a colon after its first character.
	 */
	private String stopTime = "";
	/**
	 * 0 means once, 1 means every day, and 2 means custom days taken from selected. This matches
	 * the item index in R.array.playTimes.
	 */
	private int playMethodId=0;
	/**
	 * One flag per item of R.array.select_days. The custom-days dialog writes into it directly,
	 * and save joins it into the method string.
	 */
	boolean[] selected = new boolean[7];
	/**
	 * Wires the views and listeners, then loads either a saved timer or the current time. Both
	 * extras must be present, because getExtras() is used without a null check.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbHelper = new DBHelper(this);
        setContentView(R.layout.dialog_add_clock1);
        Bundle b = this.getIntent().getExtras();  
        Object temp=b.get("channel");
        position = b.getInt("position");
        
        autoStartSwitch=(ToggleButton)findViewById(R.id.autoStartSwitch);
        autoStopSwitch=(ToggleButton)findViewById(R.id.autoStopSwitch);
        autoStartTime=(TextView)findViewById(R.id.autoStartTime);
        autoStopTime=(TextView)findViewById(R.id.autoStopTime);
        playMethod=(TextView)findViewById(R.id.playMethod);
        autoStartTime.setText("播放时间：00:00");
        autoStopTime.setText("关闭时间：00:00");
        playMethod.setText("播放方式：一次");
        
        relative1=(RelativeLayout)findViewById(R.id.relative1);
        relative1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAutoStartTimePicker();
			}
		});
        relative2=(RelativeLayout)findViewById(R.id.relative2);
        relative2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAutoStopTimePicker();
			}
		});
        relative3=(RelativeLayout)findViewById(R.id.relative3);
        relative3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlayMethod();
			}
		});
        
        autoStartSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(autoStartSwitch.isChecked()){
					relative1.setVisibility(View.VISIBLE);
				}else{
					relative1.setVisibility(View.GONE);
				}
			}
		});
        autoStopSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(autoStopSwitch.isChecked()){
					relative2.setVisibility(View.VISIBLE);
				}else{
					relative2.setVisibility(View.GONE);
				}
			}
		});
        
        exit = (Button) findViewById(R.id.exit_button);
        exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DbHelper.close();
				back();
			}
		});
        save = (Button) findViewById(R.id.save_button);
        save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String state="";
				if(autoStartSwitch.isChecked()){
					state="1";
				}else{
					state="0";
				}
				// time_edit is created further down in onCreate, so it exists by the time any
				// click can run.
				time_edit.clearFocus();
				int openHour=0;
				int openMinute=0;
				// When both switches are on, only the start values are copied into clockHour and
				// clockMinute. The stop alarm still uses stopHour and stopMinute directly.
				if(autoStartSwitch.isChecked()){
					openHour=startHour;
					openMinute=startMinute;
					clockHour=openHour;
					clockMinute=openMinute;
				}else if(autoStopSwitch.isChecked()){
					openHour=stopHour;
					openMinute=stopMinute;
					closeHour=openHour;
					closeMinute=openMinute;
				}
				String stopStatus="";
				if(autoStopSwitch.isChecked()){
					stopStatus="1";
				}else{
					stopStatus="0";
				}
				// Builds the stored play-method string. Custom mode gives seven "1"/"0" flags
				// joined by "|". For example, selected {true,false,false,false,false,false,true}
				// gives "1|0|0|0|0|0|1".
				StringBuffer mathod = new StringBuffer();
				switch(playMethodId){
				case 0:
					mathod.append("0");
					break;
				case 1:
					mathod.append("1");
					break;
				case 2:
					for (int i = 0; i < 7; i++) {
						if(6==i){
							mathod.append(selected[i]?"1":"0");
						} else {
							mathod.append(selected[i]?"1|":"0|");
						}
							
					}
					break;
				}
				// The switch states become "1"/"0" strings, and the time strings are the padded
				// ones made by the pickers or the load methods.
				TimeChannel timechannel = new TimeChannel(channel.getChannelID(),channel.getChannelName(),channel.getUrl(),channel.getTypeID(),channel.getLogoPath(),state,startTime,mathod.toString(),stopTime,stopStatus);
				Intent inten = new Intent();
        		inten.setAction("com.android.alarmclock.ALARM_ALERT");
        		inten.putExtra("channleID", timechannel.getChannelID());
        		// The start and stop PendingIntents share one request code, the channel ID. They
        		// are still told apart because their intent actions differ. For that reason the
        		// channel ID must parse as an int, or Integer.parseInt throws.
        		PendingIntent sender;
        		
        		
        		 if(timechannel.getState().equals("1")){//开启定时器
                 	Calendar calendar=Calendar.getInstance();
                     long time=System.currentTimeMillis();//当前系统时间的毫秒数
                     calendar.setTimeInMillis(time);
                     // The trigger is the chosen hour and minute today, or tomorrow when that
                     // moment has already passed, then once every INTERVAL_DAY.
                     calendar.set(Calendar.HOUR_OF_DAY, startHour);
                     calendar.set(Calendar.MINUTE, startMinute);
                     calendar.set(Calendar.SECOND, 0);
                     calendar.set(Calendar.MILLISECOND, 0);
                     if(calendar.getTimeInMillis()<time)calendar.add(Calendar.DAY_OF_MONTH, 1);
        			 // FLAG_CANCEL_CURRENT drops any earlier start broadcast for this channel, so
        			 // saving again replaces it rather than adding a second one.
        			 sender = PendingIntent.getBroadcast(ClockSet1.this, Integer.parseInt(timechannel.getChannelID()) , inten, PendingIntent.FLAG_CANCEL_CURRENT);
        			 AlarmManager am;
        			 am = (AlarmManager) getSystemService(ALARM_SERVICE);
        			 am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, sender);
                     Log.v("vv", "set start alarm "+startHour+":"+startMinute);
                 }else{//关闭定时器
                	 AlarmManager am;
         			 am = (AlarmManager) getSystemService(ALARM_SERVICE);
         			 // Building the same action and request code gives a matching PendingIntent,
         			 // which is what am.cancel needs to remove the alarm that is already
         			 // scheduled.
         			 sender = PendingIntent.getBroadcast(ClockSet1.this, Integer.parseInt(timechannel.getChannelID()) , inten, PendingIntent.FLAG_CANCEL_CURRENT);
         			 am.cancel(sender);
                 }
        		 
        		 inten = new Intent();
        		// A fresh intent with the stop action keeps the stop alarm separate from the start
        		// alarm set above.
        		inten.setAction("com.android.alarmclock.ALARM_ALERT_STOP");
        		inten.putExtra("channleID", timechannel.getChannelID());
        		// indexOf(":")>0 needs a real "HH:mm" value, so an empty stopTime fails this test.
        		// When the status is "1" but no time was ever chosen or loaded, neither branch
        		// runs and any earlier stop alarm stays as it was.
        		if(timechannel.getStopStatus().equals("1")&&timechannel.getStopTime().indexOf(":")>0){//开启定时器
        			Calendar calendar=Calendar.getInstance();
	                long time=System.currentTimeMillis();//当前系统时间的毫秒数
	                calendar.setTimeInMillis(time);
                     // Uses stopHour and stopMinute, which only the stop picker or setAutoStopInfo
                     // set. Their default is 0:00.
                     calendar.set(Calendar.HOUR_OF_DAY, stopHour);
                     calendar.set(Calendar.MINUTE, stopMinute);
                     calendar.set(Calendar.SECOND, 0);
                     calendar.set(Calendar.MILLISECOND, 0);
                     if(calendar.getTimeInMillis()<time)calendar.add(Calendar.DAY_OF_MONTH, 1);

        			 sender = PendingIntent.getBroadcast(ClockSet1.this, Integer.parseInt(timechannel.getChannelID()) , inten, PendingIntent.FLAG_CANCEL_CURRENT);
        			 AlarmManager am;
        			 am = (AlarmManager) getSystemService(ALARM_SERVICE);
        			 am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, sender);
        			 Log.v("vv", "set close alarm "+stopHour+":"+stopMinute);
                 }else if(timechannel.getStopStatus().equals("0")){//关闭定时器
                	 AlarmManager am;
                	 am = (AlarmManager) getSystemService(ALARM_SERVICE);
                	 sender = PendingIntent.getBroadcast(ClockSet1.this, Integer.parseInt(timechannel.getChannelID()) , inten, PendingIntent.FLAG_CANCEL_CURRENT);
         			 am.cancel(sender);
                 }
        		 
        		// The row is written after the alarms are scheduled, and DbHelper is closed right
        		// after.
        		DbHelper.insertTimeChannel(timechannel);
        		DbHelper.close();
				Intent home = new Intent();
				home.setAction("ChangeContent");
				home.putExtra("position", position);
				home.putExtra("content", "Back");
				ClockSet1.this.sendBroadcast(home);
				// alarmSet is worked out from every stored timer, not only this one, so the
				// broadcast tells whether any start timer at all is still on.
				boolean alarmSet = false;
				// 广播是否还有开启的闹钟
				Cursor list = UtilTool.getAllTimeChannel(DbHelper);
				if(list.getCount() > 0){
					list.moveToFirst();
					while(!list.isAfterLast()){
						// Column 4 holds the start on/off state, the same index setAutoStopInfo
						// reads as state. alarmSet becomes true if any stored channel has its
						// start timer on.
						if(list.getString(4).equals("1")){
							alarmSet = true;
						}
						list.moveToNext();
					}
				}
				list.close();
				Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
				alarmChanged.putExtra("alarmSet", alarmSet);
				ClockSet1.this.sendBroadcast(alarmChanged);
			}
		});
        // This picker is only used for clearFocus in the save handler. The dialogs make their own
        // pickers.
        time_edit = new TimePicker(this);
        time_edit.setIs24HourView(true);
        time_edit.setEnabled(true);
        if(temp instanceof TimeChannel){
        	channel = (TimeChannel)temp;
        	// The play method is read from the channel passed in, before setAutoStopInfo may
        	// replace channel with the database copy.
        	String mathod=((TimeChannel) channel).getMathod();//获取播放方式
        	// Order matters: setAutoStopInfo may rebuild channel from the database, and
        	// setAutoStartInfo then reads the start time and state from that refreshed object.
        	setAutoStopInfo();
        	setAutoStartInfo();
        	if(mathod.equals("0")){
				playMethod.setText("播放方式：一次");
			}else if(mathod.equals("1")){
				playMethod.setText("播放方式：每天");
				playMethodId=1;
			}else{
				playMethod.setText("播放方式：自定义");
				playMethodId=2;
				// Splits the "|"-joined flags back into selected. A "0" clears a day, and any
				// other value sets it.
				String[] mathods=mathod.split("\\|");
				for (int i = 0; i < mathods.length; i++) {
					if(mathods[i].equals("0"))
						selected[i]=false;
					else
						selected[i]=true;
				}
			}
        }
        else{
        	// A new timer, so both pickers open at the current hour and minute.
        	channel = (Channel)temp;
        	Calendar calendar=Calendar.getInstance();
        	clockHour=calendar.get(Calendar.HOUR_OF_DAY);//获取24小时的值
        	clockMinute=calendar.get(Calendar.MINUTE);//获取分钟值
        	closeHour=calendar.get(Calendar.HOUR_OF_DAY);//获取24小时的值
        	closeMinute=calendar.get(Calendar.MINUTE);//获取分钟值
        }
        // The time rows are shown or hidden to match the switch states set by the load methods.
        // For a new channel both rows follow the switches' default state.
        if(autoStartSwitch.isChecked()){
			relative1.setVisibility(View.VISIBLE);
		}else{
			relative1.setVisibility(View.GONE);
		}
        if(autoStopSwitch.isChecked()){
			relative2.setVisibility(View.VISIBLE);
		}else{
			relative2.setVisibility(View.GONE);
		}
    }
    private int stopHour=0;
	private int stopMinute=0;
    /**
     * Opens a 24-hour picker at closeHour:closeMinute. On confirm it stores the padded text in
     * stopTime and the raw values in stopHour and stopMinute for the stop alarm.
     */
    private void showAutoStopTimePicker(){
    	String title="关闭时间";
		int _hour=closeHour;
		int _minute=closeMinute;
    	AlertDialog ad = new TimePickerDialog(ClockSet1.this,
                new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
						String timer = "";
						// Pads each part to two digits. For example, hour 9 and minute 5 give
						// "09:05", and hour 21 and minute 30 give "21:30".
						if(hourOfDay < 10 && minute <10){
							timer = "0" + String.valueOf(hourOfDay) + ":0" + String.valueOf(minute);
						}else if (hourOfDay < 10) {
							timer = "0" + String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
						}else if(minute <10){
							timer = String.valueOf(hourOfDay)+":" + "0"+String.valueOf(minute);
						}
						else{
							timer = String.valueOf(hourOfDay)+ ":" + String.valueOf(minute);
						}
						stopTime=timer;
						autoStopTime.setText("关闭时间："+stopTime);
						stopHour=hourOfDay;
						stopMinute=minute;
						Log.v("vv", "stopHour="+stopHour+":stopMinute:"+stopMinute);
					}
				},
                _hour, _minute, true);
		ad.setTitle(title);
		ad.show();
    }
    private int startHour=0;
   	private int startMinute=0;
    /**
     * Works like showAutoStopTimePicker but for the start time. It opens at clockHour:clockMinute
     * and fills startTime, startHour and startMinute.
     */
    private void showAutoStartTimePicker(){
    	 String title = "播放时间";// 标题设为开启时间
         int hour=clockHour;
    	 int minute=clockMinute;
    	 AlertDialog ad = new TimePickerDialog(ClockSet1.this,
                 new TimePickerDialog.OnTimeSetListener() {
 					public void onTimeSet(android.widget.TimePicker view,int hourOfDay, int minute) {
 						String timer = "";
 						if(hourOfDay < 10 && minute <10){
 							timer = "0" + String.valueOf(hourOfDay) + ":0" + String.valueOf(minute);
 						}else if (hourOfDay < 10) {
 							timer = "0" + String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
 						}else if(minute <10){
 							timer = String.valueOf(hourOfDay)+":" + "0"+String.valueOf(minute);
 						}
 						else{
 							timer = String.valueOf(hourOfDay)+ ":" + String.valueOf(minute);
 						}
 						startTime=timer;
 						autoStartTime.setText("播放时间："+startTime);
 						startHour=hourOfDay;
 						startMinute=minute;
 					}
 				},
                 hour, minute, true);
 		ad.setTitle(title);
 		ad.show();
    }
    
    /**
     * Shows the three play methods. Picking an item sets playMethodId and the label right away.
     * Picking custom also opens a day checklist.
     */
    private void showPlayMethod(){
    	
    	String title="播放方式";
    	final AlertDialog.Builder builder = new AlertDialog.Builder(ClockSet1.this);
        builder.setTitle(title);
        final Context context = this;
        builder.setItems(R.array.playTimes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // The 'which' argument contains the index position
               // of the selected item
            	playMethodId=which;
                if(which == 0){
                	playMethod.setText("播放方式：一次");
                }   		
                if(which == 1){
                    playMethod.setText("播放方式：每天");
                }   		
        		if(which == 2){
        			playMethod.setText("播放方式：自定义");
        			AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("自定义");
                    // Each tick writes straight into selected, so changes stay even if the
                    // checklist is closed without pressing the button.
                    builder.setMultiChoiceItems(R.array.select_days, selected, new DialogInterface.OnMultiChoiceClickListener() {

                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // 多选列表
                            selected[which] = isChecked;                            
                        }
                    });

                    final AlertDialog ad = builder.create();
                    ad.setButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ad.dismiss();
                            for (int i = 0; i < selected.length; i++) {
                            	
                            }
                            
                        }
                    });
                    ad.show();
        		}       		
            }
        });
        AlertDialog ad = builder.create();
		ad.show();
    }

   
 // 退出键
 		public boolean onKeyDown(int keyCode, KeyEvent event) {
 			// The back key sends the "Back" broadcast instead of calling super.onKeyDown. Every
 			// other key goes to the default handling.
 			boolean flag = true;
 			switch (keyCode) {
 			case KeyEvent.KEYCODE_BACK:
 				back();
 				flag = false;
 				break;
 			default:
 				flag = super.onKeyDown(keyCode, event);
 				break;
 			}
 			return flag;
 		}
    
    
    /**
     * Re-reads the stored row for this channel ID. If a row exists, channel is rebuilt from
     * columns 1 to 8, while the type ID and logo path come from the object passed in.
     */
    private void setAutoStopInfo(){
    	stopTime="";
    	Cursor cursor=DbHelper.selectTimeChannel(((TimeChannel) channel).getChannelID());
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			String channelName=cursor.getString(1);// 电台名称
			String channelID=cursor.getString(2);// 电台ID
			String url=cursor.getString(3); // 电台链接地址
			String typeID=channel.getTypeID();//分类ID
			String logoPath=channel.getLogoPath();//logo图片
			String state=cursor.getString(4);// 开关状态
			String time=cursor.getString(5);// 播放时间
			String mathod=cursor.getString(6);// 播放方式
			String stopTime=cursor.getString(7);
			String stopStatus=cursor.getString(8);//关闭状态
			TimeChannel myChannel = new TimeChannel(channelID,channelName,url,typeID,logoPath,state,time,mathod,stopTime,stopStatus);
			channel=myChannel;
		}
		cursor.close();
		String time=((TimeChannel) channel).getStopTime();
		String state=((TimeChannel) channel).getStopStatus();
        // A missing stop status counts as off.
        if(state==null)state="0";
		if(state.equals("1")){
			// A saved value such as "7:5" splits into two parts. This sets the switch, the picker
			// start values and the alarm values to 7 and 5, and makes stopTime "07:05". A value
			// without exactly one colon leaves the switch off and stopTime empty.
			String[] stoptime=time.split(":");
			if(stoptime.length==2){
				autoStopSwitch.setChecked(true);
				closeHour=Integer.parseInt(stoptime[0]);
				closeMinute=Integer.parseInt(stoptime[1]);
				stopHour=closeHour;
				stopMinute=closeMinute;
				if(closeHour<10)
					stopTime+="0"+closeHour+":";
				else
					stopTime+=""+closeHour+":";
				if(closeMinute<10)
					stopTime+="0"+closeMinute;
				else
					stopTime+=""+closeMinute;
			}else{
        		autoStopSwitch.setChecked(false);
        	}
			autoStopTime.setText("关闭时间："+stopTime);
        }else{
        	autoStopTime.setText("关闭时间："+stopTime);
			// For any status other than "1", the label shows an empty stopTime. The switch is
			// still on for any value other than "0".
			autoStopSwitch.setChecked(state.equals("0") ? false : true);
        }			
    			
    }
    
    /**
     * Loads the start time and switch from channel. When no "HH:mm" time is stored it uses the
     * current time, so a time of 8:05 becomes "8:5", which is then padded to "08:05".
     */
    private void setAutoStartInfo(){
    	startTime="";
		String time=((TimeChannel) channel).getTime();
		String state=((TimeChannel) channel).getState();
		if(time.indexOf(":")<0){
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			time = ""+hour+":"+minute;
		}
		// times[1] must exist, which the colon check above makes sure of for stored values with a
		// colon in the middle.
		String[] times=time.split(":");
		clockHour=Integer.parseInt(times[0]);
		clockMinute=Integer.parseInt(times[1]);
		startHour=clockHour;
		startMinute=clockMinute;

		
		if(clockHour<10)
			startTime+="0"+clockHour+":";
		else
			startTime+=""+clockHour+":";
		if(clockMinute<10)
			startTime+="0"+clockMinute;
		else
			startTime+=""+clockMinute;
		autoStartTime.setText("播放时间："+startTime);
		autoStartSwitch.setChecked(state.equals("0") ? false : true);
	}
    
    
    
    /**
     * Sends the same "ChangeContent"/"Back" broadcast as a save, with this screen's list position.
     * It does not finish the activity itself.
     */
    private void back(){
		Intent home = new Intent();
		home.setAction("ChangeContent");
		home.putExtra("position", position);
		home.putExtra("content", "Back");
		this.sendBroadcast(home);
	}
}
