package cn.com.welterix.dolphinradio.weibo;

import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.util.SmallTools;

/**
 * Sina Weibo API calls. Each one is signed with the account's access token pair through SinaOAuth
 * and returns the answer text that SinaJsonParser reads, or "" when no answer came. The calls
 * about another user take that user's id and screen name and send both.
 */
public class SinaCommHandler {
	private static final String API_URL = "http://api.t.sina.com.cn/";

	/** Posts of the user and of those the user follows. */
	public static String getHomeTimeline(AccountInfo account) {
		return SinaOAuth.request(account, "GET", API_URL + "statuses/home_timeline.json");
	}

	/** The user's own posts. */
	public static String getMyTimeline(AccountInfo account) {
		return SinaOAuth.request(account, "GET", API_URL + "statuses/user_timeline.json");
	}

	/** Posts of the given user. */
	public static String getUserTimeline(AccountInfo account, String userId, String screenName) {
		return SinaOAuth.request(account, "GET", API_URL + "statuses/user_timeline.json",
				"user_id", SmallTools.readNull(userId), "screen_name", SmallTools.readNull(screenName));
	}

	/** Unread counts; new_status tells whether the home timeline has new posts. */
	public static String unReadCount(AccountInfo account) {
		return SinaOAuth.request(account, "GET", API_URL + "statuses/unread.json",
				"with_new_status", "1");
	}

	/** Posts a message. */
	public static String postMsg(AccountInfo account, String msg) {
		return SinaOAuth.request(account, "POST", API_URL + "statuses/update.json",
				"status", msg);
	}

	/** How the user stands to the given user; source.following tells whether the user follows. */
	public static String GetUserRelation(AccountInfo account, String userId, String screenName) {
		return SinaOAuth.request(account, "GET", API_URL + "friendships/show.json",
				"target_id", SmallTools.readNull(userId),
				"target_screen_name", SmallTools.readNull(screenName));
	}

	/** Follows the given user. */
	public static String addAttention(AccountInfo account, String userId, String screenName) {
		return SinaOAuth.request(account, "POST", API_URL + "friendships/create.json",
				"user_id", SmallTools.readNull(userId), "screen_name", SmallTools.readNull(screenName));
	}

	/** Stops following the given user. */
	public static String cancelAttention(AccountInfo account, String userId, String screenName) {
		return SinaOAuth.request(account, "POST", API_URL + "friendships/destroy.json",
				"user_id", SmallTools.readNull(userId), "screen_name", SmallTools.readNull(screenName));
	}
}
