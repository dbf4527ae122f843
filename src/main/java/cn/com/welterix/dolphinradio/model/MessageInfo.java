/*
 * Plain holder for one weibo post; MessageListAdapter fills each row from the nickname, text, send
 * time and avatar bitmap.
 */
package cn.com.welterix.dolphinradio.model;

import android.graphics.Bitmap;

/**
 * One weibo post as the timelines list it.
 */
public class MessageInfo {
	private String name;// 帐号名
	private String userName;// 显示的昵称
	private String msg;// 微博内容
	private String sendTime;// 发表时间，如"5分钟前"
	private String headUrl;// 头像地址
	private Bitmap head;// 下载后的头像

	public void setName(String name) {
		this.name = name;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getSendTime() {
		return sendTime;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * Until this is called head stays null, and the adapter passes that null to setImageBitmap, so
	 * the row shows no avatar.
	 */
	public void setHead(Bitmap head) {
		this.head = head;
	}
	public Bitmap getHead() {
		return head;
	}
}
