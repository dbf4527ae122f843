/*
 * Shows a three-row settings list and acts on taps. Row 0 hands off to UtilTool.startNetWork, and
 * row 1 and the Back key send a "ChangeContent" broadcast. Row 2 opens a 24-hour time picker for a
 * daily stop time. The stop time is kept as text under "stopTime" in the default shared
 * preferences. It is read into the third label when the screen is created, and written back when
 * the picker closes, at which point a daily repeating alarm aimed at BootReceiver is scheduled or
 * cancelled. The third label also supplies the picker's starting time.
 */
package cn.com.welterix.dolphinradio;

import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.com.welterix.dolphinradio.Broadcast.BootReceiver;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.util.Calendar;

public class SetMain extends ListActivity {
	
	/**
	 * In onCreate the "time" placeholder of the third label is replaced with the stored stop time.
	 * The label then ends either in the off text (one colon in total) or in H:MM (two colons), and
	 * row 2 relies on that colon count.
	 */
	private String[] names = new String[] { "网络设置", "定时播放设置", "定时关闭播放时间:time" };  
	private ArrayAdapter<String> adapter;
	/**
	 * Row index taken from the launching Intent's "position" extra; it is only echoed back in the
	 * Back broadcast.
	 */
	private int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt("position");

		SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to the same off text that the picker saves when no time is chosen, so with
		// nothing stored the label shows the alarm as off.
		String stop_time = sp.getString("stopTime", "关闭");
		names[2] = names[2].replace("time", stop_time);
		
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,names);
		setListAdapter(adapter);
        
        // A transparent cache colour hint lets the window background show through while the list
        // scrolls, instead of a solid fill.
        getListView().setCacheColorHint(Color.TRANSPARENT);
		
	}
	
	/**
	 * Back sends a "ChangeContent"/"Back" broadcast with the stored position and returns false
	 * without calling the superclass, so the Activity's own back handling is skipped. Every other
	 * key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("ChangeContent");
			intent.putExtra("position", position);
			intent.putExtra("content", "Back");
			sendBroadcast(intent);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		if (position == 0) {
			UtilTool.startNetWork(this);
		} else if (position == 1) {
			Intent intent = new Intent();
			intent.setAction("ChangeContent");
			// Here position is the method parameter, which shadows the field, so this extra is
			// always 1.
			intent.putExtra("position", position);
			intent.putExtra("content", "SetClock");
			sendBroadcast(intent);
		} else if (position == 2) {
			
			// Recovers the current stop time from the label. A label ending ":7:05" splits into
			// three parts, giving hour 7 and minute 5. The off text splits into two parts, which
			// leaves the current clock time as the picker's start.
			String tStr[] = names[2].split(":");
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			if (tStr.length==3) {

				hour = Integer.parseInt(tStr[1]);
				minute = Integer.parseInt(tStr[2]);
			}
			
			// Starts as the off text and is only overwritten by onTimeSet. If the picker is
			// dismissed without a time being set, the dismiss handler cancels the alarm and saves
			// the off text.
			final StringBuffer setTime = new StringBuffer("关闭");
			final TimePickerDialog timeDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Pads minutes but not hours: 7 and 5 become "7:05". Both the label
							// split above and the alarm parser below read this form back.
							if (minute<10) {
								setTime.replace(0, setTime.length(),hourOfDay+":0"+minute);
							} else {
								setTime.replace(0, setTime.length(),hourOfDay+":"+minute);
							}
						}

					}, hour, minute, true);
			timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {

					String[] times = setTime.toString().split(":");


					names[2] = "定时关闭播放时间:"+setTime;
					// Setting the same adapter again makes the list redraw with the changed third
					// label.
					SetMain.this.setListAdapter(adapter);

					// The same action, component and request code 2 make this PendingIntent match
					// the one from an earlier pick. FLAG_CANCEL_CURRENT therefore replaces it, and
					// am.cancel below removes the alarm set earlier.
					Intent intent = new Intent("com.android.alarmclock.ALARM_ALERT", null, SetMain.this, BootReceiver.class);
					PendingIntent sender = PendingIntent.getBroadcast(SetMain.this, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

					AlarmManager am;
					am = (AlarmManager)getSystemService(ALARM_SERVICE);
					// Two parts means a time was chosen; the off text gives one part and leads to
					// the cancel branch.
					if (times.length==2) {
						// Schedule the alarm!
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(System.currentTimeMillis());
						c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
						c.set(Calendar.MINUTE, Integer.parseInt(times[1]));
						c.set(Calendar.SECOND, 20);
						c.set(Calendar.MILLISECOND, 0);
						// Rolls over to tomorrow when the time has already passed. At 22:00, a
						// pick of 7:05 gives today 07:05:20, which is earlier than now, so the
						// first alarm fires tomorrow at 07:05:20 and then every 24 hours.
						if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
						am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
								AlarmManager.INTERVAL_DAY, sender);
					} else {
						am.cancel(sender);
					}
					
					SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(SetMain.this);
					SharedPreferences.Editor mEditor = mPerferences.edit();
					mEditor.putString("stopTime", setTime.toString()).commit();
				
				}
				
			});
			timeDialog.show();
		}

		super.onListItemClick(l, v, position, id);
	}
}
