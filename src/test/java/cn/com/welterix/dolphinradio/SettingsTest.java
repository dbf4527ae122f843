/*
 * Exercises the settings screens: SetMain's network choice and daily stop time, ClockSet1's
 * per-channel timers and Clocking's timer list. Each check reads an effect where the app leaves
 * it: scheduled alarms from Robolectric's AlarmManager shadow, matched by action and request code,
 * timer rows through DBHelper, the "stopTime" preference, and activities started on the
 * application shadow. Dialogs are reached through Robolectric's latest-dialog lookups, so each
 * step must act on the dialog that the click just before it opened.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.TimeChannel;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

public class SettingsTest extends AppTest {

	/**
	 * Actions of the pending intents that the app schedules; alarm() compares them with the saved
	 * intent to tell start alarms from stop alarms.
	 */
	static final String START = "com.android.alarmclock.ALARM_ALERT";
	static final String STOP = "com.android.alarmclock.ALARM_ALERT_STOP";

	/** Starts Main (it opens Home) so that the routes answer. */
	void startMain() {
		controllers.add(Robolectric.buildActivity(Main.class).setup());
		// Main starts Home when created; taking that started intent off the queue means later
		// getNextStartedActivity calls see only what the test itself triggers.
		shadowApp().getNextStartedActivity();
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarm set for this action and request code, or null. */
	static ScheduledAlarm alarm(String action, int code) {
		// The request code tells apart alarms that share an action: in these tests the stop time
		// is found under code 2 and a channel's timer under its channel ID.
		for (ScheduledAlarm a : alarms()) {
			ShadowPendingIntent p = shadowOf(a.operation);
			if (action.equals(p.getSavedIntent().getAction()) && p.getRequestCode() == code) return a;
		}
		// Null means no alarm is scheduled, which the tests use to prove that an alarm was
		// cancelled.
		return null;
	}

	/**
	 * Hour and minute are read in the default time zone and joined without padding, so a 22:05
	 * trigger reads "22:5" on both sides; the alarm must also repeat daily.
	 */
	static void assertAt(ScheduledAlarm a, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(a.triggerAtTime);
		assertEquals(hour + ":" + minute, c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
	}

	static void pickTime(int hour, int minute) {
		// Takes whatever dialog opened last, so it must follow directly after the click that opens
		// the time picker.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		// updateTime only moves the picker; pressing the positive button is what delivers the time
		// to the app's callback.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String stopTimePref() {
		// "关闭" is the fallback when no stop time is stored, the same text that the list shows for
		// an unset time.
		return PreferenceManager.getDefaultSharedPreferences(app()).getString("stopTime", "关闭");
	}

	@Test
	public void setMainOffersNetworksAndSetsTheDailyStopTime() {
		startMain();
		SetMain set = open("Setting", SetMain.class);
		ListView list = set.getListView();
		// Item 2 shows the stop time; before one is set it carries the same fallback as
		// stopTimePref.
		assertEquals("定时关闭播放时间:关闭", list.getAdapter().getItem(2));

		shadowOf(list).performItemClick(0);
		AlertDialog net = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无线网络", net.getListView().getAdapter().getItem(0));
		assertEquals("移动网络", net.getListView().getAdapter().getItem(1));
		// Choosing the second network entry and confirming opens the phone settings activity
		// checked below.
		shadowOf(net).clickOnItem(1);
		net.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowApp().getNextStartedActivity();
		assertEquals("com.android.phone.Settings", settings.getComponent().getClassName());

		shadowOf(list).performItemClick(2);
		pickTime(22, 5);
		assertEquals("22:05", stopTimePref());
		assertEquals("定时关闭播放时间:22:05", set.getListView().getAdapter().getItem(2));
		// The stop time becomes an alarm with the START action under request code 2, repeating
		// daily at 22:05.
		assertAt(alarm(START, 2), 22, 5);

		// 关闭: the dialog left without a time
		shadowOf(list).performItemClick(2);
		// Leaving the picker without confirming resets the preference to the fallback and cancels
		// the code 2 alarm.
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals("关闭", stopTimePref());
		assertNull(alarm(START, 2));

		// Item 1 opens the timer list, Clocking.
		shadowOf(list).performItemClick(1);
		idle();
		assertEquals(Clocking.class.getName(),
				shadowApp().getNextStartedActivity().getComponent().getClassName());
	}

	static Cursor timer(String id) {
		// The cursor is left on its first row and the caller must close it; if no row matches,
		// moveToFirst returns false and the reads would fail.
		Cursor c = new DBHelper(app()).selectTimeChannel(id);
		c.moveToFirst();
		return c;
	}

	@Test
	public void clockSet1SavesATimerAndSetsItsAlarms() {
		startMain();
		Channel channel = new Channel("3", "古典之声", "mms://127.0.0.1:80/live/3", "1", "");
		ClockSet1 set = open(new Intent().putExtra("content", "addClock").putExtra("channel", (java.io.Serializable) channel), ClockSet1.class);
		// Each switch is turned on before its row is clicked; the row then opens a time picker
		// that pickTime answers.
		set.findViewById(R.id.autoStartSwitch).performClick();
		set.findViewById(R.id.relative1).performClick();
		pickTime(7, 5);
		assertEquals("播放时间：07:05", ((TextView) set.findViewById(R.id.autoStartTime)).getText().toString());
		set.findViewById(R.id.autoStopSwitch).performClick();
		set.findViewById(R.id.relative2).performClick();
		pickTime(8, 30);
		// relative3 opens a play-method list; item 2 of it opens a day list where items 1 and 3
		// are checked, and the summary then reads "自定义".
		set.findViewById(R.id.relative3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(days).clickOnItem(1);
		shadowOf(days).clickOnItem(3);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("播放方式：自定义", ((TextView) set.findViewById(R.id.playMethod)).getText().toString());

		set.findViewById(R.id.save_button).performClick();
		idle();
		Cursor row = timer("3");
		// Columns 1 and 4 to 8 joined by "|": the name, start switch "1", start time "07:05", the
		// day string "0|1|0|1|0|0|0" with positions 1 and 3 set as clicked, stop time "08:30" and
		// stop switch "1".
		assertEquals("古典之声|1|07:05|0|1|0|1|0|0|0|08:30|1", row.getString(1) + "|" + row.getString(4) + "|"
				+ row.getString(5) + "|" + row.getString(6) + "|" + row.getString(7) + "|" + row.getString(8));
		row.close();
		assertAt(alarm(START, 3), 7, 5);
		assertAt(alarm(STOP, 3), 8, 30);
		// The start alarm's intent carries the channel ID under the key "channleID".
		assertEquals("3", shadowOf(alarm(START, 3).operation).getSavedIntent().getStringExtra("channleID"));
		assertTrue(set.isFinishing());
		// The loop keeps the last ALARM_CHANGED broadcast, so the check reflects the state after
		// this save.
		Intent changed = null;
		for (Intent i : shadowApp().getBroadcastIntents()) {
			if ("android.intent.action.ALARM_CHANGED".equals(i.getAction())) changed = i;
		}
		assertTrue(changed.getBooleanExtra("alarmSet", false));

		// off cancels both
		TimeChannel saved = new TimeChannel("3", "古典之声", "mms://127.0.0.1:80/live/3", "", "", "1", "07:05", "0|1|0|1|0|0|0");
		set = open(new Intent().putExtra("content", "addClock").putExtra("channel", (java.io.Serializable) saved), ClockSet1.class);
		assertTrue(((ToggleButton) set.findViewById(R.id.autoStopSwitch)).isChecked());
		set.findViewById(R.id.autoStartSwitch).performClick();
		set.findViewById(R.id.autoStopSwitch).performClick();
		set.findViewById(R.id.save_button).performClick();
		assertNull(alarm(START, 3));
		assertNull(alarm(STOP, 3));
		row = timer("3");
		assertEquals("0|0", row.getString(4) + "|" + row.getString(8));
		row.close();
	}

	@Test
	public void clockingListsEditsAndDeletesTimers() {
		// The rows go in before Main starts, so Clocking finds both when it opens.
		DBHelper db = new DBHelper(app());
		db.insertTimeChannel(new TimeChannel("1", "海豚音乐台", "mms://127.0.0.1:80/live/1", "", "", "1", "06:30", "1", "09:15", "1"));
		db.insertTimeChannel(new TimeChannel("4", "城市交通广播", "mms://127.0.0.1:80/live/4", "", "", "0", "17:00", "0", "", "0"));
		db.close();
		startMain();
		Clocking clocking = open("SetClock", Clocking.class);
		ListView list = (ListView) clocking.findViewById(R.id.clock_list);
		assertEquals(2, list.getAdapter().getCount());
		// getView without a recycled view builds a fresh row; the first row shows channel 1's
		// start time, its name with two leading spaces, and its switch on.
		android.view.View first = list.getAdapter().getView(0, null, list);
		assertEquals("06:30", ((TextView) first.findViewById(R.id.clock_time)).getText().toString());
		assertEquals("  海豚音乐台", ((TextView) first.findViewById(R.id.clock_channel)).getText().toString());
		assertTrue(((ToggleButton) first.findViewById(R.id.clock_switch_button)).isChecked());
		assertFalse(((ToggleButton) list.getAdapter().getView(1, null, list).findViewById(R.id.clock_switch_button)).isChecked());

		// Clicking a row starts ClockSet1 for that timer; building that intent into an activity
		// checks that its fields are filled from the stored timer.
		first.performClick();
		idle();
		Intent edit = shadowApp().getNextStartedActivity();
		assertEquals(ClockSet1.class.getName(), edit.getComponent().getClassName());
		ClockSet1 set = Robolectric.buildActivity(ClockSet1.class, edit).setup().get();
		assertEquals("播放时间：06:30", ((TextView) set.findViewById(R.id.autoStartTime)).getText().toString());
		assertEquals("关闭时间：09:15", ((TextView) set.findViewById(R.id.autoStopTime)).getText().toString());
		assertEquals("播放方式：每天", ((TextView) set.findViewById(R.id.playMethod)).getText().toString());
		assertTrue(((ToggleButton) set.findViewById(R.id.autoStartSwitch)).isChecked());

		// Deleting row 1 removes it from the adapter at once and its row from the database.
		list.getAdapter().getView(1, null, list).findViewById(R.id.clock_del).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", ((TimeChannel) list.getAdapter().getItem(0)).getChannelID());
		Cursor gone = new DBHelper(app()).selectTimeChannel("4");
		assertEquals(0, gone.getCount());
		gone.close();
	}
}
