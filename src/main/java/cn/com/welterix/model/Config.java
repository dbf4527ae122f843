/*
 * Holds one ad's settings (id, result code, display type, adapter flag, link, background music,
 * logo, image and a list of text lines) and carries them between Android components as a
 * Parcelable. AdHandler fills a fresh instance field by field while parsing XML. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order: id, errorCode, adapter
 * as a one-element boolean array, type, link, bgMusic, logo, image, then the message list.
 */
package cn.com.welterix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 广告信息
 * 
 */
public class Config implements Parcelable {
	/**
	 * Result codes for errorCode; 0 means success and is also the field's default.
	 */
	public static final int RIGHT_CODE = 0;
	public static final int ERROR_CODE = 1;

	/**
	 * Display type codes for type; the default value 0 matches none of them.
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_LOGO = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_TEXT_AUDIO = 4;
	public static final int TYPE_LOGO_AUDIO = 5;
	public static final int TYPE_IMAGE_AUDIO = 6;
	public static final int TYPE_ANIM = 7;
	public static final int TYPE_ANIM_AUDIO = 8;

	private static final String TAG = Config.class.getCanonicalName();

	private long id = 0L;

	/**
	 * {@link #RIGHT_CODE}<br>
	 * {@link #ERROR_CODE}
	 */
	private int errorCode = 0;

	/**
	 * {@link #TYPE_TEXT}<br>
	 * {@link #TYPE_LOGO}<br>
	 * {@link #TYPE_IMAGE}<br>
	 * {@link #TYPE_TEXT_AUDIO}<br>
	 * {@link #TYPE_LOGO_AUDIO}<br>
	 * {@link #TYPE_IMAGE_AUDIO}<br>
	 * {@link #TYPE_ANIM}<br>
	 * {@link #TYPE_ANIM_AUDIO}
	 */
	private int type = 0;
	private boolean adapter = false;

	private String link = null;
	private String bgMusic = null;

	private String logo = null;
	private String image = null;
	/**
	 * Starts as an empty list so addMessage works on a default-constructed instance; passing null
	 * to setMessage or to the full constructor makes addMessage throw NullPointerException.
	 */
	private ArrayList<String> message = new ArrayList<String>();

	public Config() {
	}

	public Config(long id, int errorCode, int type, boolean adapter, String link, String music,
			String logo, String image, ArrayList<String> message) {
		super();
		this.id = id;
		this.errorCode = errorCode;
		this.type = type;
		this.adapter = adapter;
		this.link = link;
		this.bgMusic = music;
		this.logo = logo;
		this.image = image;
		this.message = message;
	}

	/**
	 * Creates a Config object from a Parcel.
	 * 
	 * @param in The Parcel object representing an Config object.
	 */
	private Config(Parcel in) {
		id = in.readLong();
		errorCode = in.readInt();
		// readBooleanArray fills the given array and needs its length to equal the written length,
		// which is one. The initial value is overwritten.
		boolean[] array = { adapter };
		in.readBooleanArray(array);
		adapter = array[0];
		type = in.readInt();
		link = in.readString();
		bgMusic = in.readString();
		logo = in.readString();
		image = in.readString();
		// Replaces the default list with the one read back, resolving elements through String's
		// class loader.
		message = in.readArrayList(String.class.getClassLoader());
	}

	/**
	 * Parcelable requires this creator; it rebuilds instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
		@Override
		public Config createFromParcel(Parcel parcel) {
			return new Config(parcel);
		}

		@Override
		public Config[] newArray(int size) {
			return new Config[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAdapter() {
		return adapter;
	}

	public void setAdapter(boolean adapter) {
		this.adapter = adapter;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getBgMusic() {
		return bgMusic;
	}

	public void setBgMusic(String music) {
		this.bgMusic = music;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<String> getMessage() {
		return message;
	}

	public void setMessage(ArrayList<String> message) {
		this.message = message;
	}

	/**
	 * Appends to the current list, so repeated text elements from AdHandler pile up in document
	 * order.
	 */
	public void addMessage(String message) {
		this.message.add(message);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order must mirror the Parcel constructor, or fields come back shifted into the wrong
		// slots.
		out.writeLong(id);
		out.writeInt(errorCode);
		boolean[] array = new boolean[1];
		array[0] = adapter;
		out.writeBooleanArray(array);
		out.writeInt(type);
		out.writeString(link);
		out.writeString(bgMusic);
		out.writeString(logo);
		out.writeString(image);
		out.writeList(message);
	}
}
