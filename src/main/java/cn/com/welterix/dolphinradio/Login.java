package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.model.AccountList;
import cn.com.welterix.dolphinradio.util.ImportantValues;
import cn.com.welterix.dolphinradio.util.SmallTools;
import cn.com.welterix.dolphinradio.util.UtilTool;
import cn.com.welterix.dolphinradio.weibo.SinaOAuth;
import cn.com.welterix.dolphinradio.weibo.TencentCommHandler;
import cn.com.welterix.dolphinradio.weibo.TencentJsonParser;

import com.mime.qweibo.OauthKey;
import com.mime.qweibo.QParameter;
import com.mime.qweibo.QWeiboRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Login extends Activity {
	private DBHelper dbHelpher;
	/**
	 * Static so other screens can read the accounts loaded here; both lists are recreated empty on
	 * each onCreate.
	 */
	public static AccountList sina_accountList;
	public static AccountList tencent_accountList;
	/**
	 * Backs the spinner adapter with user names in the same order as the current type's
	 * AccountList, so a spinner position or a delete-dialog index is also an account index.
	 */
	private List<String> spinnerServiceData = new ArrayList<String>();
	private ArrayAdapter<String> spinnerServiceAdapter;
	private SinaOAuth sinaOAuth;
	public static boolean isLogin = false;
	private Spinner spinner_name;
	private TextView btn_login;
	private TextView btn_register;
	/**
	 * Holds the request token pair from getRequestToken until the callback arrives; during
	 * getAccessToken, parseToken overwrites both fields with the access token pair, which
	 * verifyUser then uses.
	 */
	private String mTokenKey;
	private String mTokenSecret;
	private LinearLayout linearlayout;
	private ImageView login_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("login", "OnCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		String name = UtilTool.getSkinParameter(this);
		sina_accountList = new AccountList(this);
		tencent_accountList = new AccountList(this);
		dbHelpher = new DBHelper(this);
		sinaOAuth = new SinaOAuth();
		linearlayout = (LinearLayout)findViewById(R.id.linearlayout);
		spinner_name = (Spinner) findViewById(R.id.spinner_name);
		btn_login = (TextView) findViewById(R.id.btn_login);
		btn_register = (TextView) findViewById(R.id.btn_register);
		login_icon=(ImageView)findViewById(R.id.login_icon);
		spinnerServiceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerServiceData);
		spinnerServiceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_name.setAdapter(spinnerServiceAdapter);
		if(ImportantValues.type.equals("0"))
		{
		   login_icon.setImageResource(R.drawable.tencent_img);
		}
		else if(ImportantValues.type.equals("1"))
		{
			login_icon.setImageResource(R.drawable.sina_img);
		}

		// A non-empty skin parameter means background.png is loaded from the skin folder under the
		// app's save path; otherwise the built-in playback background is used.
		if (!name.equals("")) {
			Drawable background = Drawable.createFromPath(SmallTools
					.getFileSavePath(Login.this) + "skin/background.png");
			linearlayout.setBackgroundDrawable(background);
		}
		else
			linearlayout.setBackgroundResource(R.drawable.playback);
		
		 // Swaps the pressed and normal backgrounds and acts only on ACTION_UP; returning true
		 // consumes every touch event.
		 btn_login.setOnTouchListener(new OnTouchListener() {

		 @Override
		 public boolean onTouch(View v, MotionEvent event) {
			 if(event.getAction() == MotionEvent.ACTION_DOWN)
			 {
				 btn_login.setBackgroundResource(R.drawable.btn_login_s);
			 }
			 if (event.getAction() == MotionEvent.ACTION_UP) {
				 btn_login.setBackgroundResource(R.drawable.btn_login);
				 // With no stored account for this type, the user is only told to authorize first.
				 if(spinnerServiceData.isEmpty())
					 Toast.makeText(Login.this, "帐号为空，请先授权再登录", Toast.LENGTH_SHORT).show();
				 else
				 {
					if(ImportantValues.type.equals("0"))
					 ImportantValues.tencent_isLogin=true;
				 else if(ImportantValues.type.equals("1"))
					 ImportantValues.sina_isLogin=true;
				  // The broadcast carries the selected spinner position, which matches the index
				  // of that account in the current type's static list.
				  Intent EnterHome = new Intent();
				  EnterHome.setAction("ChangeContent");
				  EnterHome.putExtra("content", "EnterHome");
				  EnterHome.putExtra("position",spinner_name.getSelectedItemPosition());
				  sendBroadcast(EnterHome);
				  Login.this.finish();
				 }
			 }
			return true;
		}});
		btn_register.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btn_register.setBackgroundResource(R.drawable.btn_regiset_s);
				}
				if (event.getAction() == MotionEvent.ACTION_UP){
					btn_register.setBackgroundResource(R.drawable.btn_regiset);
					// Token requests do network I/O, so they run on a worker thread, and the
					// result is passed back with runOnUiThread for the toast and activity start.
					new Thread() {
						@Override
						public void run() {
							String url=null;
							if(ImportantValues.type.equals("0"))
							url = getRequestToken();
							else if(ImportantValues.type.equals("1"))
							{
								// The provider redirects to this callback URI once the user has
								// authorized; "&forcelogin=true" is appended only when a URL was
								// actually obtained.
								url=sinaOAuth.getRequestToken(Login.this, "dolphinradio://Login");
								if(url!=null)
									url+="&forcelogin=true";
							}
							final String webUrl=url;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A null URL means the request token could not be obtained.
									if(webUrl==null)
									{
										Toast.makeText(Login.this, R.string.playError, Toast.LENGTH_SHORT).show();
										return;
									}
									Intent intent = new Intent();
									intent.setClass(Login.this, WebViewActivity.class);
									Bundle b = new Bundle();
									b.putString("url", webUrl);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
						}
					}.start();
				} 
				return true;

		}});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("intent", "OnNewIntent");
		boolean saved = false;
		if (ImportantValues.type.equals("0")) {
			Uri uri = intent.getData();
			if (uri != null) {
				String url = uri.toString();
				int oauth_num = url.lastIndexOf("=");
				String oauth = url.substring(oauth_num + 1);
				saved = getAccessToken("YOUR_TENCENT_APP_KEY", "YOUR_TENCENT_APP_SECRET",
						mTokenKey, mTokenSecret, oauth);
			}
		} else if (ImportantValues.type.equals("1")) {
			// The flag is set only when the intent carries data, but getAccessToken is called on
			// the intent either way.
			if(intent.getData() != null)
			ImportantValues.sinaCallbackReceived=true;
			AccountInfo account = sinaOAuth.getAccessToken(intent);
			saved = account != null;
			if (saved) {
				// Tags the account with type "1", the same type that refresh queries for this
				// provider.
				account.setType("1");
				sina_accountList.addAccount(account);
				dbHelpher.insertAccount(account);
				dbHelpher.close();
			}
		}
		// The dialog reports success or failure in both branches; its button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage(saved ? "授权成功" : "授权失败")
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	protected void onStart() {
		Log.v("login ----", "OnStart");
		super.onStart();
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.delete:
			deleteAccount();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		Log.d("login", "keyback");
		// Back sends "BackHome" on the same ChangeContent action and finishes the activity; all
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent BackHome = new Intent();
			BackHome.setAction("ChangeContent");
			BackHome.putExtra("content", "BackHome");
			sendBroadcast(BackHome);
			Login.this.finish();
			flag = false;
		}
		else
		flag=super.onKeyDown(keyCode, event);
		return flag;
	}

	private void deleteAccount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除账号");
		// Snapshots the current spinner names, all unchecked; checkedItems is updated in place as
		// the user toggles entries.
		final boolean[] checkedItems = new boolean[spinnerServiceData.size()];
		final String NameList[] = new String[spinnerServiceData.size()];
		for (int i = 0; i < spinnerServiceData.size(); i++) {
			checkedItems[i] = false;
			NameList[i] = String.valueOf(spinnerServiceData.get(i));
		}
		builder.setMultiChoiceItems(NameList, checkedItems,
				new OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						checkedItems[which] = isChecked;
					}
				});
		builder.setPositiveButton("确定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (NameList.length != 0) {
					// Walks from the last index down, so removing account i never shifts the lower
					// indices still to be visited. For example, with 0 and 2 checked out of three,
					// index 2 is removed first and then index 0.
					for (int i = NameList.length - 1; i >= 0; i--) {
						if (checkedItems[i]) {
							// The database row is deleted by user name, while the in-memory list
							// is updated by position.
							dbHelpher.deleteAccount(NameList[i]);
							if (ImportantValues.type.equals("0"))
								tencent_accountList
										.removeAccount(tencent_accountList
												.getAccount(i));
							else if (ImportantValues.type.equals("1"))
								sina_accountList
										.removeAccount(sina_accountList
												.getAccount(i));
						}
					}	
					dbHelpher.close();
					// Rebuilds the spinner so the deleted names disappear.
					refresh();
				}
			}
		});

		builder.setNegativeButton("取消", null);
		AlertDialog ad = builder.create();
		if(!ad.isShowing())
		{
			ad.show();
		}
	}

	/**
	 * Signs a GET to the request_token endpoint with the app key and callback. It returns the
	 * authorize URL on success, or null when the request throws or its response cannot be parsed.
	 */
	private String getRequestToken() {
		String urlStr = null;
		// get request token.
		String url = "http://open.t.qq.com/cgi-bin/request_token";
		List<QParameter> parameters = new ArrayList<QParameter>();

		OauthKey oauthKey = new OauthKey();
		oauthKey.customKey = "YOUR_TENCENT_APP_KEY";
		oauthKey.customSecrect = "YOUR_TENCENT_APP_SECRET";
		oauthKey.callbackUrl = "dolphinradio://Login";

		QWeiboRequest request = new QWeiboRequest();
		String res = null;
		try {
			res = request.syncRequest(url, "GET", oauthKey, parameters, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (parseToken(res))
			urlStr = authorize(mTokenKey);
		return urlStr;
	}

	/**
	 * Reads the first two '&'-separated pairs as key and then secret. For example,
	 * "oauth_token=abc&oauth_token_secret=xyz" sets mTokenKey to "abc" and mTokenSecret to "xyz".
	 * A null or empty response returns false and leaves both fields unchanged.
	 */
	private boolean parseToken(String res) {
		boolean ret = false;

		if (res != null && !res.equals("")){
			String[] tokenArray = res.split("&");
			if (tokenArray.length >= 2) {
				String strTokenKey = tokenArray[0];
				String strTokenSecrect = tokenArray[1];
				String[] token1 = strTokenKey.split("=");
				if (token1.length >= 2) {
					// The key field is assigned before the secret is checked, so a second pair
					// without '=' leaves mTokenKey updated while the method returns false.
					mTokenKey = token1[1];
					String[] token2 = strTokenSecrect.split("=");
					if (token2.length >= 2) {
						mTokenSecret = token2[1];
						ret = true;
					}
				}
			}
		}
				return ret;
	}

	private String authorize(String token) {
		String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
				+ token;
		return url;
	}

	private void refresh() {
		ArrayList<AccountInfo> accountList = new ArrayList<AccountInfo>();
		spinnerServiceData.clear();

		// Both types are loaded on every call, whatever the current type, so both static lists are
		// filled from the database. moveToFirst followed by the isAfterLast loop adds nothing when
		// the cursor is empty.
		Cursor c = dbHelpher.selectAccountByType("0");
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			AccountInfo account = new AccountInfo("0", c.getString(2),
					c.getString(3), c.getString(4));
			tencent_accountList.addAccount(account);
			c.moveToNext();
		}
		c.close();
		dbHelpher.close();
		c = dbHelpher.selectAccountByType("1");
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			AccountInfo account = new AccountInfo("1", c.getString(2),
					c.getString(3), c.getString(4));
			sina_accountList.addAccount(account);
			c.moveToNext();
		}
		c.close();
		dbHelpher.close();

		// Only the current type's names reach the spinner; for any other type value accountList
		// stays empty and the spinner is cleared.
		if (ImportantValues.type.equals("0"))
			accountList = tencent_accountList.getAllAccounts();
		else if (ImportantValues.type.equals("1"))
			accountList = sina_accountList.getAllAccounts();
		for (AccountInfo account : accountList) {
			spinnerServiceData.add(account.getUserName());
		}
		spinnerServiceAdapter.notifyDataSetChanged();
		btn_login.setEnabled(true);
	}

	/**
	 * Signs the access_token request with the request token pair and the verifier. On success,
	 * parseToken replaces the stored fields with the access token pair and verifyUser registers
	 * the account; a failed request or an unparsable response returns false.
	 */
	private boolean getAccessToken(String customKey, String customSecrect,
			String tokenKey, String tokenSecrect, String verify) {
		Log.v("Login", "start getAccessToken");
		String url = "http://open.t.qq.com/cgi-bin/access_token";

		List<QParameter> parameters = new ArrayList<QParameter>();

		OauthKey oauthKey = new OauthKey();
		oauthKey.customKey = customKey;
		oauthKey.customSecrect = customSecrect;
		oauthKey.tokenKey = tokenKey;
		oauthKey.tokenSecrect = tokenSecrect;
		oauthKey.verify = verify;

		QWeiboRequest request = new QWeiboRequest();
		String res = null;
		try {
			res = request.syncRequest(url, "GET", oauthKey, parameters, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (parseToken(res)) {
			Log.v("verifyUser", "start verifyUser");
			return verifyUser();
		}
		return false;
	}

	/**
	 * Fetches the user's info with the access token pair and parses it into an AccountInfo. A
	 * JSONException leaves the account null, so the method returns false.
	 */
	private boolean verifyUser() {
		AccountInfo account = null;
		String msg = TencentCommHandler.getUserInfo(mTokenKey, mTokenSecret);
		try {
			account = TencentJsonParser.parseUserInfo(msg);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The user info could not be parsed
		if (account == null)
			return false;
		// The stored account carries its own token pair, taken from the fields set by the last
		// successful parseToken.
		account.setToken(mTokenKey);
		account.setTokenSecret(mTokenSecret);
		tencent_accountList.addAccount(account);
		dbHelpher.insertAccount(account);
		dbHelpher.close();
		return true;
	}
}
