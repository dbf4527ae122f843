/*
 * Opens Help and About from Home through Main's "ChangeContent" routing and checks that each shows
 * its string resource. Help's text carries a link that the user can click, and clicking it starts
 * ACTION_VIEW on the link's URL. Back on either screen finishes it and leaves Home as the only
 * screen in Main's opened list.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;

public class HelpTest extends AppTest {

	private static void backReturnsHome(Activity screen) {
		// Exactly Home and this screen are open before Back, and only Home after it.
		assertEquals(2, Main.getOpened().size());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(1, Main.getOpened().size());
		assertTrue(Main.getOpened().get(0) instanceof Home);
	}

	@Test
	public void helpShowsItsClickableLinkAndAboutItsTextAndBackReturnsHome() {
		openHome();

		Activity help = open("help", Help.class);
		TextView text = (TextView) help.findViewById(R.id.information);
		assertEquals(help.getString(R.string.help), text.getText().toString());
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://203.0.113.112/wapforum/index.jsp", links[0].getURL());
		// Clicking the span starts the view intent from the Help activity, so Help's shadow
		// records it.
		links[0].onClick(text);
		Intent view = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(links[0].getURL()), view.getData());
		backReturnsHome(help);

		Activity about = open("about", About.class);
		assertEquals(about.getString(R.string.about),
				((TextView) about.findViewById(R.id.information)).getText().toString());
		backReturnsHome(about);
	}
}
