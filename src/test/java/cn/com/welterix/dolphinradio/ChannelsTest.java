/*
 * Drives Home's grid cells and options menu and the Music screen they lead to, checking what each
 * action fetches from StandInServer, what it stores through DBHelper and what Music lists. A cell
 * is tapped by calling Home.onItemClick directly; Main then starts Music, which music() waits for
 * and opens through started, so its controller is kept and Main is closed after the test. Hit
 * counts are read before an action and compared after it, which is how a test tells a network
 * fetch apart from a read of the local table. Dialogs are taken from the latest shadow
 * AlertDialog, filled through their EditTexts and confirmed with the positive button.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** Home's cells and menu, Music, and the search and add dialogs. */
public class ChannelsTest extends AppTest {

	/** Home's cells: 0 推荐, 1 综合 (type 4), 2 新闻 (type 7), 4 音乐 (type 1), 8 收藏. */
	private static final int RECOMMEND = 0, NEWS = 2, MUSIC = 4, SAVED = 8;

	/**
	 * The Home opened by the current test; tap and search act on it.
	 */
	private Home home;

	/** Taps a Home cell, as the user does. */
	private void tap(int cell) {
		GridView grid = (GridView) home.findViewById(R.id.home_nineMenu);
		// Calls the listener directly, with the cell as both position and id and no row view.
		home.onItemClick(grid, null, cell, cell);
	}

	/** Follows the "Music" that Main opened into the screen. */
	private Music music() {
		// Waits only for some started screen; started then asserts that it is Music and keeps its
		// controller.
		waitUntil("Music", () -> shadowApp().peekNextStartedActivity() != null);
		return started(Music.class).get();
	}

