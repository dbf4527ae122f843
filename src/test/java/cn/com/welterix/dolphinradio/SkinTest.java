package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.MyCellWithBitmap;
import cn.com.welterix.dolphinradio.util.NineMenuAdapter;
import cn.com.welterix.dolphinradio.util.NineMenuWithBitmapAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import standin.SkinService;
import standin.StandInServer;

/**
 * A WebView loads no page under Robolectric: the tests read the links of the list page that Skin
 * saved and hand each chosen link to Skin's WebViewClient.shouldOverrideUrlLoading, which is how
 * the WebView passes a clicked link on.
 */
public class SkinTest extends AppTest {

	/** Offline, the proxy points at a closed port: point it back (before AppTest closes Main). */
	@After
	public void online() {
		System.setProperty("http.proxyPort", "80");
	}

	private static SharedPreferences skinPrefs() {
		return app().getSharedPreferences("skinSetting", Context.MODE_PRIVATE);
	}

	/**
	 * Home's menu "更多" then "换肤" broadcasts "skin"; Main opens Skin. Offline, the proxy that
	 * leads the app's addresses to the stand-in server points at a closed port.
	 */
	private Skin openSkin(boolean online) {
		openHome();
		System.setProperty("http.proxyPort", online ? "80" : "1");
		return open("skin", Skin.class);
	}

	/** Waits for the list page to be shown and gives its links. */
	private static List<String> links(Skin skin) throws Exception {
		String list = app().getFilesDir() + "/list.html";
		waitUntil("the list page", () -> ("file:///" + list).equals(shadowOf(skin.webView).getLastLoadedUrl()));
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(new File(list).toPath()), "UTF-8"));
		List<String> links = new ArrayList<String>();
		while (m.find()) links.add(m.group(1));
		return links;
	}

	private static void choose(Skin skin, String link) {
		assertTrue(skin.webView.getWebViewClient().shouldOverrideUrlLoading(skin.webView, link));
	}

	private static void confirm(Skin skin, AlertDialog shown, int message) {
		waitUntil("the alert", () -> skin.alert != null && skin.alert != shown);
		assertEquals(app().getString(message), shadowOf(skin.alert).getMessage().toString());
		skin.alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** Opens the Home that Main starts afresh when Skin goes back. */
	private Home backHome() {
		return started(Home.class).get();
	}

	/** The drawable is the skin's image of that name (its width tells which image it is). */
	private static void shows(String image, Drawable shown) {
		int width = SkinService.SIZE + Arrays.asList(SkinService.IMAGES).indexOf(image);
		assertEquals(image, width, ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	@Test
	public void choosingAZipAppliesItAndHomeMusicAndPlayerShowItsImages() throws Exception {
		Skin skin = openSkin(true);
		choose(skin, links(skin).get(0));
		waitUntil("Skin to go back", skin::isFinishing);
		assertEquals("ocean", skinPrefs().getString("skinName", null));
		for (String image : SkinService.IMAGES) {
			assertTrue(image, new File(app().getFilesDir(), "skin/" + image).isFile());
		}

		Home home = backHome();
		shows("home_buttom.png", home.findViewById(R.id.id_home_top).getBackground());
		GridView grid = (GridView) home.findViewById(R.id.home_nineMenu);
		assertTrue(grid.getAdapter() instanceof NineMenuWithBitmapAdapter);
		String[] cells = {"recommend", "synthesize", "news", "traffic", "music", "folkart", "sports", "economy", "collect"};
		for (int i = 0; i < cells.length; i++) {
			Bitmap cell = ((MyCellWithBitmap) grid.getAdapter().getItem(i)).getImage();
			shows("home_menu_" + cells[i] + ".png", new BitmapDrawable(home.getResources(), cell));
		}

		new DBHelper(home).insertMyChannel(new Channel("2", "经典流行", "mms://127.0.0.1:80/live/2", "1", null));
		home.onItemClick(grid, null, 8, 8);
		Music music = follow(Music.class);
		shows("top_back.png", music.findViewById(R.id.music_channel_title).getBackground());
		try {
			music.onItemClick(null, null, 0, 0);
			Player player = follow(Player.class);
			shows("player_frame.png", player.findViewById(R.id.player_change_img).getBackground());
			shows("contral_bak.png", player.findViewById(R.id.contral).getBackground());
		} finally {
			stopPlayback();
		}
	}

	@Test
	public void choosingDefaultRestoresTheBuiltInImages() throws Exception {
		skinPrefs().edit().putString("skinName", "ocean").commit();
		Skin skin = openSkin(true);
		choose(skin, links(skin).get(2));
		idle();
		assertTrue(skin.isFinishing());
		assertEquals("", skinPrefs().getString("skinName", null));

		Home home = backHome();
		ListAdapter adapter = ((GridView) home.findViewById(R.id.home_nineMenu)).getAdapter();
		assertEquals(NineMenuAdapter.class, adapter.getClass());
		assertEquals(R.drawable.home_buttom,
				shadowOf(home.findViewById(R.id.id_home_top).getBackground()).getCreatedFromResId());
	}

	@Test
	public void listThatCannotBeFetchedShowsConnectionErrorAndGoesBack() {
		Skin skin = openSkin(false);
		confirm(skin, null, R.string.connectionError);
		assertFalse(skin.prDialog.isShowing());
		assertTrue(skin.isFinishing());
	}

	@Test
	public void zipThatCannotBeFetchedOrUnpackedShowsItsErrorAndKeepsTheDefault() throws Exception {
		Skin skin = openSkin(true);
		List<String> links = links(skin);
		assertEquals(Arrays.asList("http://203.0.113.10/clients/dolphin/skin/ocean.zip",
				"http://203.0.113.10/clients/dolphin/skin/forest.zip",
				"http://203.0.113.10/clients/dolphin/skin/default"), links);
		assertFalse(skin.prDialog.isShowing());

		System.setProperty("http.proxyPort", "1");
		choose(skin, links.get(0));
		confirm(skin, null, R.string.connectionError);
		assertFalse(skin.downloadProgressDialog.isShowing());
		assertFalse(skin.isFinishing());
		System.setProperty("http.proxyPort", "80");

		// A download cut short left part of forest.zip: Skin unpacks the file it has.
		File skinDir = new File(app().getFilesDir(), "skin");
		Files.write(new File(skinDir, "forest.zip").toPath(), Arrays.copyOf("PK\003\004".getBytes("ISO-8859-1"), 300));
		choose(skin, links.get(1));
		confirm(skin, skin.alert, R.string.zipError);
		waitUntil("Skin to go back", skin::isFinishing);
		assertEquals(0, StandInServer.hits(SkinService.DIR + "forest.zip"));
		assertEquals("", skinPrefs().getString("skinName", null));
	}
}
