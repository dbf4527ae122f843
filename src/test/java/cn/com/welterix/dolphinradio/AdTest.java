/*
 * Robolectric tests of the ad library as the radio app uses it: the banner in Main, a float ad
 * laid over an activity, a banner built in code, NetworkListener's reports and AsynDownLoad's file
 * downloads. The ads, their running flags and their show and click counters are static state in
 * AdService and carry over from test to test. So each test reads a counter before it acts and
 * asserts on the change, and only() picks which ad may be handed out. StandInServer counts
 * requests per path. A test that opens Main keeps its controller in main, and closeBanner destroys
 * it afterwards.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.welterix.model.DownInfo;
import cn.com.welterix.model.HandleInfo;
import cn.com.welterix.util.AsynDownLoad;
import cn.com.welterix.util.DownLoadThread;
import cn.com.welterix.util.NetworkListener;
import cn.com.welterix.view.AdvertView;
import cn.com.welterix.view.PvMobileAd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.AdService;
import standin.StandInServer;

public class AdTest extends AppTest {

	/**
	 * The folder the ad library writes to; the validation test reads the saved answer,
	 * validate.pdt, from here.
	 */
	private static final File SAVE_DIR = new File("/sdcard/app/pvmobad");

	/**
	 * The download target for the AsynDownLoad tests, fresh for each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by openMain and destroyed in closeBanner.
	 */
	private ActivityController<Main> main;

	@Override
	boolean seesAds() {
		return true;
	}

	@After
	public void closeBanner() {
		// Skips tests that never opened Main and those that already destroyed it.
		if (main != null && !main.get().isDestroyed()) main.destroy();
		idle();
	}

	/** Leaves only the given ad running at the stand-in. */
	private static AdService.Ad only(long id) {
		// Sets running on the one ad whose id matches and clears it on every other; the returned
		// Ad gives the test its link and counters.
		for (AdService.Ad ad : AdService.ads) ad.running = ad.id == id;
		return AdService.ad(id);
	}

	/** Opens Main (which opens Home) and gives its banner. */
	private AdvertView openMain() {
		main = Robolectric.buildActivity(Main.class).setup();
		// getNextStartedActivity also takes the Home intent off the queue, so a later peek sees
		// only what the ad starts.
		assertEquals(Home.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
		return (AdvertView) main.get().findViewById(R.id.adView);
	}

	private static View child(View view, int... path) {
		// Walks child indexes in order: child(v, 0, 1) is the second child of v's first child.
		// Every step but the last must be a ViewGroup, or the cast fails.
		for (int i : path) view = ((ViewGroup) view).getChildAt(i);
		return view;
	}

	@Test
	public void mainBannerShowsATextAdAndCountsShowsAndClicks() throws Exception {
		// The ads as shipped: the banner takes the one shown least so far, the first of equals (no test shows this one before).
		AdService.Ad textAd = AdService.ad(1);
		// Read before Main opens, because the counters keep what earlier tests added.
		int shows = textAd.shows.get();
		int clicks = textAd.clicks.get();
		AdvertView banner = openMain();
		// The banner stays hidden until an ad has arrived.
		assertEquals(View.GONE, banner.getVisibility());
		waitUntil("the text ad", () -> banner.getVisibility() == View.VISIBLE);

		// In the text ad's view, child 0 holds a group with the two text lines at 0 and 1, and the
		// logo at index 1.
		TextView one = (TextView) child(banner, 0, 0, 0);
		TextView two = (TextView) child(banner, 0, 0, 1);
		ImageView logo = (ImageView) child(banner, 0, 1);
		assertNotNull("the downloaded logo", logo.getDrawable());
		assertEquals(textAd.texts.get(0), one.getText().toString());
		assertEquals(textAd.texts.get(1), two.getText().toString());
		// The lines rotate, so after a while the first line shows the ad's third text.
		waitUntil("the third line", () -> textAd.texts.get(2).equals(one.getText().toString()));
		assertTrue("the show counted", textAd.shows.get() > shows);

		banner.performClick();
		// The click opens the link asynchronously, so the test waits for it.
		waitUntil("the ad's link", () -> shadowApp().peekNextStartedActivity() != null);
		Intent link = shadowApp().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(textAd.link, link.getDataString());
		// Exactly one click is counted for one performClick.
		assertEquals(clicks + 1, textAd.clicks.get());
	}

	@Test
	public void validateAnsweringOtherThanOneShowsNothing() throws Exception {
		// With no ad running, the saved validation answer is "0", and the library must then stop
		// before asking for the ad config.
		for (AdService.Ad ad : AdService.ads) ad.running = false;
		// Hit counts are taken first, since the server counts across tests.
		int validates = StandInServer.hits("/ShowADCheck.jsp");
		int configs = StandInServer.hits("/PVAD/getAD.jsp");
		AdvertView banner = openMain();
		waitUntil("the validation", () -> StandInServer.hits("/ShowADCheck.jsp") > validates);
		waitUntil("the answer saved", () -> new File(SAVE_DIR, "validate.pdt").exists());
		// Gives a config request that should not come time to arrive, so the unchanged count below
		// means something.
		Thread.sleep(500);
		idle();
		assertEquals("0", new String(Files.readAllBytes(new File(SAVE_DIR, "validate.pdt").toPath()), StandardCharsets.UTF_8));
		assertEquals(configs, StandInServer.hits("/PVAD/getAD.jsp"));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void floatAdLiesOverTheActivitysOwnLayoutAndTestModeCountsNoClick() {
		AdService.Ad imageAd = only(2);
		int clicks = imageAd.clicks.get();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdvertView ad = PvMobileAd.registFloatAd(activity, R.layout.mm_ad, 0, Color.WHITE, Color.BLACK, 30, true);

		// The float ad wraps the content: the content view now holds a FrameLayout with the
		// activity's own layout first and the ad second, drawn on top.
		FrameLayout frame = (FrameLayout) child(activity.findViewById(android.R.id.content), 0);
		assertTrue("the activity's own layout", frame.getChildAt(0) instanceof LinearLayout);
		assertEquals("the ad on top", ad, frame.getChildAt(1));
		waitUntil("the float ad", () -> ad.getVisibility() == View.VISIBLE);
		// The image served for this ad is 320 pixels wide, which tells the downloaded image from
		// any other drawable.
		assertEquals("the downloaded image", 320, ((ImageView) child(ad, 0, 0)).getDrawable().getIntrinsicWidth());

		ad.performClick();
		waitUntil("the ad's link", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(imageAd.link, shadowOf(activity).getNextStartedActivity().getDataString());
		// In the mode this float ad was registered in, the click opens the link but leaves the
		// counter unchanged.
		assertEquals(clicks, imageAd.clicks.get());
		ad.close();
	}

	@Test
	public void networkListenerReportsChangesOfNetworkState() throws Exception {
		List<Integer> reports = new CopyOnWriteArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				reports.add(msg.what);
			}
		};
		Context context = app();
		NetworkInfo[] infos = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
		NetworkListener listener = new NetworkListener(handler, context);
		listener.start();
		try {
			// Lets the listener take its first reading before the state changes, so the first
			// report is a change.
			Thread.sleep(200);
			// Every network down gives NONE; one network connected again is enough for HAVE.
			for (NetworkInfo info : infos) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
			waitUntil("no network", () -> reports.contains(NetworkListener.NONE));
			shadowOf(infos[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
			waitUntil("a network again", () -> reports.size() == 2);
			// Exactly two reports for two changes: the listener reports changes, not each reading.
			assertEquals(List.of(NetworkListener.NONE, NetworkListener.HAVE), reports);

			// A stopped listener must be startable again and report changes as before.
			listener.stop();
			Thread.sleep(500);
			listener.start();
			shadowOf(infos[0]).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
			waitUntil("no network after the restart", () -> reports.size() == 3);
			assertEquals(NetworkListener.NONE, (int) reports.get(2));
		} finally {
			// Stops the listener's work even when an assertion failed.
			listener.stop();
		}
	}

	/** Downloads the stand-in's ad images named, each from its address plus the query given, into the folder. */
	private AsynDownLoad download(String[] names, String[] queries, List<HashMap<String, String>> params) {
		List<Integer> states = new CopyOnWriteArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				// Every message carries the type set in handleInfo below, with the download state
				// in arg1.
				assertEquals(4, msg.what);
				states.add(msg.arg1);
			}
		};
		HandleInfo handleInfo = new HandleInfo();
		handleInfo.setType(4);
		handleInfo.setByteKey("byte");
		handleInfo.setCompleteKey("complete");
		handleInfo.setCurrentkey("current");
		handleInfo.setDataKey("data");
		handleInfo.setTotalKey("total");
		DownInfo[] infos = new DownInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			infos[i] = new DownInfo();
			// The query is appended to the address: "" adds nothing, while "?" leaves the address
			// ending in '?', as the next test needs.
			infos[i].setReqUrl("http://www.service.example/PVAD/res/" + names[i] + queries[i]);
			infos[i].setFileName(names[i]);
			infos[i].setMethod(DownLoadThread.GET_METHOD);
			infos[i].setParams(params.get(i));
			infos[i].setSaveDir(folder.getRoot());
		}
		AsynDownLoad task = new AsynDownLoad(handler, handleInfo);
		task.execute(infos);
		// FINISH must come, and READY must be the first state reported.
		waitUntil("FINISH", () -> states.contains(AsynDownLoad.FINISH));
		assertEquals(AsynDownLoad.READY, (int) states.get(0));
		return task;
	}

	@Test
	public void asynDownLoadDownloadsItsFilesAndReportsFinish() throws Exception {
		String[] names = {"ad_logo_dolphin.png", "ad_banner_radio.png"};
		// Null maps mean no parameters; each saved file must equal, byte for byte, the file the
		// server sends.
		assertTrue(download(names, new String[] {"", ""}, Arrays.asList(null, null)).isComplete());
		for (String name : names) {
			assertArrayEquals(Files.readAllBytes(new File("stubs/data/ad", name).toPath()),
					Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
		}
	}

	@Test
	public void asynDownLoadGetsWithParametersAndLeavesTheCallersMaps() {
		// A GET's parameters follow its address, which then ends in '?'; a map may be empty.
		HashMap<String, String> none = new HashMap<String, String>();
		HashMap<String, String> some = new HashMap<String, String>(Map.of("from", "radio"));
		assertTrue(download(new String[] {"ad_logo_dolphin.png", "ad_banner_radio.png"}, new String[] {"", "?"},
				Arrays.asList(none, some)).isComplete());
		// After the download, the caller's maps are exactly as they were given.
		assertTrue(none.isEmpty());
		assertEquals(Map.of("from", "radio"), some);
	}

	@Test
	public void bannerBuiltInCodeShowsTheAd() {
		only(2);
		// A banner made in code, from a plain activity and not from Main's layout, still fetches
		// and shows the image ad.
		AdvertView ad = new AdvertView(Robolectric.buildActivity(Activity.class).setup().get());
		try {
			waitUntil("the image ad", () -> ad.getVisibility() == View.VISIBLE);
			assertNotNull(((ImageView) child(ad, 0, 0)).getDrawable());
		} finally {
			// Closed in finally so the banner stops its work even when the wait fails.
			ad.close();
		}
	}

	@Test
	public void bannerRefreshPutsTheNewAdInPlaceOfTheLast() throws Exception {
		only(2);
		AdvertView banner = openMain();
		waitUntil("the first ad", () -> banner.getVisibility() == View.VISIBLE);
		View first = banner.getChildAt(0);
		Thread.sleep(25000); // the layout's refresh comes 30 seconds after the first
		// The last child must be a new view, and the count check below shows the old ad was
		// removed and not stacked.
		waitUntil("the new ad", () -> banner.getChildAt(banner.getChildCount() - 1) != first && banner.getVisibility() == View.VISIBLE);
		assertEquals(1, banner.getChildCount());
	}
}
