/*
 * Stand-in replacement of Tencent's weibo SDK (com.mime.qweibo), which is outside code: only the
 * members the app calls. One request parameter, name and value unencoded.
 */
package com.mime.qweibo;

public class QParameter {
	private String mName;
	private String mValue;

	public QParameter(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
