package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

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
public class HelpTest {

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@After
	public void closeMain() {
		for (ActivityController<?> c : controllers) {
			if (c.get() instanceof Main && !c.get().isDestroyed()) c.destroy();
		}
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Broadcasts "ChangeContent" as Home's menu does and opens the screen Main starts. */
	static Activity open(String content, Class<? extends Activity> screen, List<ActivityController<?>> controllers) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ChangeContent").putExtra("content", content));
		shadowOf(Looper.getMainLooper()).idle();
		Intent to = app().getNextStartedActivity();
		assertEquals(screen.getName(), to.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, to).setup();
		controllers.add(c);
		return c.get();
	}

	private static void backReturnsHome(Activity screen) {
		assertEquals(2, Main.getOpened().size());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(1, Main.getOpened().size());
		assertTrue(Main.getOpened().get(0) instanceof Home);
	}

	@Test
	public void helpShowsItsClickableLinkAndAboutItsTextAndBackReturnsHome() {
		StartTest.openHome(new Intent(), controllers);

		Activity help = open("help", Help.class, controllers);
		TextView text = (TextView) help.findViewById(R.id.information);
		assertEquals(help.getString(R.string.help), text.getText().toString());
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://203.0.113.112/wapforum/index.jsp", links[0].getURL());
		links[0].onClick(text);
		Intent view = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(links[0].getURL()), view.getData());
		backReturnsHome(help);

		Activity about = open("about", About.class, controllers);
		assertEquals(about.getString(R.string.about),
				((TextView) about.findViewById(R.id.information)).getText().toString());
		backReturnsHome(about);
	}
}
