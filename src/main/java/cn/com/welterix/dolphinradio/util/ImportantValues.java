package cn.com.welterix.dolphinradio.util;

import cn.com.welterix.dolphinradio.model.AccountInfo;

/**
 * Weibo state shared by the screens: the service being used, the accounts kept for the player and
 * the login flags.
 */
public class ImportantValues {
	public static String type = "2";// 当前微博: "0"腾讯, "1"新浪, "2"无
	public static AccountInfo sina_account = null;// 留给播放界面的新浪微博帐号
	public static AccountInfo tencent_account = null;// 留给播放界面的腾讯微博帐号
	public static boolean sina_isLogin = false;// 新浪微博是否已登录
	public static boolean tencent_isLogin = false;// 腾讯微博是否已登录
	public static boolean sinaCallbackReceived = false;// 新浪授权是否已回调
}
