package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.service.PlayAudio;
import cn.com.welterix.dolphinradio.widget.RadioWidget;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.RadioBackend;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RadioWidgetTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@After
	public void stop() {
		PlayerTest.stopPlayback();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** Presses a widget button and waits until the channel it turns to plays. */
	private void press(String action, String channel) {
		int hits = StandInServer.hits("/live/" + channel);
		app.sendBroadcast(new Intent(action));
		PlayerTest.idle();
		assertEquals(channel, RadioWidget.getWidgetChannelID(app));
		Wait.until("channel " + channel, () -> StandInServer.hits("/live/" + channel) > hits
				&& PlayAudio.getInstent(app).isPlay()
				&& RadioWidget.PLAYING.equals(RadioWidget.getWidgetChannelPlayStatus(app)));
		assertEquals(RadioBackend.channel(channel).name, RadioWidget.getWidgetChannelName(app));
	}

	@Test
	public void nextAndPreviousWalkTheTypesChannelsAndPlayPauseToggles() {
		DBHelper db = new DBHelper(app);
		db.beginTransaction();
		db.updateChannel(PlayerTest.channels("1"), "1");
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		press(RadioWidget.ACTION_NEXT_CHANNEL, "1");
		press(RadioWidget.ACTION_NEXT_CHANNEL, "2");
		press(RadioWidget.ACTION_NEXT_CHANNEL, "3");
		press(RadioWidget.ACTION_NEXT_CHANNEL, "1");
		press(RadioWidget.ACTION_PER_CHANNEL, "3");

		app.sendBroadcast(new Intent(RadioWidget.ACTION_PLAY_PAUSE_CHANNEL));
		PlayerTest.idle();
		assertEquals(RadioWidget.STOP, RadioWidget.getWidgetChannelPlayStatus(app));
		Wait.until("the pause", () -> !PlayAudio.getInstent(app).isPlay());
		press(RadioWidget.ACTION_PLAY_PAUSE_CHANNEL, "3");
		assertFalse(PlayAudio.getInstent(app).getUrl().isEmpty());
	}
}
