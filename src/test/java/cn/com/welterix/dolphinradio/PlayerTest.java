/*
 * Plays channels through the app's PlayAudio singleton against StandInServer's streams, counting
 * the bytes written to any shadow AudioTrack with a listener that is added before each test and
 * removed after it. Each test builds a Main, routes to Player or Player1 with the extras that
 * Music sends (position, ChannelInfo, channel list) and follows the screen that Main starts.
 * PlayAudio outlives the screens, so stop() stops and uninits it and then destroys Main. Playback
 * counts as started only when isPlay and the state text agree; RadioWidget's stored status and
 * channel ID are checked next to them. Call states, stalls and dead addresses are brought about
 * through shadows, PlaybackBackend and the channel URL.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.helper.DataTransmitor;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.ChannelInfo;
import cn.com.welterix.dolphinradio.model.User;
import cn.com.welterix.dolphinradio.service.PlayAudio;
import cn.com.welterix.dolphinradio.widget.RadioWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.PlaybackBackend;
import standin.StandInServer;

public class PlayerTest extends AppTest {

	/**
	 * Main must exist for the "ChangeContent" broadcasts to be routed to the player screens.
	 */
	private ActivityController<Main> main;
	/** Bytes that reached an AudioTrack. */
	private final AtomicInteger played = new AtomicInteger();
	/**
	 * Adds the length of every buffer written to any track; atomic, so a sum made off the test
	 * thread is seen by the test's reads.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);

	@Before
	public void openMain() {
		main = Robolectric.buildActivity(Main.class).setup();
		// Added before any test starts playback, so no write goes uncounted.
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void stop() {
		ShadowAudioTrack.removeAudioDataListener(listener);
		// PlayAudio is a singleton that outlives the screen, so it is stopped before Main is
		// destroyed.
		stopPlayback();
		main.destroy();
	}

	static void tap(View v) {
		// A down then an up at the same point, with no movement in between, counts as a tap for
		// touch listeners and click handling alike.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The backend's channels of a type, as Music lists them. */
	static ArrayList<Channel> channels(String type) {
		DataTransmitor dt = new DataTransmitor();
		// Fetches through the app's own client, so a test sees the same list and order that Music
		// would.
		return new ArrayList<Channel>(dt.getChannelListByTypeID(dt.getUser(app()), type));
	}

	/** Routes to a player through Main with the extras Music sends, and opens what Main starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(String content, ArrayList<Channel> channels, int position) {
		DataTransmitor dt = new DataTransmitor();
		User user = dt.getUser(app());
		// The chosen channel's details are fetched before routing, as Music does.
		ChannelInfo info = dt.getChannelInfoByChannelID(user, channels.get(position).getChannelID());
		Bundle b = new Bundle();
		b.putInt("channel", position);
		b.putSerializable("channelInfo", info);
		b.putParcelableArrayList("channels", channels);
		send(new Intent().putExtra("content", content).putExtras(b));
		// Content "Player" starts Player; any other content is expected to start Player1.
		return follow((Class<T>) ("Player".equals(content) ? Player.class : Player1.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitPlaying(Activity screen, int state) {
		// Both the singleton's flag and the text on screen must show playing, since either can
		// change before the other.
		waitUntil("playing", () -> PlayAudio.getInstent(screen).isPlay() && text(screen, state).contains("正在播放"));
	}

	@Test
	public void playPauseAndAnAddressThatDoesNotAnswer() throws InterruptedException {
		Player player = open("Player", channels("1"), 1);
		PlayAudio audio = PlayAudio.getInstent(player);
		waitPlaying(player, R.id.player_state);
		assertTrue(played.get() > 0);
		assertEquals(RadioWidget.PLAYING, RadioWidget.getWidgetChannelPlayStatus(player));
		ImageView logo = (ImageView) player.findViewById(R.id.player_change_img);
		waitUntil("the channel's logo", () -> logo.getDrawable() != null);

		// The track is kept so its state can be checked once the pause has released it.
		AudioTrack track = audio.m_out_trk;
		tap(player.findViewById(R.id.player_play));
		waitUntil("the pause", () -> !audio.isPlay());
		assertEquals("the paused track is released", AudioTrack.STATE_UNINITIALIZED, track.getState());
		assertEquals(RadioWidget.STOP, RadioWidget.getWidgetChannelPlayStatus(player));
		int after = played.get();
		// The sleep gives any writer still running time to add bytes; the count must stay where
		// the pause left it.
		Thread.sleep(300);
		idle();
		assertEquals("nothing reaches the track after the pause", after, played.get());

		ArrayList<Channel> dead = channels("1");
		// An address that does not answer: the connection fails, the state shows the failure text,
		// and the shared player and the widget both end stopped.
		dead.get(0).setUrl("mms://127.0.0.1:9/live/1");
		Player failing = open("Player", dead, 0);
		waitUntil("the failure", () -> text(failing, R.id.player_state).contains("连接失败,请检查网络"));
		assertFalse(audio.isPlay());
		assertEquals(RadioWidget.STOP, RadioWidget.getWidgetChannelPlayStatus(failing));
	}

	@Test
	public void aStreamThatStopsTimesOutAndReconnects() {
		Player player = open("Player", channels("1"), 0);
		waitPlaying(player, R.id.player_state);
		int before = StandInServer.hits("/live/1");
		// The stall is always lifted in finally, so a failed wait leaves no stalled stream for
		// later tests.
		PlaybackBackend.stall("1", true);
		try {
			waitUntil("the timeout", () -> text(player, R.id.player_state).contains("接收网络数据超时"));
		} finally {
			PlaybackBackend.stall("1", false);
		}
		// The restart is posted a second after the timeout, by a thread that may post it only
		// after the timeout shows: the clock moves on until it has run.
		waitUntil("playing again", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return PlayAudio.getInstent(player).isPlay() && text(player, R.id.player_state).contains("正在播放");
		});
		// A new request to /live/1 shows that the player connected again rather than the old
		// stream resuming.
		assertTrue("connected again", StandInServer.hits("/live/1") > before);
	}

	@Test
	public void nextAndPreviousChangeStreamAndTitleAndHideTheArrowsAtTheEnds() {
		ArrayList<Channel> list = channels("1");
		Player player = open("Player", list, 0);
		View front = player.findViewById(R.id.player_change_front);
		View next = player.findViewById(R.id.player_change_next);
		// At position 0 there is no previous channel, so the front arrow is hidden.
		assertEquals(View.INVISIBLE, front.getVisibility());
		waitPlaying(player, R.id.player_state);

		int hits = StandInServer.hits("/live/2");
		// Next starts a new connection: one more /live/2 request, PlayAudio's URL switched, and
		// the widget's channel ID set to "2".
		tap(next);
		assertEquals(list.get(1).getChannelName(), text(player, R.id.player_title));
		assertEquals(View.VISIBLE, front.getVisibility());
		waitPlaying(player, R.id.player_state);
		assertEquals(hits + 1, StandInServer.hits("/live/2"));
		assertEquals(list.get(1).getUrl(), PlayAudio.getInstent(player).getUrl());
		assertEquals("2", RadioWidget.getWidgetChannelID(player));

		tap(next);
		assertEquals(list.get(2).getChannelName(), text(player, R.id.player_title));
		// Position 2 is the list's last, so next is hidden and a further tap leaves the title
		// where it is.
		assertEquals(View.INVISIBLE, next.getVisibility());
		waitPlaying(player, R.id.player_state);
		tap(next);
		assertEquals("no step past the end", list.get(2).getChannelName(), text(player, R.id.player_title));

		tap(front);
		waitPlaying(player, R.id.player_state);
		// Two steps back from position 2 reach 0, hiding front and showing next again.
		tap(front);
		assertEquals(list.get(0).getChannelName(), text(player, R.id.player_title));
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.INVISIBLE, front.getVisibility());
		waitPlaying(player, R.id.player_state);
		assertEquals(list.get(0).getUrl(), PlayAudio.getInstent(player).getUrl());
	}

	private static float gain(PlayAudio audio) {
		// Reads the current track's gain from its mLeftVolume field by reflection.
		return (Float) ReflectionHelpers.getField(audio.m_out_trk, "mLeftVolume");
	}

	@Test
	public void volumeSetsTheGainAndIsKeptMuteAndUnmute() {
		Player player = open("Player", channels("1"), 0);
		PlayAudio audio = PlayAudio.getInstent(player);
		waitPlaying(player, R.id.player_state);
		SeekBar bar = (SeekBar) player.findViewById(R.id.player_voice);
		// The bar starts at 50; setting 30 and calling the stop-tracking callback, as the end of a
		// drag would, gives a gain of 0.3 × the maximum volume.
		assertEquals(50, bar.getProgress());
		bar.setProgress(30);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(0.3f * AudioTrack.getMaxVolume(), gain(audio), 1e-6);

		View icon = player.findViewById(R.id.player_voice_icon);
		// Mute sets the gain to 0, and a second click restores the kept 0.3 × maximum, not the
		// default.
		icon.performClick();
		assertEquals(0f, gain(audio), 0);
		icon.performClick();
		assertEquals(0.3f * AudioTrack.getMaxVolume(), gain(audio), 1e-6);

		// Player1 opened on the channel already playing shows the kept 30 and leaves playback
		// running; reopening Player keeps it running too.
		Player1 other = open("Player1", channels("1"), 0);
		assertEquals(30, ((SeekBar) other.findViewById(R.id.player1_voice)).getProgress());
		assertEquals("the channel that plays stays playing", RadioWidget.PLAYING, RadioWidget.getWidgetChannelPlayStatus(other));
		open("Player", channels("1"), 0);
		assertEquals(RadioWidget.PLAYING, RadioWidget.getWidgetChannelPlayStatus(other));
		// Changing channel builds a new track, which takes the kept gain.
		tap(player.findViewById(R.id.player_change_next));
		waitPlaying(player, R.id.player_state);
		assertEquals("a new track takes the kept gain", 0.3f * AudioTrack.getMaxVolume(), gain(audio), 1e-6);

		// Once muted, the next channel and a newly opened one both start their track at a gain of
		// 0.
		icon.performClick();
		tap(player.findViewById(R.id.player_change_next));
		waitPlaying(player, R.id.player_state);
		assertEquals("muted, the next channel starts silent", 0f, gain(audio), 0);
		Player muted = open("Player", channels("1"), 0);
		waitPlaying(muted, R.id.player_state);
		assertEquals("muted, an opened channel starts silent", 0f, gain(audio), 0);
	}

	@Test
	public void aDestroyedPlayer1LeavesNoReceiverBehind() {
		int receivers = shadowApp().getRegisteredReceivers().size();
		Player1 player = open("Player1", channels("3"), 0);
		// Destroys through Instrumentation, outside the controller, so Player1's onDestroy must
		// itself unregister what it registered.
		Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		instrumentation.callActivityOnDestroy(player);
		assertEquals(receivers, shadowApp().getRegisteredReceivers().size());
	}

	@Test
	public void favouriteOnceThenAlreadyAndListedUnderSaved() {
		Player player = open("Player", channels("2"), 1);
		View add = player.findViewById(R.id.player_add_fa);
		// The first tap saves the channel and toasts success; the second finds it already saved.
		tap(add);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		tap(add);
		assertEquals("您已收藏此频道", ShadowToast.getTextOfLatestToast());

		// A Home built on its own taps cell 8, the saved cell; its "Music" broadcast carries the
		// one saved channel, ID 5.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.onItemClick(null, null, 8, 8);
		idle();
		Intent music = lastBroadcast("ChangeContent");
		assertEquals("Music", music.getStringExtra("content"));
		ArrayList<Channel> saved = music.getParcelableArrayListExtra("channelList");
		assertEquals(1, saved.size());
		assertEquals("5", saved.get(0).getChannelID());
	}

	/**
	 * The last broadcast so far with this action, or null when there is none.
	 */
	private static Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent i : shadowApp().getBroadcastIntents()) {
			if (action.equals(i.getAction())) last = i;
		}
		return last;
	}

	@Test
	public void timerSendsAddClockAndTheMenuRoutesThroughMain() {
		ArrayList<Channel> list = channels("3");
		Player1 player = open("Player1", list, 0);
		// The save button routes "addClock" through Main, with the position and the channel.
		tap(player.findViewById(R.id.player1_save));
		Intent clock = lastBroadcast("ChangeContent");
		assertEquals("addClock", clock.getStringExtra("content"));
		assertEquals(0, clock.getIntExtra("position", -1));
		assertEquals(list.get(0).getChannelID(), ((Channel) clock.getSerializableExtra("channel")).getChannelID());

		// Each menu item sends its own route; BackHome, the last, makes Main finish the player.
		String[] routes = {"Setting", "ShowDialog", "BackHome"};
		int[] items = {R.id.play_menu_set, R.id.play_menu_search, R.id.play_menu_gohome};
		for (int i = 0; i < items.length; i++) {
			shadowOf(player).clickMenuItem(items[i]);
			idle();
			assertEquals(routes[i], lastBroadcast("ChangeContent").getStringExtra("content"));
		}
		assertTrue("Main went back home", player.isFinishing());
	}

	@Test
	public void tappingAChannelFetchesItsDetailsNoBillOpensPlayerABillPlayer1() {
		ArrayList<Channel> list = channels("1");
		send(new Intent().putExtra("content", "Music").putExtra("channelList", list).putExtra("channelName", "音乐"));
		Music music = follow(Music.class);
		ListView channels = (ListView) music.findViewById(R.id.music_channel_list);
		int asked = StandInServer.hits("/getPlayBillAndWeibo.jsp");
		// Position 1 has no bill, so Player opens after a detail request and a toast; position 0
		// has a three-row bill and opens Player1.
		music.onItemClick(channels, null, 1, 1);
		Player player = follow(Player.class);
		assertEquals(asked + 1, StandInServer.hits("/getPlayBillAndWeibo.jsp"));
		assertEquals("无法获得节目单", ShadowToast.getTextOfLatestToast());
		assertEquals(list.get(1).getChannelName(), text(player, R.id.player_title));

		music.onItemClick(channels, null, 0, 0);
		Player1 withBill = follow(Player1.class);
		ListView bill = (ListView) withBill.findViewById(R.id.player_channel_bill_list);
		assertEquals(3, bill.getAdapter().getCount());
		View row = bill.getAdapter().getView(1, null, bill);
		// Row 1 of the bill shows its time and name joined by a space.
		assertEquals("12:00 午间点播", ((TextView) row.findViewById(R.id.bill_name)).getText().toString());
		assertEquals(list.get(0).getChannelName(), text(withBill, R.id.player_title));
		waitPlaying(withBill, R.id.player1_state);
	}

	@Test
	public void aRingingOrOffHookCallPausesAndIdleResumes() {
		Player player = open("Player", channels("1"), 0);
		PlayAudio audio = PlayAudio.getInstent(player);
		waitPlaying(player, R.id.player_state);
		TelephonyManager phone = player.getSystemService(TelephonyManager.class);
		// The call state is set on the shadow and a PHONE_STATE broadcast is sent as well, so the
		// pause comes about whether the app reads the phone state or the broadcast.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		player.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle();
		waitUntil("the ringing call's pause", () -> !audio.isPlay());

		// Later changes go through the shadow alone: idle resumes, off-hook pauses, and idle
		// resumes again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitPlaying(player, R.id.player_state);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		waitUntil("the off-hook call's pause", () -> !audio.isPlay());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitPlaying(player, R.id.player_state);
	}
}
