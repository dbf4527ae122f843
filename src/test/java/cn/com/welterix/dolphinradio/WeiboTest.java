/*
 * Covers the weibo features end to end against WeiboService: choosing a service in the Select
 * dialog, authorizing accounts through Login and WebViewActivity, logging in to TimeLine, posting
 * with SendMsg, unread notices, and following a channel's weibo from Player1. A WebView loads
 * nothing here, so authorize does the sign-in over HTTP itself and the test hands the returned
 * callback URI to Login as a new intent. ImportantValues and TimeLine keep accounts, login flags
 * and the current type in static fields, which closeMain resets after every test; type "0" goes
 * with radio_tencent, "1" with radio_sina, and "2" is the value after leaving a timeline.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.Spinner;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.model.MessageInfo;
import cn.com.welterix.dolphinradio.util.ImportantValues;
import cn.com.welterix.dolphinradio.weibo.TencentCommHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.WeiboService;

public class WeiboTest extends AppTest {

	/** Main's open screens and the weibo state outlive a test: reset them after each. */
	@Override
	@After
	public void closeMain() {
		// AppTest's cleanup runs first, then playback is stopped before the static weibo state is
		// reset.
		super.closeMain();
		stopPlayback();
		// "2" is the same value that leaving a timeline leaves behind, as the login test checks.
		ImportantValues.type = "2";
		ImportantValues.sina_account = ImportantValues.tencent_account = null;
		TimeLine.sina_account = TimeLine.tencent_account = null;
		ImportantValues.sina_isLogin = ImportantValues.tencent_isLogin = ImportantValues.sinaCallbackReceived = false;
	}

	/** A finger's press and release on the view (the app's buttons act on touch). */
	static void tap(View v) {
		// Down and up go straight to the view with one timestamp, reaching the touch handling that
		// the app's buttons act on; idle then runs whatever the touch posted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	private static String read(HttpURLConnection c) throws Exception {
		// Codes of 400 and above keep their body in the error stream, so a failed page still comes
		// back for the assertion message.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// A null stream gives an empty string; the loop ends when read returns -1 or 0.
		for (int n; in != null && (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toString("UTF-8");
	}

	/**
	 * What the user does on the authorize page (a WebView loads no page under Robolectric): opens
	 * it as a browser would, signs in with its form and gives the address the page answers with.
	 */
	private static String authorize(String url, String name, String password) throws Exception {
		String page = read((HttpURLConnection) new URL(url).openConnection());
		// The action and the hidden oauth_token are taken from one line of the page, since "."
		// does not cross line breaks; a failed match prints the page.
		Matcher action = Pattern.compile("action=\"([^\"]+)\".*name=\"oauth_token\" value=\"(\\w+)\"").matcher(page);
		assertTrue(page, action.find());
		// The action is resolved against the page's URL, so a relative action keeps the same host
		// and port.
		HttpURLConnection form = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
		// Redirects are not followed, so that the 302 and its Location header, the callback
		// address, can be read.
		form.setInstanceFollowRedirects(false);
		form.setRequestMethod("POST");
		form.setDoOutput(true);
		OutputStream os = form.getOutputStream();
		os.write(("oauth_token=" + action.group(2) + "&name=" + URLEncoder.encode(name, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		os.close();
		assertEquals(302, form.getResponseCode());
		return form.getHeaderField("Location");
	}

	/** Home's weibo item: the Select dialog, the chosen service, then Login. */
	private ActivityController<Login> selectAndOpenLogin(int radio) {
		send("Select");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The sina label is checked with its leading spaces; checking a radio and confirming sets
		// ImportantValues.type and starts Login.
		assertEquals("         新浪微博", ((RadioButton) dialog.findViewById(R.id.radio_sina)).getText().toString());
		((RadioButton) dialog.findViewById(radio)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return started(Login.class);
	}

	/**
	 * The register button's way: the authorize page in WebViewActivity, the user signing in there,
	 * and the system handing the dolphinradio://Login callback to the waiting Login, which it returns.
	 */
	static Intent authorizeIn(ActivityController<Login> login, String name, String password) throws Exception {
		// tap rather than performClick, since the register button acts on touch.
		tap(login.get().findViewById(R.id.btn_register));
		waitUntil("the authorize page", () -> shadowApp().peekNextStartedActivity() != null);
		Intent toWeb = shadowApp().getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), toWeb.getComponent().getClassName());
		// Login is paused before WebViewActivity is set up and stopped after it, the order in
		// which Android covers one activity with another; the same order is kept on the way back.
		login.pause();
		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, toWeb).setup();
		login.stop();
		// progressDlg is private and read by reflection; its showing is the sign that the page
		// load began.
		ProgressDialog progress = ReflectionHelpers.getField(web.get(), "progressDlg");
		waitUntil("the page's progress", progress::isShowing);
		String url = shadowOf((WebView) web.get().findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(toWeb.getStringExtra("url"), url);

		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(authorize(url, name, password)));
		// Resolving the callback through the package manager proves that the manifest routes this
		// URI to Login before the test delivers it by hand.
		ResolveInfo handler = app().getPackageManager().resolveActivity(callback, 0);
		assertEquals(Login.class.getName(), handler.activityInfo.name);
		web.pause();
		// newIntent, restart and resume bring Login back to the front with the callback, after
		// which WebViewActivity has finished.
		login.newIntent(callback).restart().resume();
		web.stop();
		assertTrue(web.get().isFinishing());
		idle();
		assertEquals("授权成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		return callback;
	}

	private static List<String> listed(Login login) {
		Spinner spinner = (Spinner) login.findViewById(R.id.spinner_name);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) names.add((String) spinner.getItemAtPosition(i));
		return names;
	}

	private static List<String> stored(String type) {
		DBHelper db = new DBHelper(app());
		Cursor c = db.selectAccountByType(type);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) names.add(c.getString(4));
		c.close();
		db.close();
		return names;
	}

	@Test
	public void authorizeTencentAndSinaAccountsThenDeleteOne() throws Exception {
		openHome();

		ActivityController<Login> tencent = selectAndOpenLogin(R.id.radio_tencent);
		assertEquals("0", ImportantValues.type);
		authorizeIn(tencent, "qq_listener", "secret1");
		// The new name shows both in Login's spinner and among the stored rows of type "0".
		assertEquals(List.of("qq_listener"), listed(tencent.get()));
		assertEquals(List.of("qq_listener"), stored("0"));
		// The first Login is torn down before the second opens, so the spinner checks read only
		// the new screen.
		tencent.pause().stop().destroy();

		ActivityController<Login> sina = selectAndOpenLogin(R.id.radio_sina);
		assertEquals("1", ImportantValues.type);
		// The spinner lists only accounts of the chosen type, so the tencent account does not
		// appear here.
		assertEquals(List.of(), listed(sina.get()));
		authorizeIn(sina, "sina_listener", "secret2");
		assertEquals(List.of("sina_listener"), listed(sina.get()));
		assertEquals(List.of("sina_listener"), stored("1"));

		// Deleting the only sina account through the menu dialog leaves the tencent row in place.
		shadowOf(sina.get()).clickMenuItem(R.id.delete);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(delete).clickOnItem(0);
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(), listed(sina.get()));
		assertEquals(List.of(), stored("1"));
		assertEquals(List.of("qq_listener"), stored("0"));

		// With no account left, login only shows a toast and starts nothing.
		tap(sina.get().findViewById(R.id.btn_login));
		assertEquals("帐号为空，请先授权再登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowApp().getNextStartedActivity());
	}

	@Test
	public void aSinaCallbackComingAgainSavesNoAccountAndSaysTheAuthorizationFailed() throws Exception {
		openHome();
		ActivityController<Login> login = selectAndOpenLogin(R.id.radio_sina);
		Intent callback = authorizeIn(login, "sina_twice", "pw");
		login.pause().stop();
		login.newIntent(callback).restart().resume(); // its token is traded already
		idle();
		// The repeated callback fails and the spinner still lists the account once, so no second
		// row was saved.
		assertEquals("授权失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(List.of("sina_twice"), listed(login.get()));
	}

	@Test
	public void aClosedTimelineChecksNoMoreForUnreadPosts() throws Exception {
		ActivityController<Login> login = authorizeTencentFollowingCitytraffic("qq_leaver");
		WeiboService.tencent.post("citytraffic", "新节目上线");
		tap(login.get().findViewById(R.id.btn_login));
		waitUntil("TimeLine", () -> shadowApp().peekNextStartedActivity() != null);
		// TimeLine is set up and destroyed at once; the sleep below then shows that its scheduled
		// unread check posts no notice, although an unread post is waiting.
		Robolectric.buildActivity(TimeLine.class, shadowApp().getNextStartedActivity()).setup().pause().stop().destroy();
		Thread.sleep(2000); // past the first unread check, a second after the start
		assertEquals(0, shadowOf(app().getSystemService(NotificationManager.class)).size());
	}

	/** From Home, a Tencent account authorized in Login that follows citytraffic. */
	private ActivityController<Login> authorizeTencentFollowingCitytraffic(String name) throws Exception {
		openHome();
		ActivityController<Login> login = selectAndOpenLogin(R.id.radio_tencent);
		authorizeIn(login, name, "pw-" + name);
		// The first account in Login's list is the one just authorized; its token and secret let
		// addFriends make it follow citytraffic directly on the service.
		AccountInfo me = Login.tencent_accountList.getAccount(0);
		TencentCommHandler.addFriends(me.getToken(), me.getTokenSecret(), "citytraffic");
		return login;
	}

	/** Select, authorize in Login, log in: the TimeLine that Main opens. */
	private TimeLine logIn(int radio, String name) throws Exception {
		// Home is built only on the first call in a test, so a second login reuses the open Main.
		if (controllers.isEmpty()) openHome();
		ActivityController<Login> login = selectAndOpenLogin(radio);
		// Authorizes only when the spinner has no account of this type; otherwise the stored one
		// is used.
		if (listed(login.get()).isEmpty()) authorizeIn(login, name, "pw-" + name);
		tap(login.get().findViewById(R.id.btn_login));
		return follow(TimeLine.class);
	}

	/** Waits until the list shows these posts, each with its avatar. */
	private static void waitForPosts(Activity screen, int listId, String... texts) {
		ListView list = (ListView) screen.findViewById(listId);
		// Polls until the adapter exists, holds exactly these posts in this order and every post
		// has its avatar; only then is the first row rendered and its image checked.
		waitUntil(Arrays.toString(texts), () -> {
			ListAdapter a = list.getAdapter();
			if (a == null || a.getCount() != texts.length) return false;
			for (int i = 0; i < texts.length; i++) {
				MessageInfo m = (MessageInfo) a.getItem(i);
				if (!texts[i].equals(m.getMsg()) || m.getHead() == null) return false;
			}
			return true;
		});
		View row = list.getAdapter().getView(0, null, list);
		assertNotNull(((ImageView) row.findViewById(R.id.img_head)).getDrawable());
	}

	@Test
	public void logInShowsTheTimelinesNotifiesUnreadAndTheMenuKeepsOrDropsTheAccount() throws Exception {
		ActivityController<Login> login = authorizeTencentFollowingCitytraffic("qq_reader");
		// Posted before login; the first check, a second in, finds no unread, so only the later
		// citytraffic post is counted below.
		WeiboService.tencent.post("qq_reader", "我的第一条");

		tap(login.get().findViewById(R.id.btn_login));
		assertTrue(ImportantValues.tencent_isLogin);
		TimeLine timeline = follow(TimeLine.class);
		Thread.sleep(2000); // the first unread check, a second after the start, finds none
		WeiboService.tencent.post("citytraffic", "新节目上线");
		timeline.findViewById(R.id.home_button).performClick();
		// The home timeline is newest first: the new citytraffic post, the account's own post,
		// then citytraffic's two posts already on the service.
		waitForPosts(timeline, R.id.list_msg, "新节目上线", "我的第一条", "城市交通广播：17:30 晚高峰路况", "城市交通广播：07:30 早高峰路况");
		NotificationManager nm = timeline.getSystemService(NotificationManager.class);
		// A real minute of sleep, so this test alone runs for over a minute.
		Thread.sleep(60000); // the next check, a minute after the first
		waitUntil("the unread notice", () -> shadowOf(nm).size() == 1);
		assertEquals("腾讯微博有1个未读消息", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

		// my_msg shows only the account's own posts, and the refresh menu item reloads it to take
		// in a post made meanwhile.
		timeline.findViewById(R.id.my_msg).performClick();
		waitForPosts(timeline, R.id.list_msg, "我的第一条");
		WeiboService.tencent.post("qq_reader", "第二条");
		shadowOf(timeline).clickMenuItem(R.id.homeline_menu_refresh);
		waitForPosts(timeline, R.id.list_msg, "第二条", "我的第一条");

		// Going home finishes TimeLine but keeps the account logged in, and the type becomes "2".
		shadowOf(timeline).clickMenuItem(R.id.homeline_menu_gohome);
		idle();
		assertTrue(timeline.isFinishing());
		assertEquals("2", ImportantValues.type);
		assertEquals("qq_reader", ImportantValues.tencent_account.getUserName());
		assertTrue(ImportantValues.tencent_isLogin);

		// Logging in again uses the stored account and TimeLine holds the same account object;
		// exit logs out, clears the account and also leaves the type at "2".
		TimeLine again = logIn(R.id.radio_tencent, "qq_reader");
		assertSame(ImportantValues.tencent_account, TimeLine.tencent_account);
		shadowOf(again).clickMenuItem(R.id.homeline_menu_exit);
		idle();
		assertTrue(again.isFinishing());
		assertFalse(ImportantValues.tencent_isLogin);
		assertNull(ImportantValues.tencent_account);
		assertEquals("2", ImportantValues.type);
	}

	@Test
	public void sendMsgPostsToMyTimelineAndRefusesAnEmptyMessage() throws Exception {
		TimeLine timeline = logIn(R.id.radio_sina, "sina_writer");
		// msg_send opens SendMsg; a successful send clears the field and stores the post on the
		// service under the account's name.
		timeline.findViewById(R.id.msg_send).performClick();
		idle();
		SendMsg send = follow(SendMsg.class);
		EditText edit = (EditText) send.findViewById(R.id.edt_msg);
		edit.setText("今天的节目真好听");
		tap(send.findViewById(R.id.send_msg));
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("", edit.getText().toString());
		assertEquals(List.of("今天的节目真好听"), WeiboService.sina.postsOf("sina_writer"));

		// The field is now empty, so the second tap is refused with a toast and the service still
		// holds one post.
		tap(send.findViewById(R.id.send_msg));
		assertEquals("不能发送空微博！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, WeiboService.sina.postsOf("sina_writer").size());

		send.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		assertTrue(send.isFinishing());
		// The sent post then shows in the account's own timeline.
		timeline.findViewById(R.id.my_msg).performClick();
		waitForPosts(timeline, R.id.list_msg, "今天的节目真好听");
	}

	/** Music lists the music channels; the first (海豚音乐台, with a bill and both weibo) opens Player1. */
	private static Player1 openChannel() {
		send(new Intent().putExtra("content", "Music").putExtra("channelList", PlayerTest.channels("1"))
				.putExtra("channelName", "音乐"));
		Music music = follow(Music.class);
		// Position 0 is the first music channel, the one with a bill and both weibo names.
		music.onItemClick((ListView) music.findViewById(R.id.music_channel_list), null, 0, 0);
		return follow(Player1.class);
	}

	private static int background(Activity screen, int id) {
		// The resource behind the background tells the follow state: the add image before
		// following, the cancel image after.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int attentionRows(String type, String user) {
		DBHelper db = new DBHelper(app());
		// Counts the attention rows stored for one type and user; the cursor and helper are closed
		// before returning.
		Cursor c = db.selectAttentionChannelByType(type, user);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void followAndUnfollowTheChannelsWeiboFromThePlayerAndReadItsTimeline() throws Exception {
		openHome();
		Player1 player = openChannel();
		tap(player.findViewById(R.id.player1_sina_attention));
		// Before any login, tapping follow only shows the login prompt.
		assertEquals(player.getString(R.string.login), ShadowToast.getTextOfLatestToast());

		for (int radio : new int[] {R.id.radio_sina, R.id.radio_tencent}) {
			// Each login is followed by going home, so both accounts stay logged in when Player1
			// opens again.
			shadowOf(logIn(radio, radio == R.id.radio_sina ? "sina_fan" : "qq_fan")).clickMenuItem(R.id.homeline_menu_gohome);
			idle();
		}
		// Player1 is opened anew so that it reads the follow state afresh.
		player = openChannel();
		assertEquals(R.drawable.s_addattention, background(player, R.id.player1_sina_attention));
		assertEquals(R.drawable.t_addattention, background(player, R.id.player1_tencent_attention));
		tap(player.findViewById(R.id.player1_sina_attention));
		tap(player.findViewById(R.id.player1_tencent_attention));
		// Following reaches both services as "dolphinmusic" and stores one attention row per type
		// and user.
		assertEquals(player.getString(R.string.addAttentionSuc), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("dolphinmusic"), WeiboService.sina.follows("sina_fan"));
		assertEquals(List.of("dolphinmusic"), WeiboService.tencent.follows("qq_fan"));
		assertEquals(1, attentionRows("1", "sina_fan"));
		assertEquals(1, attentionRows("0", "qq_fan"));

		player = openChannel();
		assertEquals(R.drawable.s_cancelattention, background(player, R.id.player1_sina_attention));
		assertEquals(R.drawable.t_cancelattention, background(player, R.id.player1_tencent_attention));
		// The tencent post is added before the drawer opens; the list first shows the sina posts,
		// and checking rb_tencent1 switches it to the tencent posts, newest first.
		WeiboService.tencent.post("dolphinmusic", "腾讯微博独家");
		((SlidingDrawer) player.findViewById(R.id.slidingDrawer1)).open();
		waitForPosts(player, R.id.list1, WeiboService.sina.postsOf("dolphinmusic").toArray(new String[0]));
		((RadioButton) player.findViewById(R.id.rb_tencent1)).setChecked(true);
		String[] tencentPosts = WeiboService.tencent.postsOf("dolphinmusic").toArray(new String[0]);
		assertEquals("腾讯微博独家", tencentPosts[0]);
		waitForPosts(player, R.id.list1, tencentPosts);

		// A second tap on each button unfollows, on the service and in the stored rows.
		tap(player.findViewById(R.id.player1_sina_attention));
		tap(player.findViewById(R.id.player1_tencent_attention));
		assertEquals(player.getString(R.string.cancelAttentionSuc), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), WeiboService.sina.follows("sina_fan"));
		assertEquals(List.of(), WeiboService.tencent.follows("qq_fan"));
		assertEquals(0, attentionRows("1", "sina_fan"));
		assertEquals(0, attentionRows("0", "qq_fan"));
	}

	private static void weiboMenu(Activity player, int radio) {
		// The menu item opens a dialog like Select; confirming with a radio checked opens the
		// channel's page on that service.
		shadowOf(player).clickMenuItem(R.id.play_menu_weibo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(radio)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void thePlayMenusWeiboItemOpensTheChannelsPageOrSaysThereIsNone() {
		openHome();
		Player1 player = openChannel();
		// Expected page addresses, in the same order as radios.
		String[][] pages = {{"http://weibo.example/dolphinmusic"}, {"http://t.example/dolphinmusic"}};
		int[] radios = {R.id.radio_sina, R.id.radio_tencent};
		for (int i = 0; i < radios.length; i++) {
			weiboMenu(player, radios[i]);
			Intent web = shadowApp().getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(pages[i][0], web.getStringExtra("url"));
		}

		// This plain Player, opened on position 1, has no weibo address, so the menu shows an
		// alert and starts nothing.
		Player plain = PlayerTest.open("Player", PlayerTest.channels("1"), 1);
		weiboMenu(plain, R.id.radio_sina);
		assertEquals("微博地址为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowApp().getNextStartedActivity());
	}
}
