package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.welterix.dolphinradio.service.PlayAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import standin.AdService;
import standin.StandInServer;

/** What the tests share: the stand-in server, the screens they open through Main, the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The screens a test opened; the Mains among them are closed after it. */
	final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/** The stand-in's ads' running flags as they were before a test. */
	private final Map<AdService.Ad, Boolean> running = new HashMap<AdService.Ad, Boolean>();

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/** A device names its networks ("WIFI", "MOBILE"), which the app reads; Robolectric's have no name. */
	@Before
	public void networkNames() {
		for (NetworkInfo n : app().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/** Whether this class's tests see the stand-in's ads as shipped (running). */
	boolean seesAds() {
		return false;
	}

	/** An AdvertView's threads outlive its test: tests that do not see ads switch the stand-in's ads off. */
	@Before
	public void adsOff() {
		for (AdService.Ad ad : AdService.ads) {
			running.put(ad, ad.running);
			if (!seesAds()) ad.running = false;
		}
	}

	@After
	public void adsBack() {
		for (AdService.Ad ad : AdService.ads) ad.running = running.get(ad);
	}

	/** Main's list of open screens outlives a test: close Main after each. */
	@After
	public void closeMain() {
		for (ActivityController<?> c : controllers) {
			if (c.get() instanceof Main && !c.get().isDestroyed()) c.destroy();
		}
	}

	/** The player outlives the screens: stop its stream and track. */
	static void stopPlayback() {
		PlayAudio audio = PlayAudio.getInstent(null);
		audio.StopRadio();
		audio.UninitAudio();
		audio.setUrl(null);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowApplication shadowApp() {
		return shadowOf(app());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until a condition that worker threads bring about holds. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Broadcasts "ChangeContent", which Main routes, and runs the looper. */
	static void send(Intent broadcast) {
		app().sendBroadcast(broadcast.setAction("ChangeContent"));
		idle();
	}

	/** Broadcasts "ChangeContent" with this content, as the app's menus do. */
	static void send(String content) {
		send(new Intent().putExtra("content", content));
	}

	/** Waits until Main has started a screen of this class and opens it. */
	static <T extends Activity> T follow(Class<T> screen) {
		ShadowApplication app = shadowApp();
		waitUntil(screen.getSimpleName(), () -> app.peekNextStartedActivity() != null
				&& app.peekNextStartedActivity().getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, app.getNextStartedActivity()).setup().get();
	}

	/** Opens the screen started last, which is to be of this class, and keeps its controller in controllers. */
	<T extends Activity> ActivityController<T> started(Class<T> screen) {
		Intent to = shadowApp().getNextStartedActivity();
		assertEquals(screen.getName(), to.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, to).setup();
		controllers.add(c);
		return c;
	}

	/** Sends the broadcast and opens the screen that Main starts for it. */
	<T extends Activity> T open(Intent broadcast, Class<T> screen) {
		send(broadcast);
		return started(screen).get();
	}

	/** Sends the content as Home's menu does and opens the screen that Main starts for it. */
	<T extends Activity> T open(String content, Class<T> screen) {
		send(content);
		return started(screen).get();
	}

	/** Opens Main from the given intent and follows it into Home. */
	Home openHome(Intent toMain) {
		controllers.add(Robolectric.buildActivity(Main.class, toMain).setup());
		return started(Home.class).get();
	}

	Home openHome() {
		return openHome(new Intent());
	}
}
