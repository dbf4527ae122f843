package cn.com.welterix.dolphinradio.weibo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.welterix.dolphinradio.model.AccountInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.http.HttpParameters;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Sina Weibo's OAuth 1.0a (HMAC-SHA1): the authorization of an account, and the signing of every
 * API request. One instance carries one authorization from its request token to its access token.
 */
public class SinaOAuth {
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String APP_SECRET = "YOUR_SINA_APP_SECRET";
	private static final String REQUEST_TOKEN_URL = "http://api.t.sina.com.cn/oauth/request_token";
	private static final String ACCESS_TOKEN_URL = "http://api.t.sina.com.cn/oauth/access_token";
	private static final String AUTHORIZE_URL = "http://api.t.sina.com.cn/oauth/authorize";
	private static final String VERIFY_URL = "http://api.t.sina.com.cn/account/verify_credentials.json";

	private OAuthConsumer consumer;
	private OAuthProvider provider;

	public SinaOAuth() {
		consumer = new DefaultOAuthConsumer(APP_KEY, APP_SECRET);
		provider = new DefaultOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTHORIZE_URL);
	}

	/**
	 * Gets a request token and returns the authorize page's address with it
	 * (oauth/authorize?oauth_token=...), whose page calls back callbackUrl with oauth_token and
	 * oauth_verifier; null when no request token came.
	 */
	public String getRequestToken(Context context, String callbackUrl) {
		String url = null;
		try {
			url = provider.retrieveRequestToken(consumer, callbackUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Trades the request token and the callback's oauth_verifier for the access token pair, then
	 * names the account after its screen_name; null when either step fails.
	 */
	public AccountInfo getAccessToken(Intent intent) {
		AccountInfo account = null;
		Uri uri = intent.getData();
		if (uri == null) {
			return null;
		}
		try {
			provider.retrieveAccessToken(consumer, uri.getQueryParameter(OAuth.OAUTH_VERIFIER));
			account = new AccountInfo("1", consumer.getToken(), consumer.getTokenSecret(), null);
			String user = request(account, "GET", VERIFY_URL);
			account.setUserName(new JSONObject(user).getString("screen_name"));
		} catch (Exception e) {
			e.printStackTrace();
			account = null;
		}
		return account;
	}

	/**
	 * Sends one request signed with the account's access token pair and returns the answer text,
	 * or "" when no answer came (a status of 400 or more counts as none). params are name, value
	 * pairs, unencoded: in the query string for GET, form-encoded in the body for POST; the OAuth
	 * parameters go in the Authorization header.
	 */
	public static String request(AccountInfo account, String method, String url, String... params) {
		String result = "";
		boolean post = method.equals("POST");
		StringBuffer query = new StringBuffer();
		HttpParameters bodyParams = new HttpParameters();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (query.length() > 0) {
				query.append("&");
			}
			query.append(OAuth.percentEncode(params[i])).append("=")
					.append(OAuth.percentEncode(params[i + 1]));
			bodyParams.put(params[i], params[i + 1], true);
		}
		if (!post && query.length() > 0) {
			url = url + "?" + query;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			OAuthConsumer signer = new DefaultOAuthConsumer(APP_KEY, APP_SECRET);
			signer.setTokenWithSecret(account.getToken(), account.getTokenSecret());
			// The signer reads a GET's parameters from its URL but cannot read a POST's body.
			if (post) {
				signer.setAdditionalParameters(bodyParams);
			}
			signer.sign(conn);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", OAuth.FORM_ENCODED);
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}

			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			result = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
