package cn.com.welterix.dolphinradio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import standin.StandInServer;

/**
 * Starts the app in its host, Robolectric, against the stand-in server: launches MovieActivity,
 * follows the activities it starts into Main and Home, and prints what Home shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		StandInServer.start();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MovieActivity.class).setup();
		// MovieActivity fetches the user on a worker thread and opens Main after three seconds.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent toMain = app.getNextStartedActivity();
		System.out.println("MovieActivity opened " + toMain.getComponent().getShortClassName());
		Robolectric.buildActivity(Main.class, toMain).setup();
		Intent toHome = app.getNextStartedActivity();
		System.out.println("Main opened " + toHome.getComponent().getShortClassName());
		Home home = Robolectric.buildActivity(Home.class, toHome).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_nineMenu);
		StringBuilder cells = new StringBuilder("Home shows:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.honme_menu_txt);
			cells.append(' ').append(title.getText());
		}
		System.out.println(cells);
	}
}
