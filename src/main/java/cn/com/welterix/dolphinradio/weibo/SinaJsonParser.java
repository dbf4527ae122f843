package cn.com.welterix.dolphinradio.weibo;

import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.model.MessageInfo;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn Sina Weibo JSON responses into model objects; each call parses its own
 * input string.
 */
public class SinaJsonParser {
	/**
	 * Any malformed item or missing required key throws and loses the whole list; only errors in
	 * the retweet block are caught per item.
	 */
	public static ArrayList<MessageInfo> parseTimeline(String msg) throws JSONException {
		ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();
		
		JSONArray jArray = new JSONArray(msg);
		for(int i = 0;i<jArray.length();i++) {
			JSONObject jObject = (JSONObject)jArray.get(i);
			AccountInfo accountInfo = new AccountInfo();
			MessageInfo msgInfo = new MessageInfo();
			String imageUrl = "";
			// isNull is true for both an absent key and a JSON null, so the picture URL is
			// appended only when present, on its own line.
			if(!jObject.isNull("bmiddle_pic")) {
				imageUrl = "\n" + jObject.getString("bmiddle_pic");
			}
			msgInfo.setMsg(jObject.getString("text")+imageUrl);
			
			String time = jObject.getString("created_at");
			// Date(String) is a deprecated lenient parser; a created_at it cannot read throws
			// IllegalArgumentException, which is not caught here.
			Date date = new Date(time);
			// converTime receives seconds, so the milliseconds are divided by 1000, e.g.
			// 1300000000000 becomes 1300000000.
			msgInfo.setSendTime(UtilTool.converTime(date.getTime()/1000));
			
			JSONObject userObject = jObject.getJSONObject("user");
			msgInfo.setUserName(userObject.getString("screen_name"));
			msgInfo.setHeadUrl(userObject.getString("profile_image_url"));
			try {
				if(jObject.has("retweeted_status") && jObject.getString("retweeted_status")!=null) {
					String src = "";
					JSONObject retweetedstatusObject = jObject.getJSONObject("retweeted_status");
					if(!retweetedstatusObject.isNull("bmiddle_pic")) {
						src = "\n"+retweetedstatusObject.getString("bmiddle_pic");
					}
					JSONObject sourceUserObject = retweetedstatusObject.getJSONObject("user");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			msgList.add(msgInfo);
		}
		return msgList;
	}

	/**
	 * Returns the new_status value as text, or null when the body is not JSON or the key is
	 * absent.
	 */
	public static String parseUnreadMessage(String message) {
		String count = null;
		try {
			JSONObject jsonObject = new JSONObject(message);
			count = jsonObject.getString("new_status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns false both for "not following" and for any parse failure, so callers cannot tell
	 * them apart.
	 */
	public static boolean parseUserRelation(String message) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(message);
			JSONObject friendshipObject = jsonObject.getJSONObject("source");
			ret = friendshipObject.getBoolean("following");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
