package cn.com.welterix.dolphinradio.weibo;

import cn.com.welterix.dolphinradio.util.SmallTools;

import com.mime.qweibo.OauthKey;
import com.mime.qweibo.QParameter;
import com.mime.qweibo.QWeiboRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Tencent Weibo API calls. Each one is signed (OAuth 1.0, HMAC-SHA1) with the app key and the
 * account's access token pair through QWeiboRequest, asks for format=json (request adds it) and
 * returns the answer text that TencentJsonParser reads, or "" when no answer came.
 */
public class TencentCommHandler {
	private static final String APP_KEY = "YOUR_TENCENT_APP_KEY";
	private static final String APP_SECRET = "YOUR_TENCENT_APP_SECRET";
	private static final String API_URL = "http://open.t.qq.com/api/";

	/** The signed-in user's profile (user/info). */
	public static String getUserInfo(String tokenKey, String tokenSecret) {
		return request("user/info", "GET", tokenKey, tokenSecret, new ArrayList<QParameter>());
	}

	/** Posts of the user and of those the user follows (statuses/home_timeline). */
	public static String getHomeMsg(String tokenKey, String tokenSecret,
			TencentType.PageFlag pageFlag, int num) {
		return request("statuses/home_timeline", "GET", tokenKey, tokenSecret,
				pageParameters(pageFlag, num));
	}

	/** The user's own posts (statuses/broadcast_timeline). */
	public static String getMyMsg(String tokenKey, String tokenSecret,
			TencentType.PageFlag pageFlag, int num) {
		return request("statuses/broadcast_timeline", "GET", tokenKey, tokenSecret,
				pageParameters(pageFlag, num));
	}

	/** Posts of the named user (statuses/user_timeline). */
	public static String getUserTimeline(String tokenKey, String tokenSecret, String name,
			TencentType.PageFlag pageFlag, int num) {
		List<QParameter> parameters = pageParameters(pageFlag, num);
		parameters.add(new QParameter("lastid", "0"));
		parameters.add(new QParameter("name", plainName(name)));
		return request("statuses/user_timeline", "GET", tokenKey, tokenSecret, parameters);
	}

	/** Counts of what is new; data.home is the unread home timeline count (info/update, op=0). */
	public static String unReadCount(String tokenKey, String tokenSecret) {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("op", "0"));
		return request("info/update", "GET", tokenKey, tokenSecret, parameters);
	}

	/** Posts a message (t/add); a null client address is sent empty. */
	public static String postMsg(String tokenKey, String tokenSecret, String content,
			String clientIp) {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("content", content));
		parameters.add(new QParameter("clientip", SmallTools.readNull(clientIp)));
		return request("t/add", "POST", tokenKey, tokenSecret, parameters);
	}

	/** Whether the user follows the named user (friends/check, flag=1); data maps the name to it. */
	public static String getUserRelation(String tokenKey, String tokenSecret, String name) {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("names", plainName(name)));
		parameters.add(new QParameter("flag", "1"));
		return request("friends/check", "GET", tokenKey, tokenSecret, parameters);
	}

	/** Follows the named user (friends/add). */
	public static String addFriends(String tokenKey, String tokenSecret, String name) {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("name", plainName(name)));
		return request("friends/add", "POST", tokenKey, tokenSecret, parameters);
	}

	/** Stops following the named user (friends/del). */
	public static String cancelFriends(String tokenKey, String tokenSecret, String name) {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("name", plainName(name)));
		return request("friends/del", "POST", tokenKey, tokenSecret, parameters);
	}

	/** pageflag is the PageFlag's position (first 0, next 1, last 2); pagetime 0 starts at the newest. */
	private static List<QParameter> pageParameters(TencentType.PageFlag pageFlag, int num) {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("pageflag", String.valueOf(pageFlag.ordinal())));
		parameters.add(new QParameter("pagetime", "0"));
		parameters.add(new QParameter("reqnum", String.valueOf(num)));
		return parameters;
	}

	/** The channel's Tencent name is the last field of the backend's answer and may end in a line break. */
	private static String plainName(String name) {
		return SmallTools.readNull(name).replace("\n", "");
	}

	private static String request(String path, String httpMethod, String tokenKey,
			String tokenSecret, List<QParameter> parameters) {
		OauthKey oauthKey = new OauthKey();
		oauthKey.customKey = APP_KEY;
		oauthKey.customSecrect = APP_SECRET;
		oauthKey.tokenKey = tokenKey;
		oauthKey.tokenSecrect = tokenSecret;

		parameters.add(0, new QParameter("format", "json"));
		QWeiboRequest request = new QWeiboRequest();
		String res = "";
		try {
			res = request.syncRequest(API_URL + path, httpMethod, oauthKey, parameters, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
