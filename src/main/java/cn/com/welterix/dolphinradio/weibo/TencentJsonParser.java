package cn.com.welterix.dolphinradio.weibo;

import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.model.MessageInfo;
import cn.com.welterix.dolphinradio.util.UtilTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for Tencent Weibo responses; a "ret" of "0" marks success throughout.
 */
public class TencentJsonParser {
	/**
	 * Returns null when ret is not "0". Because exceptions are caught, a missing key leaves a
	 * partly filled AccountInfo rather than null or a throw.
	 */
	public static AccountInfo parseUserInfo(String message) throws JSONException {
		AccountInfo accountInfo = new AccountInfo();
		
		try {
			JSONObject userResult = new JSONObject(message);
			String ret = userResult.getString("ret");
			if (!ret.equals("0")) {
				accountInfo = null;
			}
			else {
				// The type is always set to "0" for accounts parsed here.
				accountInfo.setType("0");
				accountInfo.setRet(ret);
				accountInfo.setMsg(userResult.getString("msg"));
				accountInfo.setErrCode(userResult.getString("errcode"));
				
				JSONObject userData = userResult.getJSONObject("data");
				accountInfo.setUserName(userData.getString("name"));
				accountInfo.setnick(userData.getString("nick"));
				accountInfo.setUid(userData.getString("openid"));
				accountInfo.setHeadUrl(userData.getString("head"));
				accountInfo.setLocation(userData.getString("location"));
				accountInfo.setCity_Code(userData.getString("city_code"));
				accountInfo.setIsVip(userData.getString("isvip"));
				accountInfo.setIsEnt(userData.getString("isent"));
				accountInfo.setVerifyInfo(userData.getString("verifyinfo"));
				accountInfo.setIntroduction(userData.getString("introduction"));
				accountInfo.setEmail(userData.getString("email"));
				accountInfo.setBirthYear(userData.getString("birth_year"));
				accountInfo.setSex(userData.getString("sex"));
				// getInt throws unless the value is a number or numeric string, which ends filling
				// in the account.
				accountInfo.setFansNum(userData.getInt("fansnum"));
				accountInfo.setIdolNum(userData.getInt("idolnum"));
				accountInfo.setTweetNum(userData.getInt("tweetnum"));
				
				// tag and edu must be objects; a missing one stops parsing, so the tag and edu
				// fields stay unset.
				JSONObject tag = userData.getJSONObject("tag");
				accountInfo.setTagId(tag.getString("id"));
				accountInfo.setTagName(tag.getString("name"));
				
				JSONObject edu = userData.getJSONObject("edu");
				accountInfo.setEduId(edu.getString("id"));
				accountInfo.setEduYear(edu.getString("year"));
				accountInfo.setSchoolId(edu.getString("schoolid"));
				accountInfo.setDepartmentId(edu.getString("departmentid"));
				accountInfo.setEduLevel(edu.getString("level"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accountInfo;
	}
	
	/**
	 * Returns null when ret is not "0"; on a mid-list failure it returns the items parsed so far,
	 * since the catch sits outside the loop.
	 */
	public static ArrayList<MessageInfo> parserTimeline(String message) {
		ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();
		StringBuffer timelineMessage = new StringBuffer();
		try {
			JSONObject result = new JSONObject(message);
			String ret = result.getString("ret");
			
			if (!ret.equals("0")) {
				msgList =null;
			}
			else {
				JSONObject data = result.getJSONObject("data");
				JSONArray info = data.getJSONArray("info");
				for (int ii = 0; ii < info.length(); ++ii) {
					MessageInfo msgInfo = new MessageInfo();
					JSONObject subInfo = info.getJSONObject(ii);
					// Every key read here is required even when the value goes unused; one missing
					// key ends the whole loop.
					String id = subInfo.getString("id");
					String name = subInfo.getString("name");
					msgInfo.setName(name);
					String nick = subInfo.getString("nick");
					msgInfo.setUserName(nick);
					String text = subInfo.getString("text");
					msgInfo.setMsg(text);
					String image = subInfo.getString("image");
					String origtext = subInfo.getString("origtext");
					String count = subInfo.getString("count");
					String mcount = subInfo.getString("mcount");
					String openid = subInfo.getString("openid");
					String head_url = subInfo.getString("head");
					// "/50" is appended to the head URL to pick the avatar size variant used by
					// the list.
					msgInfo.setHeadUrl(head_url + "/50");
					// timestamp arrives as a string in seconds; Long.valueOf throws
					// NumberFormatException on non-digits, which also ends the loop.
					msgInfo.setSendTime(UtilTool.converTime(Long.valueOf(subInfo.getString("timestamp"))));
					JSONObject source;
					
					// A missing or non-object source is expected for original posts, so it is
					// caught here instead of ending the item.
					try {
						source = subInfo.getJSONObject("source");
					} catch (Exception e) {
						source = null;
						String noSource = "no source!!";
						timelineMessage.append(noSource);
					}
					// The source fields are read but not stored, so a missing one still aborts the
					// rest of the list.
					if (source != null) {
						String timestamp = source.getString("timestamp");
						String name_1 = source.getString("name");
						String nick_1 = source.getString("nick");
						String count_1 = source.getString("count");
						String mcount_1 = source.getString("mcount");
						String id_1 = source.getString("id");
						String text_1 = source.getString("text");
						String type_1 = source.getString("type");
						String image_1 = source.getString("image");
						String head_1 = source.getString("head");
						String location = source.getString("location");
						String city_code = source.getString("city_code");
						String status = source.getString("status");
					}
					
					msgList.add(msgInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgList;
	}
	
	/**
	 * Same contract as parserTimeline; this version also requires msg, errcode, hasnext, totalnum
	 * and the source geo key.
	 */
	public static ArrayList<MessageInfo> parserMyTimeline(String message) {
		StringBuffer myTimelineMessage = new StringBuffer();
		ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();
		try {
    		JSONObject result = new JSONObject(message);
    		String ret = result.getString("ret");
    		
    		if (!ret.equals("0")) {
    			msgList =null;
    		}
    		else {
    			myTimelineMessage.append("ret:" + ret + "\n");
    			String msg = result.getString("msg");
    			String errcode = result.getString("errcode");

    			JSONObject data = result.getJSONObject("data");
    			String hasnext = data.getString("hasnext");
    			String totalnum = data.getString("totalnum");
    			JSONArray info = data.getJSONArray("info");
    			for (int ii = 0; ii < info.length(); ++ii) {
    				MessageInfo msgInfo = new MessageInfo();
    				JSONObject subInfo = info.getJSONObject(ii);
    				String id = subInfo.getString("id");
    				String name = subInfo.getString("name");
    				msgInfo.setName(name);
    				String nick = subInfo.getString("nick");
    				msgInfo.setUserName(nick);
    				String text = subInfo.getString("text");
    				msgInfo.setMsg(text);
    				String image = subInfo.getString("image");
    				String origtext = subInfo.getString("origtext");
    				String count = subInfo.getString("count");
    				String mcount = subInfo.getString("mcount");
    				String openid = subInfo.getString("openid");
    				String head_url = subInfo.getString("head");
    				msgInfo.setHeadUrl(head_url + "/50");
    				msgInfo.setSendTime(UtilTool.converTime(Long.valueOf(subInfo.getString("timestamp"))));
    				JSONObject source;
    				
    				try {
    					source = subInfo.getJSONObject("source");
    				} catch (Exception e) {
    					source = null;
    					String noSource = "no source!!";
    					myTimelineMessage.append(noSource);
    				}
    				if (source != null) {
    					String timestamp = source.getString("timestamp");
    					String name_1 = source.getString("name");
    					String nick_1 = source.getString("nick");
    					String count_1 = source.getString("count");
    					String mcount_1 = source.getString("mcount");
    					String id_1 = source.getString("id");
    					String text_1 = source.getString("text");
    					String type_1 = source.getString("type");
    					String image_1 = source.getString("image");
    					String head_1 = source.getString("head");
    					String location = source.getString("location");
    					String city_code = source.getString("city_code");
    					// geo is required here but not in parserTimeline, so a source without it
    					// ends the loop in this method only.
    					String geo = source.getString("geo");
    					String status = source.getString("status");
    				}
    				msgList.add(msgInfo);
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgList;
	}
	
	/**
	 * data.home is read before ret is checked, so a failure body without data.home returns null
	 * through the catch.
	 */
	public static String parserUnReadCount(String message) {
		String res = null;
		try {
    		JSONObject result = new JSONObject(message);
    		String ret = result.getString("ret");
    		
    		JSONObject data = result.getJSONObject("data");
    		res = data.getString("home");
    		
    		if (!ret.equals("0")) {
    			res = null;
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Returns the raw ret string ("0" on success), or null when the body cannot be parsed.
	 */
	public static String parserAddAttention(String message) {
		String ret = null;
		try {
    		JSONObject result = new JSONObject(message);
    		ret = result.getString("ret");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * name may carry line breaks; they are stripped because the data object is keyed by the plain
	 * name.
	 */
	public static boolean parseUserRelation(String message, String name) {
		boolean following = false;
		try {
			JSONObject jsonObject = new JSONObject(message);
			String ret = jsonObject.getString("ret");
			if(ret.equals("0")) {
				JSONObject data = jsonObject.getJSONObject("data");
				String user = name.replace("\n", "");
				String result = data.getString(user);
				// Compares the text form, so both a JSON true and the string "true" count as
				// following.
				if (result.equals("true")) {
					following = true;
				}
				else {
					following = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return following;
	}
}
