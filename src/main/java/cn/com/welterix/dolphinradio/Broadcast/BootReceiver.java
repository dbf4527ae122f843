/*
 * Handles four broadcast actions for a radio player. On boot it rebuilds daily repeating alarms
 * from the stored timed-channel rows and from the global stop time. On a phone-state change it
 * attaches a call listener that stops playback during a call and resumes it afterwards. On an
 * alarm alert it checks a timed channel against the current minute and weekday and starts playback
 * through clockPlay, which waits for a network before handing off to the main thread. On an alarm
 * stop it checks the channel's stop time and broadcasts a stop request.
 */
package cn.com.welterix.dolphinradio.Broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.Main;
import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.TimeChannel;
import cn.com.welterix.dolphinradio.service.PlayAudio;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BootReceiver extends BroadcastReceiver { 
	
	/**
	 * Recreated on every onReceive call, so it only serves the current broadcast; the boot, alert
	 * and stop branches close it when they finish.
	 */
	private DBHelper DbHelper = null;
	// One call-state listener for the app, so each PHONE_STATE broadcast listens with the same one
	private static PhoneStateListener phoneListener = null;

    public void onReceive(final Context ctx, Intent intent) {  
    	
    	Log.v("Receceiver", "ClockPlayer");    	
        DbHelper=new DBHelper(ctx);
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
        	  	        	
        	//所有定时广播都删除，重0需要重新设置
                	
        	boolean alarmSet=false;
        	
        	// Column order used here and in the alert branch: 1 name, 2 channel id, 3 url, 4
        	// state, 5 time as H:MM or HH:MM, 6 method.
        	Cursor timeList=UtilTool.getAllTimeChannel(DbHelper);
            if(timeList.getCount()>0){
        		timeList.moveToFirst();
        		while(!timeList.isAfterLast()){   
        		    TimeChannel channel=new TimeChannel(timeList.getString(2), timeList.getString(1), timeList.getString(3), "", "http://203.0.113.10/logo/"+timeList.getString(2), timeList.getString(4), timeList.getString(5), timeList.getString(6));
        		    Intent inten = new Intent("com.android.alarmclock.ALARM_ALERT");
        		    // The extra key is spelled channleID, the same key the alert and stop branches
        		    // read back.
        		    inten.putExtra("channleID",channel.getChannelID());
        		    // The request code is the channel id parsed as an int, so each channel owns
        		    // one PendingIntent; FLAG_CANCEL_CURRENT replaces an older one with the same
        		    // code. A non-numeric id throws NumberFormatException and ends the broadcast.
        		    PendingIntent sender = PendingIntent.getBroadcast(ctx, Integer.parseInt(channel.getChannelID()), inten, PendingIntent.FLAG_CANCEL_CURRENT);
        			// 获得AlarmManager对象
        			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        			// State "1" means enabled; any other value cancels the alarm built from the
        			// same request code and action.
        			if(channel.getState().equals("1")){        				
    	    			//记录时间
    	    			String[] playTime = channel.getTime().split(":");
    	    			int playHour = Integer.parseInt(playTime[0]);
    	    			int playMinute = Integer.parseInt(playTime[1]);
    	    			
    	    			Calendar calendar = Calendar.getInstance();                 
    	    			// 根据用户选择的时间来设置Calendar对象                  
    	    			calendar.setTimeInMillis(System.currentTimeMillis());                 
    	    			calendar.set(Calendar.HOUR_OF_DAY, playHour);                 
    	    			calendar.set(Calendar.MINUTE, playMinute);	
    	    			calendar.set(Calendar.SECOND, 0);	
    	    			calendar.set(Calendar.MILLISECOND, 0);
    	    			// If today's time has already passed, the first trigger moves to tomorrow.
    	    			// Example: at 08:30, a 07:00 entry fires first at 07:00 tomorrow, while a
    	    			// 09:00 entry fires today.
    	    			if(calendar.getTimeInMillis()<System.currentTimeMillis())calendar.add(Calendar.DAY_OF_MONTH, 1);
    	    			// 设置AlarmManager在Calendar对应的时间每天发送广播
    	    			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
    	    			    AlarmManager.INTERVAL_DAY, sender);
    	    			Log.v("BOOT_COMPLETED", "play");
    	    			// True once at least one enabled channel was scheduled; reported in the
    	    			// ALARM_CHANGED broadcast below.
    	    			alarmSet=true;
        			}else{
        				am.cancel(sender);
        			}
        			
        			timeList.moveToNext();
        		}
            }  
            
            DbHelper.close(); 
                        
            timeList.close();
            
            SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    		// The default value has no colon, so with no saved stop time the split yields one part
    		// and no stop alarm is set.
    		String time=mPerferences.getString("stopTime", "关闭");
    		
    		// Built with an explicit target of this receiver and no channleID extra, unlike the
    		// channel alarms.
    		Intent inten = new Intent("com.android.alarmclock.ALARM_ALERT", null, ctx, BootReceiver.class);    		
    		String[] arg = time.split(":");
    		if(arg.length==2){
    			// Fixed request code 2, so each boot replaces the previous global stop alarm
    			// rather than adding another.
    			PendingIntent sender = PendingIntent.getBroadcast(ctx, 2, inten, PendingIntent.FLAG_CANCEL_CURRENT);
    			// 获得AlarmManager对象
    			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    			                 
    			Calendar calendar = Calendar.getInstance();                 
    			// 根据用户选择的时间来设置Calendar对象                  
    			calendar.setTimeInMillis(System.currentTimeMillis());                 
    			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arg[0]));                 
    			calendar.set(Calendar.MINUTE, Integer.parseInt(arg[1]));	
    			calendar.set(Calendar.SECOND, 0);	
    			calendar.set(Calendar.MILLISECOND, 0);
    			// Same roll-forward as above: a stop time earlier than now is first triggered
    			// tomorrow.
    			if(calendar.getTimeInMillis()<System.currentTimeMillis())calendar.add(Calendar.DAY_OF_MONTH, 1);
    			// 设置AlarmManager在Calendar对应的时间每天发送广播
    			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
    			    AlarmManager.INTERVAL_DAY, sender);
    		}    
    		
            Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
            alarmChanged.putExtra("alarmSet", alarmSet);
            ctx.sendBroadcast(alarmChanged);
    		
        }else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
        	// The listener is only installed while audio is playing at the moment of the
        	// phone-state broadcast.
        	final PlayAudio playAudio=PlayAudio.getInstent(ctx);
        	if(playAudio.isPlay()){
        		TelephonyManager telephony = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE); //TelephonyManager对象
    		    // Created once per process; the anonymous listener keeps the playAudio instance
    		    // obtained on the first call.
    		    if(phoneListener==null)phoneListener=new PhoneStateListener(){
    		        public void onCallStateChanged(int state, String incomingNumber) {
    		            switch(state){
    		            case TelephonyManager.CALL_STATE_IDLE:
    		            	// Resumes only when the stop came from a call, marked by the
    		            	// interrupted flag set to 1 below. Resetting it to 0 keeps a later
    		            	// idle state from restarting audio that was stopped another way.
    		            	if(playAudio.getIsInterrupted()==1){ 		            		
    		            		playAudio.onOptionsItemSelected(PlayAudio.MENU_START_ID, null, null,null, null, false);
    		            		playAudio.setIsInterrupted(0);
    		            	}    		            	
    		                break;
    		            // Off-hook and ringing both stop playback and mark it as interrupted so
    		            // the idle state can resume it.
    		            case TelephonyManager.CALL_STATE_OFFHOOK:
    		            	if(playAudio.isPlay()){    		        		
    		            		playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID, null, null,null, null, false);  
    		            		playAudio.setIsInterrupted(1);
    		        		}
    		                break;
    		             case TelephonyManager.CALL_STATE_RINGING:
    		            	 if(playAudio.isPlay()){     		            		
    			            	playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID, null, null,null, null, false);
    			            	playAudio.setIsInterrupted(1); 			            	
    			            	
    			        	 }
    		                break;
    		             default:
    		                break;
    		            }
    		        }
    		    };
    		    telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        	}
        }else if("com.android.alarmclock.ALARM_ALERT".equals(intent.getAction())){	
        	Log.v("ALARM_ALERT", "ClockPlayer");
        	String timeChannelID=(String)intent.getExtras().get("channleID");
            Log.v("ALARM_ALERT", "start timeChannelID="+timeChannelID);	
            // With no channel id, the alert is handled as the global stop time and compared with
            // the saved stopTime.
            if(timeChannelID==null){
            	Log.v("close", "ClockPlayer");
            	//TODO 判断是否全为空
            	Calendar calendar = Calendar.getInstance();
    			calendar.setTime(new Date());   			
                // Hour without padding and two-digit minute, e.g. 7:05 or 21:30; only an exact
                // string match with stopTime triggers the close.
                String Nowtime=calendar.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d", calendar.get(Calendar.MINUTE));
                
                SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        		String closeTime=mPerferences.getString("stopTime", "关闭");
        		if(closeTime.equals(Nowtime)){
        			Toast.makeText(ctx, "播放定时关闭", Toast.LENGTH_LONG).show();
        			Intent home = new Intent();
        	        // Asks the main screen, through a ChangeContent broadcast with content "exit",
        	        // to close.
        	        home.setAction("ChangeContent");
        	        home.putExtra("content", "exit");
                	ctx.sendBroadcast(home);
        	        //发出广播给Main;
        		}
            	
            }else{
            	// Looks up the row for this channel id; with no row the alert does nothing.
            	Cursor timeList=DbHelper.selectTimeChannel(timeChannelID);
            	if(timeList.getCount()>0){
                	Log.v("ALARM_ALERT", "getCount >0");
                	timeList.moveToFirst();
                	String name=timeList.getString(1);
                	String ChannelID=timeList.getString(2);
                	String url=timeList.getString(3);
                	String state=timeList.getString(4);
                	String time=timeList.getString(5);
                	String mothod=timeList.getString(6);
                	TimeChannel channel=new TimeChannel(ChannelID, name, url, "", "http://203.0.113.10/logo/"+timeList.getString(2), state, time, mothod);
                	timeList.close();
                	
                	//TODO 判断是否全为空
                	Calendar calendar = Calendar.getInstance();
        			calendar.setTime(new Date());
        			int day=calendar.get(Calendar.DAY_OF_WEEK);
        			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek is 0 for
        			// Sunday through 6 for Saturday.
        			int dayOfWeek=day-1;
        			String Nowtime;
        			// Adds a leading zero only when the stored time starts with 0, so a stored
        			// 07:00 compares against 07:00 and 21:30 against 21:30. Because the minute
        			// must match, the alarm has to be delivered within that minute.
        			if(time.charAt(0)=='0'){        				
        				Nowtime="0"+calendar.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d", calendar.get(Calendar.MINUTE));
        			}else{
        				Nowtime=calendar.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d", calendar.get(Calendar.MINUTE));
        			}
            		if(state.equals("1")&& time.equals(Nowtime)){	
            			Log.v("ALARM_ALERT", "state.equals(\"1\") && time.equals(Nowtime)");
            			// Method 0 is one-shot: after playing, the channel is passed to
            			// insertTimeChannel with its state set to 0.
            			if(mothod.equals("0")){
            				Log.v("ALARM_ALERT", "0play");
            				clockPlay(ctx, url, name, ChannelID);
            				channel.setState("0");
            				DbHelper.insertTimeChannel(channel);
            			}else if(mothod.equals("1")){
            				// Method 1 plays on every day the alarm fires.
            				Log.v("ALARM_ALERT", "1play");
            				clockPlay(ctx, url, name, ChannelID);
            			}else{
            				// Any other method is a list of seven flags separated by '|', indexed
            				// by dayOfWeek starting from Sunday; for example 0|1|1|1|1|1|0 plays
            				// Monday to Friday only. The week array only labels the log, mapping
            				// Sunday to 7.
            				String[] mothods=mothod.split("\\|");
            				String[] week=new String[]{"7","1","2","3","4","5","6"};
            				if(mothods[dayOfWeek].equals("1")){
            					Log.v("ALARM_ALERT", week[dayOfWeek]+"play");
            					clockPlay(ctx, url, name, ChannelID);
            				}
            				
            			}
                		
                	}
            	}
            }        	
        	
    		DbHelper.close(); 

        }else if("com.android.alarmclock.ALARM_ALERT_STOP".equals(intent.getAction())){
        	Log.v("ALARM_ALERT", "ClockStop");        	
        	String timeChannelID=(String)intent.getExtras().get("channleID");
        	Log.v("ALARM_ALERT", "stop timeChannelID="+timeChannelID);
        	Cursor timeList=DbHelper.selectTimeChannel(timeChannelID);
        	if(timeList.getCount()>0){
            	Log.v("ALARM_ALERT", "getCount > 0");
            	timeList.moveToFirst();
            	String channelName=timeList.getString(1);
            	String ChannelID=timeList.getString(2);
            	// Column 7 holds the stop time and column 8 the stop status.
            	String stopTime=timeList.getString(7);
            	String stopStatus=timeList.getString(8);
            	Log.v("ALARM_ALERT", "ChannelID = "+ChannelID+":stopTime="+stopTime+":stopStatus="+stopStatus);
            	timeList.close();
            	
            	//TODO 判断是否全为空
            	Calendar calendar = Calendar.getInstance();
    			calendar.setTime(new Date());
    			
    			// Needs status "1" and at least one character before the colon. Hour and minute
    			// are compared as numbers, so both 07:05 and 7:05 match at 7:05.
    			if(stopStatus.equals("1")&&stopTime.indexOf(":")>0){
    				Log.v("ALARM_ALERT", "stopStatus.equals(\"1\")&&stopTime.indexOf(\":\")>0");
    				int closeHour=Integer.parseInt(stopTime.substring(0, stopTime.indexOf(":")));
    				int closeMinute=Integer.parseInt(stopTime.substring(stopTime.indexOf(":")+1));
    				Log.v("ALARM_ALERT", "closeHour="+closeHour+":closeMinute="+closeMinute);
            		if(calendar.get(Calendar.HOUR_OF_DAY)==closeHour && calendar.get(Calendar.MINUTE)==closeMinute){
            			Log.v("ALARM_ALERT", "calendar.get(Calendar.HOUR_OF_DAY) == closeHour && calendar.get(Calendar.MINUTE) == closeMinute");
            			Toast.makeText(ctx, "正在关闭"+" "+channelName, Toast.LENGTH_LONG).show();
            			Intent home = new Intent();
                        home.setAction("com.android.alarmclock.ALARM_ALERT_STOP_MUSIC");
                        // The outgoing key is channelID, unlike the channleID extra read from the
                        // incoming intent.
                        home.putExtra("channelID", ChannelID);	                    		            
                    	ctx.sendBroadcast(home);
            		}
            	}            
                
        	}        	
    		DbHelper.close();
        }
    }

	/**
	 * Wakes the device, clears the saved mute flag, then polls on a Timer thread every 50 ms until
	 * a network is reported or more than 200 polls have passed. It then posts the start step to a
	 * Handler made on the calling thread, which for onReceive is the main thread.
	 */
	private void clockPlay(final Context ctx, final String url, final String name, final String ChannelID) {
		

		//等待网络连接，期间保持唤醒
    	PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);   
    	PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "power");
    	if(!wakeLock.isHeld()){
    		// The 15-second timeout releases the lock by itself; the 200-poll cap at 50 ms is
    		// about 10 seconds, so the wait fits inside it.
    		wakeLock.acquire(15000);
    	}
		
		SharedPreferences sp =  ctx.getSharedPreferences("Volume", Context.MODE_PRIVATE);
        // A value of -1 means no volume was saved yet, so 50 is stored as the default; in both
        // cases no_voice is set to false.
        int progress= sp.getInt("progress", -1);
        if(progress!=-1){
        	sp.edit().putBoolean("no_voice", false).commit();
        }else{
        	sp.edit().putInt("progress", 50).commit();
        	sp.edit().putBoolean("no_voice", false).commit();
        }
        
        final Handler clockPlay =new Handler();
		final Runnable clockRunable=new Runnable(){    										
			
			public void run() {		
				
				Intent home = new Intent();
				// With no opened Main instances, it launches Main in a new task with the channel
				// in its extras and posts a notification that opens the same intent. Otherwise it
				// tells the running Main to switch channel through the ChangeContent broadcast.
				if(Main.getOpened().size()==0){
					NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
					
					home = new Intent(ctx,Main.class);
					Bundle bundleRet = new  Bundle();
				    bundleRet.putString("channel", ChannelID);
				    home.putExtras(bundleRet);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								
					CharSequence text = "海豚收音机正在运行中"; 
					Notification notification = new Notification(R.drawable.icon, text,System.currentTimeMillis());
					PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, home,PendingIntent.FLAG_CANCEL_CURRENT);	
					notification.setLatestEventInfo(ctx, "海豚收音机", name+"正在播放中", contentIntent);
					mNM.notify(R.string.app_name, notification);
					ctx.startActivity(home);
					 

				}else{
					home.setAction("ChangeContent");
			        home.putExtra("channel", ChannelID);	//Channel 
			        home.putExtra("content", "ClockPlayer");
                	ctx.sendBroadcast(home);
					//发出 广播给Main        
				}
				Toast.makeText(ctx, name, Toast.LENGTH_LONG).show();			

			}			
		};
				
		
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {  
			private int count=0;
			
            public void run() {
            	try{	     
            		String netWork=UtilTool.isNetworkAvailable(ctx);
            		// A non-empty network description or a count above 200 ends the wait, so
            		// playback is still attempted when no network was found; timer.cancel stops
            		// any further polls.
            		if(!"".equals(netWork)||count>200){	
            			Log.v(netWork, "PlayUrl");
            			clockPlay.post(clockRunable);
            			timer.cancel();
                		count=0;
            		}
            		count++;	     				        		        			          	

                }catch(Exception e){  
                }  
            }  
        }; 
        // First poll runs at once, then every 50 ms.
        timer.schedule(task,   0,  50);   
        
	}  

  
}