	private static List<String> names(Music music) {
		ListView list = (ListView) music.findViewById(R.id.music_channel_list);
		List<String> names = new ArrayList<String>();
		// Names come from the adapter, not from laid-out rows, so every item counts even when no
		// row is drawn.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Channel) list.getAdapter().getItem(i)).getChannelName());
		}
		return names;
	}

	private static String title(Music music) {
		return ((TextView) music.findViewById(R.id.music_channel_title)).getText().toString();
	}

	private static Menu menu(Activity screen) {
		// A RoboMenu lets onCreateOptionsMenu inflate the screen's menu without a window, so items
		// can be found by ID and passed to onOptionsItemSelected.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	/** A cell with an empty table fetches, keeps the list and lists it; a second tap reads the table only. */
	private void cellFetchesOnceThenReadsItsTable(int cell, String path, String title, String... channels) {
		home = openHome();
		int asked = StandInServer.hits(path);
		tap(cell);
		Music music = music();
		assertEquals(asked + 1, StandInServer.hits(path));
		assertEquals(title, title(music));
		assertEquals(Arrays.asList(channels), names(music));

		// The second tap must show the same channels from the table, so the hit count stays at
		// asked + 1.
		tap(cell);
		// Runs the work that the tap posted, so that Main has started Music before music() looks.
		idle();
		assertEquals(Arrays.asList(channels), names(music()));
		assertEquals(asked + 1, StandInServer.hits(path));
	}

	@Test
	public void typeCellFetchesItsListOnceAndShowsItsLogos() {
		// The type 1 fetch stores its three channels, which is why the table then holds three rows
		// for type ID 1.
		cellFetchesOnceThenReadsItsTable(MUSIC, "/getChannelList.jsp", "音乐频道列表", "海豚音乐台", "经典流行", "古典之声");
		assertEquals(3, new DBHelper(home).selectChannelByTypeID("1").getCount());

		// The last controller kept is the Music opened by the second tap.
		ListView list = (ListView) ((Music) controllers.get(controllers.size() - 1).get()).findViewById(R.id.music_channel_list);
		// getView builds row 0 outside any layout; its logo arrives later, so the test polls for a
		// BitmapDrawable and then checks that /logo/1 was requested.
		ImageView logo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.channel_row_img);
		waitUntil("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);
		assertTrue(StandInServer.hits("/logo/1") > 0);
	}

	@Test
	public void recommendedCellFetchesItsListOnce() {
		cellFetchesOnceThenReadsItsTable(RECOMMEND, "/getRecommendList.jsp", "推荐频道列表",
				"海豚音乐台", "城市交通广播", "足球之夜", "经济广播", "新闻广播");
	}

	@Test
	public void savedCellListsTheSavedChannelsAndTheCollectMenuDeletesThemAll() {
		home = openHome();
		tap(SAVED);
		// With no saved rows the cell only toasts and starts nothing.
		assertEquals("还没有收藏", ShadowToast.getTextOfLatestToast());
		assertNull(shadowApp().getNextStartedActivity());

		DBHelper db = new DBHelper(home);
		// Rows are inserted straight into the table with no logo path; the tap lists them in
		// insert order.
		db.insertMyChannel(new Channel("2", "经典流行", "mms://127.0.0.1:80/live/2", "1", null));
		db.insertMyChannel(new Channel("9", "都市之声", "mms://127.0.0.1:80/live/9", "4", null));
		tap(SAVED);
		idle();
		Music music = music();
		assertEquals("收藏频道列表", title(music));
		assertEquals(Arrays.asList("经典流行", "都市之声"), names(music));

		// A tap asks for the player with the saved rows, whose logos are named by channel ID.
		ListView list = (ListView) music.findViewById(R.id.music_channel_list);
		music.onItemClick(list, null, 0, 0);
		// Polls until the last broadcast's content starts with "Player", which matches both the
		// Player and the Player1 routes.
		waitUntil("the player", () -> lastContent().startsWith("Player"));
		Intent toPlayer = shadowApp().getBroadcastIntents().get(shadowApp().getBroadcastIntents().size() - 1);
		// The tapped position travels as "channel"; the logo path is built from the saved row's
		// channel ID 2, since none was stored.
		assertEquals(0, toPlayer.getIntExtra("channel", -1));
		ArrayList<Channel> channels = toPlayer.getParcelableArrayListExtra("channels");
		assertEquals("http://203.0.113.10/logo/2", channels.get(0).getLogoPath());

		Menu menu = menu(music);
		// Delete-all empties both the list on screen and the saved-channel table.
		music.onOptionsItemSelected(menu.findItem(R.id.collect_menu_delAll));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.selectMyChannel().getCount());
	}

	/**
	 * Content of the last broadcast of any action, or "" when none was sent; String.valueOf turns
	 * a missing extra into "null", so startsWith never meets a null.
	 */
	private static String lastContent() {
		List<Intent> sent = shadowApp().getBroadcastIntents();
		return sent.isEmpty() ? "" : String.valueOf(sent.get(sent.size() - 1).getStringExtra("content"));
	}

	/**
	 * The update menu requests the channel list of each of seven types and the recommendations
	 * once and stores them, giving 15 channels and 5 recommendations; a News tap afterwards lists
	 * from the table with no further list request.
	 */
	@Test
	public void updateRefreshesEveryTypeAndTheRecommendations() {
		home = openHome();
		int lists = StandInServer.hits("/getChannelList.jsp"), recommended = StandInServer.hits("/getRecommendList.jsp");
		DBHelper db = new DBHelper(home);
		home.onOptionsItemSelected(menu(home).findItem(R.id.home_menu_update));
		// The update runs behind a progress dialog, and its closing marks the end of the fetches.
		waitUntil("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(lists + 7, StandInServer.hits("/getChannelList.jsp"));
		assertEquals(recommended + 1, StandInServer.hits("/getRecommendList.jsp"));
		// Every channel but the one with an http: address, which the client drops.
		assertEquals(15, db.selectAllChannel().getCount());
		assertEquals(5, db.selectRecommendChannel().getCount());

		tap(NEWS);
		idle();
		assertEquals(Arrays.asList("新闻广播", "国际新闻"), names(music()));
		assertEquals(lists + 7, StandInServer.hits("/getChannelList.jsp"));
	}

	/** Home's search menu, then the dialog with the keyword. */
	private void search(String keyword) {
		// Opens the search dialog from Home's menu, types the keyword and confirms it.
		home.onOptionsItemSelected(menu(home).findItem(R.id.home_menu_search));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.key_edit)).setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void searchListsTheMatchingChannels() {
		home = openHome();
		// The keyword 新闻 opens Music titled for search, with the two matching channels.
		search("新闻");
		Music music = music();
		assertEquals("搜索频道列表", title(music));
		assertEquals(Arrays.asList("新闻广播", "国际新闻"), names(music));
	}

	@Test
	public void searchWithAnEmptyKeywordOrNoMatchSaysSoAndOpensNothing() {
		home = openHome();
		int asked = StandInServer.hits("/channelSearch.jsp");
		// An empty keyword and one with no match end alike, in a "无法获得数据" toast and no started
		// screen; only the second reaches /channelSearch.jsp, so the hits rise by one.
		for (String keyword : new String[] {"", "摇滚"}) {
			// Reset so that the wait sees this round's toast and not the last round's.
			ShadowToast.reset();
			search(keyword);
			waitUntil("the toast", () -> "无法获得数据".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowApp().getNextStartedActivity());
		}
		assertEquals("an empty keyword is not sent", asked + 1, StandInServer.hits("/channelSearch.jsp"));
	}

	@Test
	public void addedChannelListsUnderSaved() {
		home = openHome();
		tap(MUSIC);
		Music music = music();
		// Music's update menu item opens the add dialog; the typed name and URL are saved as a
		// channel.
		music.onOptionsItemSelected(menu(music).findItem(R.id.music_menu_update));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name_edit)).setText("我的电台");
		((EditText) dialog.findViewById(R.id.url_edit)).setText("mms://127.0.0.1:80/live/99");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("已添加到收藏", ShadowToast.getTextOfLatestToast());

		tap(SAVED);
		idle();
		Music saved = music();
		assertEquals(Arrays.asList("我的电台"), names(saved));
		Channel added = (Channel) ((ListView) saved.findViewById(R.id.music_channel_list)).getAdapter().getItem(0);
		assertEquals("mms://127.0.0.1:80/live/99", added.getUrl());
		// Throws NumberFormatException, and so fails the test, unless the added channel was given
		// a numeric ID.
		Integer.parseInt(added.getChannelID());
	}

	@Test
	public void communityOpensTheBrowserWithTheImsi() {
		home = openHome();
		// The permission is granted and the subscriber ID set before the menu runs; that IMSI then
		// appears as imsi in the ACTION_VIEW URL.
		shadowApp().grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460021234567890");
		home.onOptionsItemSelected(menu(home).findItem(R.id.home_menu_community));
		Intent browser = shadowApp().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://203.0.113.112/wapforum/index.jsp?imsi=460021234567890&software=DolphinRadioV1.0AD1.5",
				browser.getDataString());
	}
}
