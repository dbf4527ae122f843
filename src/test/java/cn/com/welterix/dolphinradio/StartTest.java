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
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/** Main's list of open screens outlives a test: close Main after each. */
	@After
	public void closeMain() {
		for (ActivityController<?> c : controllers) {
			if (c.get() instanceof Main && !c.get().isDestroyed()) c.destroy();
		}
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static SharedPreferences userPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	/** Opens Main from the given intent and follows it into Home. */
	static Home openHome(Intent toMain, List<ActivityController<?>> controllers) {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, toMain).setup();
		controllers.add(main);
		Intent toHome = app().getNextStartedActivity();
		assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, toHome).setup();
		controllers.add(home);
		return home.get();
	}

	@Test
	public void launcherStartAddsShortcutFetchesUserAndShowsHome() {
		Activity movie = Robolectric.buildActivity(MovieActivity.class).setup().get();
		Intent shortcut = app().getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MovieActivity.class.getName(), launch.getComponent().getClassName());

		Wait.until("the user from the backend", () -> userPrefs().getString("userID", null) != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent toMain = app().getNextStartedActivity();
		assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
		assertTrue(movie.isFinishing());

		Home home = openHome(toMain, controllers);
		GridView grid = (GridView) home.findViewById(R.id.home_nineMenu);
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
		Activity splash = Robolectric.buildActivity(StartAdActivity.class,
				new Intent().putExtra("SWITCH", 'S')).setup().get();
		Wait.until("Boot", () -> app().peekNextStartedActivity() != null);
		assertEquals(Boot.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity boot = Robolectric.buildActivity(Boot.class).setup().get();
		TextView prompt = (TextView) boot.findViewById(R.id.boot_prompt);
		Wait.until("the loading text", () -> prompt.getText().toString().startsWith("正在加载页面数据."));
		Wait.until("Main", () -> app().peekNextStartedActivity() != null);
		assertNotNull("Main opens only once the user is stored", userPrefs().getString("userID", null));
		assertEquals(Main.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithSwitchEOnlyCloses() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(StartAdActivity.class,
				new Intent().putExtra("SWITCH", 'E')).setup().get();
		Wait.until("the splash to close", splash::isFinishing);
		Thread.sleep(100);
		assertNull(app().getNextStartedActivity());
	}

	private static void send(String content) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("ChangeContent").putExtra("content", content));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backOnHomeLeavesTheApp() {
		assertTrue(Main.getOpened().isEmpty());
		Home home = openHome(new Intent(), controllers);
		Activity main = controllers.get(0).get();
		assertEquals(1, Main.getOpened().size());
		assertEquals(WfiService.class.getName(), app().getNextStartedService().getComponent().getClassName());

		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(WfiService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		controllers.get(0).destroy();
		assertTrue(Main.getOpened().isEmpty());
	}

	@Test
	public void homeAndBackHomeReturnToHome() {
		openHome(new Intent(), controllers);
		controllers.get(1).pause().stop().destroy();
		assertTrue(Main.getOpened().isEmpty());

		for (String content : new String[] {"Home", "BackHome"}) {
			send(content);
			Intent again = app().getNextStartedActivity();
			assertEquals(content, Home.class.getName(), again.getComponent().getClassName());
		}
		assertFalse(controllers.get(0).get().isFinishing());
	}
}
