package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.util.ImportantValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/** Main's open screens and the weibo state outlive a test: reset them after each. */
	@After
	public void reset() {
		for (ActivityController<?> c : controllers) {
			if (c.get() instanceof Main && !c.get().isDestroyed()) c.destroy();
		}
		ImportantValues.type = "2";
		ImportantValues.sina_account = ImportantValues.tencent_account = null;
		ImportantValues.sina_isLogin = ImportantValues.tencent_isLogin = ImportantValues.label = false;
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(String content) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ChangeContent").putExtra("content", content));
		idle();
	}

	/** A finger's press and release on the view (the app's buttons act on touch). */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	private static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; in != null && (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toString("UTF-8");
	}

	/**
	 * What the user does on the authorize page (a WebView loads no page under Robolectric): opens
	 * it as a browser would, signs in with its form and gives the address the page answers with.
	 */
	private static String authorize(String url, String name, String password) throws Exception {
		String page = read((HttpURLConnection) new URL(url).openConnection());
		Matcher action = Pattern.compile("action=\"([^\"]+)\".*name=\"oauth_token\" value=\"(\\w+)\"").matcher(page);
		assertTrue(page, action.find());
		HttpURLConnection form = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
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
		assertEquals("         新浪微博", ((RadioButton) dialog.findViewById(R.id.radio_sina)).getText().toString());
		((RadioButton) dialog.findViewById(radio)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent toLogin = app().getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		ActivityController<Login> login = Robolectric.buildActivity(Login.class, toLogin).setup();
		controllers.add(login);
		return login;
	}

	/**
	 * The register button's way: the authorize page in WebViewActivity, the user signing in there,
	 * and the system handing the dolphinradio://Login callback to the waiting Login.
	 */
	static void authorizeIn(ActivityController<Login> login, String name, String password) throws Exception {
		tap(login.get().findViewById(R.id.btn_register));
		Intent toWeb = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), toWeb.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toWeb).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(toWeb.getStringExtra("url"), url);

		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(authorize(url, name, password)));
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0);
		assertEquals(Login.class.getName(), handler.activityInfo.name);
		login.pause().stop().newIntent(callback).restart().resume();
		idle();
		assertEquals("授权成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static List<String> listed(Login login) {
		Spinner spinner = (Spinner) login.findViewById(R.id.spinner_name);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) names.add((String) spinner.getItemAtPosition(i));
		return names;
	}

	private static List<String> stored(String type) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor c = db.selectAccountByType(type);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) names.add(c.getString(4));
		c.close();
		db.close();
		return names;
	}

	@Test
	public void authorizeTencentAndSinaAccountsThenDeleteOne() throws Exception {
		StartTest.openHome(new Intent(), controllers);

		ActivityController<Login> tencent = selectAndOpenLogin(R.id.radio_tencent);
		assertEquals("0", ImportantValues.type);
		authorizeIn(tencent, "qq_listener", "secret1");
		assertEquals(List.of("qq_listener"), listed(tencent.get()));
		assertEquals(List.of("qq_listener"), stored("0"));
		tencent.pause().stop().destroy();

		ActivityController<Login> sina = selectAndOpenLogin(R.id.radio_sina);
		assertEquals("1", ImportantValues.type);
		assertEquals(List.of(), listed(sina.get()));
		authorizeIn(sina, "sina_listener", "secret2");
		assertEquals(List.of("sina_listener"), listed(sina.get()));
		assertEquals(List.of("sina_listener"), stored("1"));

		shadowOf(sina.get()).clickMenuItem(R.id.delete);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(delete).clickOnItem(0);
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(), listed(sina.get()));
		assertEquals(List.of(), stored("1"));
		assertEquals(List.of("qq_listener"), stored("0"));

		tap(sina.get().findViewById(R.id.btn_login));
		assertEquals("帐号为空，请先授权再登录", ShadowToast.getTextOfLatestToast());
		assertNull(app().getNextStartedActivity());
	}
}
