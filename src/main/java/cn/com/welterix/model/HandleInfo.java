/*
 * Names the Message what value and the Bundle keys that AsynDownLoad uses when posting download
 * progress to a Handler: keys for text, total length, current length, byte data and the complete
 * flag. Also Parcelable. writeToParcel and the Parcel constructor both use the order type, state,
 * dataKey, currentkey, totalKey, byteKey, completeKey, which differs from the public constructor's
 * parameter order.
 */
package cn.com.welterix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载回调实体
 * <br>
 *
 */
public class HandleInfo implements Parcelable {
	private static final String TAG = HandleInfo.class.getCanonicalName();
	/**
	 * 1，开始<br>
	 * 2，进行中<br>
	 * 3，暂停<br>
	 */
	private int state;
	/**
	 * 类型，作为消息的 what 发送
	 */
	private int type;

	/**
	 * Any key may be null; AsynDownLoad passes these keys straight to Bundle put calls.
	 */
	private String dataKey;
	private String totalKey;
	private String currentkey;
	private String byteKey;
	private String completeKey;

	/**
	 * Here totalKey comes before currentkey, the reverse of the parcel order, so callers must mind
	 * positions.
	 */
	public HandleInfo(int type, int state, String dataKey, String totalKey,
			String currentkey, String byteKey, String completeKey) {
		super();
		this.type = type;
		this.state = state;
		this.dataKey = dataKey;
		this.totalKey = totalKey;
		this.currentkey = currentkey;
		this.byteKey = byteKey;
		this.completeKey = completeKey;
	}
	/**
	 * 当前下载状态
	 * <br>
	 * 1，开始<br>
	 * 2，进行中<br>
	 * 3，暂停<br>
	 */
	public int getState() {
		return state;
	}
	/**
	 * 当前下载状态
	 * <br>
	 * 1，开始<br>
	 * 2，进行中<br>
	 * 3，暂停<br>
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getCompleteKey() {
		return completeKey;
	}

	public void setCompleteKey(String completeKey) {
		this.completeKey = completeKey;
	}

	/**
	 * Leaves type and state at 0 and every key null.
	 */
	public HandleInfo() {

	}
	/**
	 * 类型，作为消息的 what 发送
	 */
	public int getType() {
		return type;
	}

	/**
	 * 类型，作为消息的 what 发送
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 传入字符串的key
	 */
	public String getDataKey() {
		return dataKey;
	}

	/**
	 * 传入字符串的key
	 */
	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	/**
	 * 传入下载信息（总长度）的key
	 */
	public String getTotalKey() {
		return totalKey;
	}

	/**
	 * 传入下载信息（总长度）的key
	 */
	public void setTotalKey(String totalKey) {
		this.totalKey = totalKey;
	}

	/**
	 * 传入下载信息（当前长度）的key
	 */
	public String getCurrentkey() {
		return currentkey;
	}

	/**
	 * 传入下载信息（当前长度）的key
	 */
	public void setCurrentkey(String currentkey) {
		this.currentkey = currentkey;
	}

	/**
	 * 传入字节数据的key
	 */
	public String getByteKey() {
		return byteKey;
	}

	/**
	 * 传入字节数据的key
	 */
	public void setByteKey(String byteKey) {
		this.byteKey = byteKey;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(state);
		out.writeString(dataKey);
		// currentkey is written before totalKey, and the Parcel constructor reads in this same
		// order. Changing only one side would swap the two keys.
		out.writeString(currentkey);
		out.writeString(totalKey);
		out.writeString(byteKey);
		out.writeString(completeKey);
	}

	private HandleInfo(Parcel in) {
		type = in.readInt();
		state = in.readInt();
		dataKey = in.readString();
		currentkey = in.readString();
		totalKey = in.readString();
		byteKey = in.readString();
		completeKey = in.readString();
	}

	public static final Parcelable.Creator<HandleInfo> CREATOR = new Parcelable.Creator<HandleInfo>() {
		public HandleInfo createFromParcel(Parcel parcel) {
			return new HandleInfo(parcel);
		}

		public HandleInfo[] newArray(int size) {
			return new HandleInfo[size];
		}
	};
}
