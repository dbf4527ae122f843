/*
 * Follows the app's start paths: the launcher activity that installs a shortcut and moves on to
 * Main, the splash screen with its "SWITCH" extra, Boot, and how Home and Main close or come back.
 * Several steps wait on background work, so the tests poll with waitUntil and treat the user ID
 * stored in the "USER" preferences as the sign that the backend call has finished. Main.getOpened
 * tracks the open screens and is expected to be empty both before and after a test.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.model.MyCell;
import cn.com.welterix.dolphinradio.service.WfiService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	private static SharedPreferences userPrefs() {
		return app().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	@Test
	public void launcherStartAddsShortcutFetchesUserAndShowsHome() {
		Activity movie = Robolectric.buildActivity(MovieActivity.class).setup().get();
		// The shortcut broadcast is the first one sent, and its launch intent points back at
		// MovieActivity.
		Intent shortcut = shadowApp().getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MovieActivity.class.getName(), launch.getComponent().getClassName());

		waitUntil("the user from the backend", () -> userPrefs().getString("userID", null) != null);
		// After the user is stored, advancing the main looper's clock by three seconds runs the
		// delayed move to Main, after which MovieActivity finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent toMain = shadowApp().getNextStartedActivity();
		assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
		assertTrue(movie.isFinishing());

		Home home = openHome(toMain);
		GridView grid = (GridView) home.findViewById(R.id.home_nineMenu);
		// The nine cells come in a fixed order, and each cell's model name must match the text
		// that its rendered view shows.
		assertEquals(9, grid.getAdapter().getCount());
		String[] titles = {"推荐", "综合", "新闻", "交通", "音乐", "曲艺", "体育", "经济", "收藏"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((MyCell) grid.getAdapter().getItem(i)).getName());
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.honme_menu_txt);
			assertEquals(titles[i], title.getText().toString());
		}
	}

	@Test
	public void splashOpensBootWhichOpensMainAfterTheUser() {
		// 'S' makes the splash go on to Boot, while 'E' in the next test only closes it.
		Activity splash = Robolectric.buildActivity(StartAdActivity.class,
				new Intent().putExtra("SWITCH", 'S')).setup().get();
		waitUntil("Boot", () -> shadowApp().peekNextStartedActivity() != null);
		assertEquals(Boot.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity boot = Robolectric.buildActivity(Boot.class).setup().get();
		TextView prompt = (TextView) boot.findViewById(R.id.boot_prompt);
		waitUntil("the loading text", () -> prompt.getText().toString().startsWith("正在加载页面数据."));
		waitUntil("Main", () -> shadowApp().peekNextStartedActivity() != null);
		// Boot shows its loading text first and opens Main only after the user ID is stored.
		assertNotNull("Main opens only once the user is stored", userPrefs().getString("userID", null));
		assertEquals(Main.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithSwitchEOnlyCloses() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(StartAdActivity.class,
				new Intent().putExtra("SWITCH", 'E')).setup().get();
		waitUntil("the splash to close", splash::isFinishing);
		// The short sleep gives a late start time to be queued, so the null check means no
		// activity was started.
		Thread.sleep(100);
		assertNull(shadowApp().getNextStartedActivity());
	}

	@Test
	public void backOnHomeLeavesTheApp() {
		assertTrue(Main.getOpened().isEmpty());
		Home home = openHome();
		// The first controller holds Main; the second, used in the last test, holds Home.
		Activity main = controllers.get(0).get();
		assertEquals(1, Main.getOpened().size());
		assertEquals(WfiService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());

		// Back on Home finishes both Home and Main and stops WfiService, the service started when
		// Home opened.
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		idle();
		assertTrue(home.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(WfiService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
		// Only destroying Main's controller empties getOpened.
		controllers.get(0).destroy();
		assertTrue(Main.getOpened().isEmpty());
	}

	@Test
	public void backHomeReturnsToHome() {
		openHome();
		// Taking Home through its full teardown empties getOpened while Main stays; the "BackHome"
		// route then starts Home again without finishing Main.
		controllers.get(1).pause().stop().destroy();
		assertTrue(Main.getOpened().isEmpty());

		send("BackHome");
		assertEquals(Home.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
		assertFalse(controllers.get(0).get().isFinishing());
	}
}
