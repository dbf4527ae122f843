/*
 * Shows the stored timed-play entries as a list: getListTime reads every row from
 * DBHelper.selectTimeChannel into TimeChannel objects, and the TimerList adapter renders each one
 * with its time, channel name, on/off toggle and a delete label. Tapping a row broadcasts a
 * "ChangeContent" intent carrying "addClock" and that entry. Tapping delete removes the row from
 * the database and rebuilds the adapter from a fresh query. The Back key becomes a
 * "ChangeContent"/"Back" broadcast for whichever receiver handles navigation.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.TimeChannel;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.io.Serializable;
import java.util.ArrayList;

public class Clocking extends Activity {
	private ListView clockList=null;
    private DBHelper	DbHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbHelper = new DBHelper(this);
		setContentView(R.layout.clock);
		((TextView)findViewById(R.id.clock_title)).setText("定时播放列表");
		clockList=(ListView)findViewById(R.id.clock_list);
		// A transparent cache color hint lets the list's own background show through while it
		// scrolls instead of a solid fill.
		clockList.setCacheColorHint(Color.TRANSPARENT);
		clockList.setAdapter(new TimerList(getListTime()));

				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean disallow = true;
		
		// After broadcasting, Back is reported as not handled (false), so navigation is left to
		// the broadcast receiver; every other key keeps the default handling.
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
	
	/*load the timed channels for the listView*/
	private ArrayList<TimeChannel> getListTime(){
		/*行抽取出来，显示*/
		Cursor timeList = DbHelper.selectTimeChannel(null);
		ArrayList<TimeChannel> listTime = new ArrayList<TimeChannel>(); 
		timeList.moveToFirst();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
		// an empty list is returned.
		while(!timeList.isAfterLast()){
			
			// Columns are mapped by index: 2 becomes the first argument and is also appended to
			// the logo URL, 1 the second, 3 the third, and 4 to 6 the last three; the fourth
			// argument is always empty.
			TimeChannel channel = new TimeChannel(timeList.getString(2), timeList.getString(1),
					timeList.getString(3), "", "http://203.0.113.182/logo/"+timeList.getString(2), 
					timeList.getString(4),timeList.getString(5),timeList.getString(6)); 
			listTime.add(channel);
			timeList.moveToNext();
		}
		// The helper is closed after every load, and the delete handler goes on to reuse this same
		// instance.
		DbHelper.close();
		timeList.close();
		return listTime;
	}
	
	/**
	 * 定时播放台列表适配器
	 */
	protected class TimerList extends BaseAdapter{
		private ArrayList<TimeChannel> list=null;
		protected TimerList(ArrayList<TimeChannel> list) {
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a new row is inflated on every call, so each row's
			// listeners capture their own position.
			LinearLayout layoutView = (LinearLayout)((LayoutInflater)parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.clock_row, null);
			TimeChannel onTimeChannel=list.get(position);
			ToggleButton switchButton = (ToggleButton)layoutView.findViewById(R.id.clock_switch_button);
			TextView clock_time=(TextView)layoutView.findViewById(R.id.clock_time);
			TextView title=(TextView)layoutView.findViewById(R.id.clock_channel);
			UtilTool.setlayout(Clocking.this, title, false);
			TextView del=(TextView)layoutView.findViewById(R.id.clock_del);
			
			// Only the exact string "0" shows the toggle off; any other state shows it on.
			if(onTimeChannel.getState().equals("0")){
				switchButton.setChecked(false);
			} else {
				switchButton.setChecked(true);
			}
			clock_time.setText(onTimeChannel.getTime());
			title.setText("  "+onTimeChannel.getChannelName());
			del.setText("删除");
			
			layoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent home=new Intent();
					home.setAction("ChangeContent");
					home.putExtra("content", "addClock");
					// The entry travels as a Serializable extra, so TimeChannel must implement
					// Serializable or this cast throws ClassCastException.
					home.putExtra("channel", (Serializable) list.get(position));
					sendBroadcast(home);
				}
			});
			del.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					DbHelper.deleteTimeChannel(list.get(position));
					DbHelper.close();
					// A new adapter built from a fresh query replaces the old one, so the rows and
					// their captured positions match the database after the delete.
					clockList.setAdapter(new TimerList(getListTime()));	
				}
			});			
			return layoutView;
		}
	}
}
