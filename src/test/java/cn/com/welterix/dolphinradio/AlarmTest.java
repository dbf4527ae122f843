/*
 * Robolectric tests of the radio's timers and its daily stop time. Timers are written through
 * DBHelper, alarms are found with SettingsTest's helpers, and firing either sends the alarm's
 * PendingIntent or the broadcast it holds. clockAt moves the default time zone so the local clock
 * reads the minute a timer expects, and restore puts the zone back after each test. The tests then
 * check where control ends: Main started with the channel, Player following, PlayAudio playing or
 * stopped, the timer row's flags, and which alarms a boot arms again.
 */
package cn.com.welterix.dolphinradio;

import static cn.com.welterix.dolphinradio.SettingsTest.START;
import static cn.com.welterix.dolphinradio.SettingsTest.STOP;
import static cn.com.welterix.dolphinradio.SettingsTest.alarm;
import static cn.com.welterix.dolphinradio.SettingsTest.alarms;
import static cn.com.welterix.dolphinradio.SettingsTest.assertAt;
import static cn.com.welterix.dolphinradio.SettingsTest.pickTime;
import static cn.com.welterix.dolphinradio.SettingsTest.timer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.TimeChannel;
import cn.com.welterix.dolphinradio.service.PlayAudio;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlarmTest extends AppTest {

	private static final String URL3 = "mms://127.0.0.1:80/live/3";
	/**
	 * Taken when the test instance is made, before any clockAt, so restore can put the original
	 * zone back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<Main> main;

	@After
	public void restore() {
		// Undoes the test's changes: playback, then Main, then the zone clockAt chose.
		stopPlayback();
		if (main != null && !main.get().isDestroyed()) main.destroy();
		TimeZone.setDefault(zone);
	}

	/** Chooses the time zone so that the local clock reads hour:minute for the next seconds. */
	static void clockAt(int hour, int minute) throws InterruptedException {
		while (System.currentTimeMillis() / 1000 % 60 > 50) Thread.sleep(500);
		// The loop above waits out the last ten seconds of a minute, so the chosen minute holds
		// for about ten seconds. utc is minutes since midnight UTC, from 0 to 1439.
		int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
		// Brings the difference into -720..719 minutes. For example, a target of 07:05 (425) at
		// 23:30 UTC (1410) gives (425 - 1410 + 2160) % 1440 - 720 = 455, so GMT+07:35, and 23:30
		// plus 7:35 reads 07:05.
		int offset = (hour * 60 + minute - utc + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
				offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/**
	 * mathod "0" plays once and then switches the timer off; otherwise it is "1" or seven
	 * |-separated day flags, Sunday first, as the days test builds them. The final flag is "1"
	 * only when a stop time is given.
	 */
	static void addTimer(String id, String name, String url, String state, String time, String mathod, String stopTime) {
		DBHelper db = new DBHelper(app());
		db.insertTimeChannel(new TimeChannel(id, name, url, "", "", state, time, mathod, stopTime, stopTime.isEmpty() ? "0" : "1"));
		db.close();
	}

	/** Fires an alarm as AlarmManager does: its broadcast with the alarm count filled in. */
	static void fire(PendingIntent operation) throws PendingIntent.CanceledException {
		operation.send(app(), 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		idle();
	}

	/** Sends the broadcast a timer's alarm holds. */
	static void fire(String action, String channelID) {
		// The extra's key is spelled channleID, as the timers' broadcasts carry it.
		app().sendBroadcast(new Intent(action).putExtra("channleID", channelID).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		idle();
	}

	static void boot() {
		// Boot arms the alarms again, which is how the tests get alarms for timers written
		// straight to the database.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	static void waitPlaying(String url) {
		// Both the playing state and the url must match, so playback of another channel does not
		// end the wait.
		waitUntil("playing " + url, () -> PlayAudio.getInstent(app()).isPlay() && url.equals(PlayAudio.getInstent(app()).getUrl()));
	}

	/** Starts Main and opens the Home it starts, so that Main counts as running. */
	private void startMain() {
		main = Robolectric.buildActivity(Main.class).setup();
		// Building Home from the intent Main started also takes that intent off the queue.
		Robolectric.buildActivity(Home.class, shadowApp().getNextStartedActivity()).setup();
	}

	@Test
	public void startAlarmStartsMainWithTheChannelAndPlaysItOnce() throws Exception {
		// Channel 3, switched on, at 07:05, played once, with no stop time.
		addTimer("3", "古典之声", URL3, "1", "07:05", "0", "");
		boot();
		// The receiver checks the minute, so the clock must read the timer's time before the alarm
		// fires.
		clockAt(7, 5);
		fire(alarm(START, 3).operation);
		waitUntil("Main", () -> shadowApp().peekNextStartedActivity() != null);

		Intent toMain = shadowApp().getNextStartedActivity();
		assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
		assertEquals("3", toMain.getStringExtra("channel"));
		Cursor row = timer("3");
		// Column 4 holds the on/off state.
		assertEquals("once: the timer turns itself off", "0", row.getString(4));
		row.close();

		main = Robolectric.buildActivity(Main.class, toMain).setup();
		Player player = follow(Player.class);
		assertEquals("clockPlay", player.getIntent().getStringExtra("clockPlay"));
		waitPlaying(URL3);
	}

	@Test
	public void startAlarmWhileMainRunsPlaysOnlyOnItsDaysAndMinute() throws Exception {
		startMain();
		clockAt(7, 5);
		// Calendar counts Sunday as 1, so today becomes 0 for Sunday, matching the first day flag.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		String days = "";
		// On a Tuesday, for example, this gives "0|0|1|0|0|0|0".
		for (int i = 0; i < 7; i++) days += (i == today ? "1" : "0") + (i < 6 ? "|" : "");
		addTimer("3", "古典之声", URL3, "1", "07:05", days, "");
		// Timer 4 gets the complement, every day but today; timer 5 is a minute off, timer 6 is
		// switched off, and 9 has no row.
		addTimer("4", "城市交通广播", "mms://127.0.0.1:80/live/4", "1", "07:05", days.replace('1', 'x').replace('0', '1').replace('x', '0'), "");
		addTimer("5", "五", "mms://127.0.0.1:80/live/5", "1", "07:06", "1", "");
		addTimer("6", "六", "mms://127.0.0.1:80/live/6", "0", "07:05", "1", "");

		for (String other : new String[] {"4", "5", "6", "9"}) {
			fire(START, other);
		}
		fire(START, "3");
		follow(Player.class);
		waitPlaying(URL3);
		// Counts the ClockPlayer broadcasts that route a channel to the player.
		assertEquals("not its day, not its minute, switched off or deleted: only 3 is routed", List.of("3"),
				shadowApp().getBroadcastIntents().stream().filter(sent -> "ClockPlayer".equals(sent.getStringExtra("content")))
						.map(sent -> sent.getStringExtra("channel")).collect(Collectors.toList()));
		assertNull("no other Player", shadowApp().peekNextStartedActivity());
		Cursor row = timer("3");
		assertEquals("days: the timer stays on", "1", row.getString(4));
		row.close();
	}

	@Test
	public void aDailyTimerSavedAtItsShownTimeStaysDailyWhenEditedAndPlays() throws Exception {
		startMain();
		send(new Intent().putExtra("content", "addClock").putExtra("channel", (Serializable) new Channel("3", "古典之声", URL3, "1", "")));
		ClockSet1 set = follow(ClockSet1.class);
		// A new timer starts at 00:00.
		assertEquals("播放时间：00:00", ((TextView) set.findViewById(R.id.autoStartTime)).getText().toString());
		set.findViewById(R.id.autoStartSwitch).performClick();
		set.findViewById(R.id.relative3).performClick();
		// Picks item 1 of the play-method dialog, which saves method "1" below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		set.findViewById(R.id.save_button).performClick();
		idle();

		send("SetClock");
		ListView list = (ListView) follow(Clocking.class).findViewById(R.id.clock_list);
		list.getAdapter().getView(0, null, list).performClick();
		set = follow(ClockSet1.class);
		assertEquals("播放方式：每天", ((TextView) set.findViewById(R.id.playMethod)).getText().toString());
		set.findViewById(R.id.save_button).performClick();
		idle();
		Cursor row = timer("3");
		// Columns 5 and 6 hold the time and the method; opening and saving the timer again keeps
		// "1".
		assertEquals("00:00|1", row.getString(5) + "|" + row.getString(6));
		row.close();

		clockAt(0, 0);
		fire(alarm(START, 3).operation);
		follow(Player.class);
		waitPlaying(URL3);
	}

	static void assertTomorrowAt(ScheduledAlarm a, int hour, int minute) {
		assertAt(a, hour, minute);
		// Because the clock reads 12:00, each earlier time must lie after now, so it is
		// tomorrow's.
		assertTrue("armed for tomorrow, not in the past", a.triggerAtTime > System.currentTimeMillis());
	}

	@Test
	public void timesEarlierThanNowAreArmedForTomorrowAlsoAfterBoot() throws Exception {
		// Set before the timers, so their times are already past today.
		clockAt(12, 0);
		startMain();
		send(new Intent().putExtra("content", "addClock").putExtra("channel", (Serializable) new Channel("3", "古典之声", URL3, "1", "")));
		ClockSet1 set = follow(ClockSet1.class);
		set.findViewById(R.id.autoStartSwitch).performClick();
		set.findViewById(R.id.relative1).performClick();
		pickTime(11, 0);
		set.findViewById(R.id.autoStopSwitch).performClick();
		set.findViewById(R.id.relative2).performClick();
		pickTime(11, 30);
		set.findViewById(R.id.save_button).performClick();
		idle();
		send("Setting");
		ListView settings = follow(SetMain.class).getListView();
		// The third setting picks the daily stop time, which is armed as START alarm 2.
		shadowOf(settings).performItemClick(2);
		pickTime(11, 45);

		assertTomorrowAt(alarm(START, 3), 11, 0);
		assertTomorrowAt(alarm(STOP, 3), 11, 30);
		assertTomorrowAt(alarm(START, 2), 11, 45);
		boot();
		assertTomorrowAt(alarm(START, 3), 11, 0);
		assertTomorrowAt(alarm(START, 2), 11, 45);
	}

	@Test
	public void stopAlarmStopsItsChannelInPlayerAndResetsItsFlag() throws Exception {
		addTimer("3", "古典之声", URL3, "1", "07:05", "1", "08:30");
		addTimer("4", "城市交通广播", "mms://127.0.0.1:80/live/4", "1", "07:05", "1", "08:30");
		startMain();
		// Starts the channel as a start alarm would, without touching the alarm clock.
		app().sendBroadcast(new Intent("ChangeContent").putExtra("content", "ClockPlayer").putExtra("channel", "3"));
		follow(Player.class);
		waitPlaying(URL3);

		clockAt(8, 30);
		// A stop for timer 4 reaches the player while channel 3 plays and must not stop it.
		fire(STOP, "4");
		assertTrue("another channel's stop time leaves this one playing", PlayAudio.getInstent(app()).isPlay());
		fire(STOP, "3");
		waitUntil("the stop", () -> !PlayAudio.getInstent(app()).isPlay());
		Cursor row = timer("3");
		// Column 8 is the stop flag, which addTimer set to "1".
		assertEquals("0", row.getString(8));
		row.close();
	}

	@Test
	public void dailyStopTimeExitsAndStopsPlayback() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("stopTime", "22:05").commit();
		addTimer("3", "古典之声", URL3, "1", "07:05", "1", "");
		startMain();
		app().sendBroadcast(new Intent("ChangeContent").putExtra("content", "ClockPlayer").putExtra("channel", "3"));
		follow(Player.class);
		waitPlaying(URL3);

		boot();
		// Boot arms the daily stop from the stopTime preference.
		PendingIntent daily = alarm(START, 2).operation;
		clockAt(22, 4);
		// One minute early, Main stays open; at 22:05 it finishes and playback stops.
		fire(daily);
		assertFalse(main.get().isFinishing());
		clockAt(22, 5);
		fire(daily);
		assertTrue(main.get().isFinishing());
		waitUntil("the stop", () -> !PlayAudio.getInstent(app()).isPlay());
	}

	@Test
	public void bootSetsTheTimersThatAreOnAndTheDailyStopAgain() {
		addTimer("3", "古典之声", URL3, "1", "07:05", "1", "08:30");
		addTimer("4", "城市交通广播", "mms://127.0.0.1:80/live/4", "0", "17:00", "1", "");
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("stopTime", "22:05").commit();
		boot();
		assertAt(alarm(START, 3), 7, 5);
		assertNull(alarm(START, 4));
		assertAt(alarm(START, 2), 22, 5);
		// Timer 3's stop time gets no alarm of its own at boot: only its start and the daily stop
		// are armed.
		assertEquals(2, alarms().size());
	}
}
