/*
 * Drives the home-screen widget through broadcasts and checks both the widget's stored channel
 * state and the audio player. press sends one action, drains the main looper, then waits until the
 * expected channel's stream path gains a hit on StandInServer, PlayAudio reports playing and the
 * widget status reads PLAYING. The test stores PlayerTest.channels("1") under type "1" before any
 * press, because the next and previous actions walk that stored list.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.service.PlayAudio;
import cn.com.welterix.dolphinradio.widget.RadioWidget;

import org.junit.After;
import org.junit.Test;
import standin.RadioBackend;
import standin.StandInServer;

public class RadioWidgetTest extends AppTest {

	/**
	 * Playback started by the widget would otherwise carry over into the next test.
	 */
	@After
	public void stop() {
		stopPlayback();
	}

	/** Presses a widget button and waits until the channel it turns to plays. */
	private void press(String action, String channel) {
		// The count is taken before the broadcast, so a later rise proves a new connection for
		// this press rather than one left from an earlier press.
		int hits = StandInServer.hits("/live/" + channel);
		app().sendBroadcast(new Intent(action));
		idle();
		assertEquals(channel, RadioWidget.getWidgetChannelID(app()));
		waitUntil("channel " + channel, () -> StandInServer.hits("/live/" + channel) > hits
				&& PlayAudio.getInstent(app()).isPlay()
				&& RadioWidget.PLAYING.equals(RadioWidget.getWidgetChannelPlayStatus(app())));
		assertEquals(RadioBackend.channel(channel).name, RadioWidget.getWidgetChannelName(app()));
	}

	@Test
	public void nextAndPreviousWalkTheTypesChannelsAndPlayPauseToggles() {
		DBHelper db = new DBHelper(app());
		db.beginTransaction();
		db.updateChannel(PlayerTest.channels("1"), "1");
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		// Starting from no channel, next lands on "1", then "2" and "3", and wraps back to "1";
		// previous from "1" wraps to "3".
		press(RadioWidget.ACTION_NEXT_CHANNEL, "1");
		press(RadioWidget.ACTION_NEXT_CHANNEL, "2");
		press(RadioWidget.ACTION_NEXT_CHANNEL, "3");
		press(RadioWidget.ACTION_NEXT_CHANNEL, "1");
		press(RadioWidget.ACTION_PER_CHANNEL, "3");

		// The widget's status reads STOP once the looper is idle, but the player stops later,
		// hence the separate wait.
		app().sendBroadcast(new Intent(RadioWidget.ACTION_PLAY_PAUSE_CHANNEL));
		idle();
		assertEquals(RadioWidget.STOP, RadioWidget.getWidgetChannelPlayStatus(app()));
		waitUntil("the pause", () -> !PlayAudio.getInstent(app()).isPlay());
		press(RadioWidget.ACTION_PLAY_PAUSE_CHANNEL, "3");
		assertFalse(PlayAudio.getInstent(app()).getUrl().isEmpty());
	}
}
