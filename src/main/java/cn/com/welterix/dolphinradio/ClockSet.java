/*
 * Edits a radio alarm for one channel. It handles an existing TimeChannel or a new Channel. A
 * single TimePicker is shared between the open time and the stop time; select_open_clock records
 * which one it shows, and switching stashes the shown value into clockHour/clockMinute or
 * closeHour/closeMinute. Save builds a TimeChannel and schedules or cancels a daily open alarm
 * keyed by channel ID. It also schedules or cancels a single stop alarm to BootReceiver and writes
 * the alarm to the database and the stop time to preferences. Finally it broadcasts
 * "ChangeContent"/"Back" and an ALARM_CHANGED flag telling whether any stored alarm is on.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import cn.com.welterix.dolphinradio.Broadcast.BootReceiver;
import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.TimeChannel;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.util.Calendar;

/**
 * Acts as the listener for the mode spinner so that choosing index 2 reveals the per-day row.
 */
public class ClockSet extends Activity implements OnItemSelectedListener {
	// 选中的电台
	private Channel channel = null;

	// 打开关闭电台开关
	private ToggleButton switch_button = null;

	// 时间
	private TimePicker time_edit = null;

	// 自定义
	private LinearLayout lineMathod = null;

	// 闹钟名
	private EditText channelName = null;

	// 保存与退出
	private Button save = null;
	private Button exit = null;

	// 数据库操作
	private DBHelper DbHelper = null;

	/**
	 * Taken from the extras and echoed back in every "ChangeContent" broadcast.
	 */
	private int position = 0;

	// 控制两个按钮 true 可操作打开 false 可操作关闭
	private boolean select_open_clock = true;

	// 闹钟时间中小时、分钟
	private int clockHour, clockMinute;
	// 关闭时间中小时、分钟
	private int closeHour, closeMinute;

	// 关闭电台闹钟开关
	private ToggleButton switch_close_button = null;

	/** Called when the activity is first created. */
	@SuppressWarnings("null")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbHelper = new DBHelper(ClockSet.this);
		setContentView(R.layout.dialog_add_clock);

		// 获取传递过来的数据
		Bundle extras = getIntent().getExtras();
		// A TimeChannel means an existing alarm is being edited; a plain Channel means a new one.
		Object temp = extras.get("channel");

		position = extras.getInt("position");

		// 模式菜单
		final Spinner mathod_edit = (Spinner) findViewById(R.id.mathod_edit);
		// Spinner index 0 and 1 are saved as mathod "0" and "1"; index 2 is saved as a
		// pipe-separated per-day list.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.playTimes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mathod_edit.setAdapter(adapter);
		mathod_edit.setOnItemSelectedListener(this);

		time_edit = (TimePicker) findViewById(R.id.time_edit);
		time_edit.setIs24HourView(true);

		// 周一到周日
		lineMathod = (LinearLayout) findViewById(R.id.mathod_three);

