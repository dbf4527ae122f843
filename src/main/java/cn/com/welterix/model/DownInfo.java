/*
 * Describes one download request (URL, parameter map, encrypt flag, response file name, method
 * code and save directory) and is Parcelable. AsynDownLoad reads these getters to build one
 * DownLoadThread for each DownInfo. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package cn.com.welterix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * 下载信息表
 */
public class DownInfo implements Parcelable {

	private static final String TAG = DownInfo.class.getCanonicalName();

	private String reqUrl;
	/**
	 * Stays null after the no-arg constructor, so addParam throws NullPointerException until
	 * setParams supplies a map.
	 */
	private HashMap<String, String> params;
	private boolean encrypt;
	private String fileName;
	private int method;
	private File saveDir;

	public DownInfo() {
		
	}

	/**
		 *         接口地址
		 */
		public String getReqUrl() {
		return reqUrl;
	}

		/**
		 *         接口地址
		 */
		public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

		/**
		 *         接口参数
		 */
	public HashMap<String, String> getParams() {
		return params;
	}

		/**
		 *         接口参数
		 */
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	/**
	 * Writes into the map held by reference, so the caller's map passed to setParams changes too.
	 */
	public void addParam(String key, String param) {
		params.put(key, param);
	}
	private DownInfo(Parcel in) {
		this.reqUrl = in.readString();
		// readValue restores whatever writeValue wrote, type tag included, so a null map comes
		// back as null; the cast is unchecked.
		this.params = (HashMap<String, String>) in.readValue(HashMap.class
				.getClassLoader());
		// The array length of one matches the one-element array written in writeToParcel.
		boolean[] array = { encrypt };
		in.readBooleanArray(array);
		this.encrypt = array[0];
		this.fileName = in.readString();
		this.method = in.readInt();
		// File is Serializable, so writeValue stores it as a serialized object and readValue
		// rebuilds it.
		this.saveDir = (File) in.readValue(File.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

		/**
		 *         是否加密
		 */
		public boolean isEncrypt() {
		return encrypt;
	}

		/**
		 *         是否加密
		 */
		public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

		/**
		 *         请求返回的文件名
		 */
		public String getFileName() {

		return fileName;
	}

		/**
		 *         请求返回的文件名
		 */
		public void setFileName(String fileName) {
		this.fileName = fileName;
	}

		/**
		 *         URL请求方式
		 */
	public int getMethod() {
		return method;
	}

		/**
		 *         URL请求方式
		 */
	public void setMethod(int method) {
		this.method = method;
	}

		/**
		 *         文件保存路径
		 */
		public File getSaveDir() {
				return saveDir;
		}

		/**
		 *         文件保存路径
		 */
		public void setSaveDir(File saveDir) {
		this.saveDir = saveDir;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
			out.writeString(reqUrl);
			// writeValue tags the value's type, which lets the matching readValue restore the
			// HashMap.
			out.writeValue(params);
			out.writeBooleanArray(new boolean[]{encrypt});
			out.writeString(fileName);
			out.writeInt(method);
			out.writeValue(saveDir);
	}

	public static final Parcelable.Creator<DownInfo> CREATOR = new Parcelable.Creator<DownInfo>() {
		public DownInfo createFromParcel(Parcel in) {
			return new DownInfo(in);
		}

		public DownInfo[] newArray(int size) {
			return new DownInfo[size];
		}
	};

}