		// 打开闹钟开关
		switch_button = (ToggleButton) findViewById(R.id.clock_switch_button);
		// The toggle flips itself before this runs. In open mode the new state is kept. In close
		// mode the flip is undone, so that click only switches the picker to the open time.
		switch_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (select_open_clock) {
					// 当开着
					switch_button.setChecked(switch_button.isChecked());
				} else {
					switch_button.setChecked(!switch_button.isChecked());
					select_open_clock = true;

					time_edit.clearFocus();

					// 记录下关闭闹钟列表中小时，分钟数据
					closeHour = time_edit.getCurrentHour();
					closeMinute = time_edit.getCurrentMinute();

					// 显示记录的打开闹钟列表中小时，分钟数据
					time_edit.setCurrentHour(clockHour);
					time_edit.setCurrentMinute(clockMinute);

					// 显示下部面板
					findViewById(R.id.time_channle_row).setVisibility(
							View.VISIBLE);
					findViewById(R.id.method_channle_row).setVisibility(
							View.VISIBLE);
					// The per-day row is shown again only when the spinner is on the custom mode.
					if (mathod_edit.getSelectedItemPosition() == 2) {
						lineMathod.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 关闭闹钟开关
		switch_close_button = (ToggleButton) findViewById(R.id.close_clock_switch_button);
		// Mirrors the open toggle: while in close mode a click keeps the flip; otherwise it is
		// undone and the picker switches from the open time to the stop time.
		switch_close_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!select_open_clock) {
					// 当开着
					switch_close_button.setChecked(switch_close_button
							.isChecked());
				} else {
					switch_close_button
							.setChecked(!switch_close_button.isChecked());
					select_open_clock = false;

					time_edit.clearFocus();

					// 记录下打开小时，分钟数据
					clockHour = time_edit.getCurrentHour();
					clockMinute = time_edit.getCurrentMinute();

					// 显示记录的关闭闹钟列表中小时，分钟数据
					time_edit.setCurrentHour(closeHour);
					time_edit.setCurrentMinute(closeMinute);

				}
			}
		});

		CheckedTextView checkedTextView = null;
		// Every child of the row is cast to CheckedTextView, and each gets its own CheckListener.
		for (int i = 0; i < lineMathod.getChildCount(); i++) {
			checkedTextView = (CheckedTextView) lineMathod.getChildAt(i);
			checkedTextView.setOnClickListener(new CheckListener(
					checkedTextView));
		}
		// Must run after both the close toggle and the picker are found. It loads the stop time
		// into the picker, and both branches below then overwrite the picker with the open time,
		// matching select_open_clock = true.
		setCloseTime();

		channelName = (EditText) findViewById(R.id.channleId_edit);

		// 判断传的是哪一实体值
		if (temp instanceof TimeChannel) {
			channel = (TimeChannel) temp;
			// 修改闹钟详细信息
			String mathod = ((TimeChannel) channel).getMathod();
			setClockTime();
			if (mathod.equals("0")) {
				mathod_edit.setSelection(0);
			} else if (mathod.equals("1")) {
				mathod_edit.setSelection(1);
			} else {
				mathod_edit.setSelection(2);
				// split takes a regex, so the pipe is escaped. "1|0|0|0|0|0|1" gives 7 entries,
				// and the loop indexes them by child position, so the list needs an entry for
				// every child.
				String[] mathods = mathod.split("\\|");
				Log.v(lineMathod.getChildCount() + "", mathods.length + mathod
						+ "count");
				for (int i = 0; i < lineMathod.getChildCount(); i++) {
					setCheck(mathods[i],
							(CheckedTextView) lineMathod.getChildAt(i));
				}
			}
		} else {
			channel = (Channel) temp;

			// 获取当前时间
			Calendar calendar = Calendar.getInstance();
			clockHour = calendar.get(Calendar.HOUR_OF_DAY);
			clockMinute = calendar.get(Calendar.MINUTE);

			time_edit.setCurrentHour(clockHour);
			time_edit.setCurrentMinute(clockMinute);
		}
		channelName.setText(channel.getChannelName());

		// 保存与退出
		save = (Button) findViewById(R.id.save_button);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取相应
				String state = "0";
				if (switch_button.isChecked()) {
					state = "1";
				}
				time_edit.clearFocus();

				// 判断在哪个列表中
				if (select_open_clock) {
					// 获取开闹钟时间
					clockHour = time_edit.getCurrentHour();
					clockMinute = time_edit.getCurrentMinute();
				} else {
					closeHour = time_edit.getCurrentHour();
					closeMinute = time_edit.getCurrentMinute();
				}
				// Not zero-padded: 7:05 becomes "7:5", which setClockTime parses back with
				// Integer.parseInt.
				String time = clockHour + ":" + clockMinute;

				StringBuffer mathod = new StringBuffer();
				switch (mathod_edit.getSelectedItemPosition()) {
				case 0:
					mathod.append("0");
					break;
				case 1:
					mathod.append("1");
					break;
				case 2:

					// Builds one digit per day with no trailing pipe; checked, unchecked, checked
					// gives "1|0|1".
					for (int i = 0; i < lineMathod.getChildCount(); i++) {
						CheckedTextView checkedTextView = (CheckedTextView) lineMathod
								.getChildAt(i);
						if (lineMathod.getChildCount() - 1 == i) {
							mathod.append(checkedTextView.isChecked() ? "1"
									: "0");
						} else {
							mathod.append(checkedTextView.isChecked() ? "1|"
									: "0|");
						}
					}
					break;
				default:
					break;
				}
				// Copies the channel's fields and adds the chosen state, time and mode.
				TimeChannel timechannel = new TimeChannel(channel
						.getChannelID(), channel.getChannelName(),
						channel.getUrl(), channel.getTypeID(), channel
						.getLogoPath(), state, time, mathod.toString());
				// 加入闹钟
				Intent inten = new Intent();

				// The request code is the channel ID parsed as an int, so each channel has its own
				// PendingIntent. FLAG_CANCEL_CURRENT replaces that channel's earlier one, and a
				// non-numeric ID throws NumberFormatException.
				inten.setAction("com.android.alarmclock.ALARM_ALERT");
				inten.putExtra("channleID", timechannel.getChannelID());
				PendingIntent sender = null;

				// 判断状态是否为开启
				if (timechannel.getState().equals("1")) {
					// 将所选时间换算成毫秒
					Calendar calendar = Calendar.getInstance();
					long now = System.currentTimeMillis();
					calendar.setTimeInMillis(now);
					// The alarm fires at the next occurrence of the hour and minute (tomorrow when
					// today's has passed), then repeats daily. The weekday pattern in mathod is not
					// applied here.
					calendar.set(Calendar.HOUR_OF_DAY, clockHour);
					calendar.set(Calendar.MINUTE, clockMinute);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					if (calendar.getTimeInMillis() < now) calendar.add(Calendar.DAY_OF_MONTH, 1);

					sender = PendingIntent.getBroadcast(ClockSet.this, Integer
							.parseInt(timechannel.getChannelID()), inten,
							PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.setRepeating(AlarmManager.RTC_WAKEUP, calendar
							.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
							sender);
				} else {
					// An equal intent with the same request code identifies the alarm set earlier,
					// so cancel removes it.
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					sender = PendingIntent.getBroadcast(ClockSet.this, Integer
							.parseInt(timechannel.getChannelID()), inten,
							PendingIntent.FLAG_CANCEL_CURRENT);
					am.cancel(sender);
				}

				// 保存到数据库
				DbHelper.insertTimeChannel(timechannel);

				// 关闭了数据库
				DbHelper.close();

				SharedPreferences mPerferences = PreferenceManager
						.getDefaultSharedPreferences(ClockSet.this);
				SharedPreferences.Editor mEditor = mPerferences.edit();
				// "关闭" stays as the stored value when the stop alarm is off; setCloseTime treats
				// any value that does not split into two parts as off.
				StringBuffer setTime = new StringBuffer("关闭");
				// 加入关闭闹钟
				Intent inten1 = new Intent (ClockSet.this,BootReceiver.class);
				inten1.setAction("com.android.alarmclock.ALARM_ALERT");
				// The stop alarm always uses request code 2 and targets BootReceiver, so only one
				// stop alarm exists at a time, shared by all channels.
				sender = PendingIntent.getBroadcast(ClockSet.this, 2,
						inten1, PendingIntent.FLAG_CANCEL_CURRENT);
				if (switch_close_button.isChecked()) {

					setTime
							.replace(0, setTime.length(), closeHour + ":"
									+ closeMinute);

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.HOUR_OF_DAY, closeHour);
					calendar.set(Calendar.MINUTE, closeMinute);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					// Same next-occurrence rule as the open alarm: a stop time already past today
					// moves to tomorrow.
					if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.setRepeating(AlarmManager.RTC_WAKEUP, calendar
							.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
							sender);
				} else {
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(sender);
				}
				// Read back by setCloseTime the next time this screen opens.
				mEditor.putString("stopTime", setTime.toString());

				mEditor.commit();

				Intent home = new Intent();
				home.setAction("ChangeContent");
				home.putExtra("position", position);
				home.putExtra("content", "Back");
				sendBroadcast(home);
				
				boolean alarmSet = false;
				// 判断是否还存在可操作闹钟
				Cursor timeList = UtilTool.getAllTimeChannel(DbHelper);
				// Any row whose column 4 equals "1" makes alarmSet true.
				if(timeList.getCount()>0){
					for(timeList.moveToFirst();!timeList.isAfterLast();timeList.moveToNext()){
						if(timeList.getString(4).equals("1")){
							alarmSet = true;
						}
					}
				}
				timeList.close();
				// 用以控制系统闹钟图标显示隐藏
				Intent alarmChanged = new Intent(
						"android.intent.action.ALARM_CHANGED");
				alarmChanged.putExtra("alarmSet", alarmSet);
				sendBroadcast(alarmChanged);
			}
		});

		exit = (Button) findViewById(R.id.exit_button);
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back broadcasts "ChangeContent" instead of running the default back handling; returning
		// false after skipping super leaves the key unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();

			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取关闭时间 或者 设置默认时间
	 **/
	@SuppressWarnings("null")
	private void setCloseTime() {
		// Defaults the stop time to now. A stored "H:M" turns the close toggle on and uses those
		// numbers; e.g. "22:30" gives closeHour 22 and closeMinute 30.
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(ClockSet.this);
		String time = mPerferences.getString("stopTime", "关闭");
		Calendar calendar = Calendar.getInstance();
		closeHour = calendar.get(Calendar.HOUR_OF_DAY);
		closeMinute = calendar.get(Calendar.MINUTE);

		String[] times = time.split(":");
		if (times.length == 2) {
			switch_close_button.setChecked(true);

			closeHour = Integer.parseInt(times[0]);
			closeMinute = Integer.parseInt(times[1]);
		} else {
			switch_close_button.setChecked(false);
		}
		time_edit.setCurrentHour(closeHour);
		time_edit.setCurrentMinute(closeMinute);
	}

	/** 获取闹钟时间 **/
	@SuppressWarnings("null")
	private void setClockTime() {
		// Parses the stored "H:M" time. Any state other than "0" checks the open toggle.
		String time = ((TimeChannel) channel).getTime();
		String state = ((TimeChannel) channel).getState();
		String[] times = time.split(":");

		clockHour = Integer.parseInt(times[0]);
		clockMinute = Integer.parseInt(times[1]);
		switch_button.setChecked(!state.equals("0"));
		time_edit.setCurrentHour(clockHour);
		time_edit.setCurrentMinute(clockMinute);
	}

	/**
	 * Same broadcast that save sends, but nothing is saved or scheduled.
	 */
	private void back() {
		Intent home = new Intent();
		home.setAction("ChangeContent");
		home.putExtra("position", position);
		home.putExtra("content", "Back");
		sendBroadcast(home);
	}

	/**
	 * 对模式内容控件设置点击事件
	 * 
	 */
	private class CheckListener implements OnClickListener {

		/**
		 * The listener keeps its own view rather than using the view passed to onClick.
		 */
		private CheckedTextView checkedTextView = null;

		public CheckListener(CheckedTextView checkedTextView) {
			this.checkedTextView = checkedTextView;
		}

		@Override
		public void onClick(View v) {
			// Checking gives black text and the checked background; unchecking gives white text
			// and background id 0.
			if (!checkedTextView.isChecked()) {
				checkedTextView.setTextColor(Color.BLACK);
				setCheck(checkedTextView, true, R.drawable.checked);
			} else {
				checkedTextView.setTextColor(Color.WHITE);
				setCheck(checkedTextView, false, 0);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only index 2 shows the row; choosing another index does not hide it here.
		if (position == 2) {
			lineMathod.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * "0" unchecks the day; any other value checks it.
	 */
	private void setCheck(String checked, CheckedTextView checkedTextView) {
		if (checked.equals("0")) {
			setCheck(checkedTextView, false, 0);
			checkedTextView.setTextColor(Color.WHITE);
		} else {
			setCheck(checkedTextView, true, R.drawable.checked);
			checkedTextView.setTextColor(Color.BLACK);
		}
	}

	private void setCheck(CheckedTextView checkedTextView, boolean check, int id) {
		checkedTextView.setChecked(check);
		// Passing 0 removes the background resource.
		checkedTextView.setBackgroundResource(id);
	}
}
