/*
 * Holds display options (test and float flags, refresh interval, background color, text color and
 * background) as a Parcelable. Each boolean goes out as its own one-element array, then the four
 * ints follow. The Parcel constructor reads everything back in that exact order.
 */
package cn.com.welterix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Params implements Parcelable {
	private static final String TAG = Params.class.getCanonicalName();

	/**
	 * Both flags are false after the no-arg constructor, and the ints are 0.
	 */
	private boolean isTest;
	private boolean isFloat;

	private int refreshInterval;

	private int backgroundColor;
	private int textColor;
	private int background;

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	public boolean isFloat() {
		return isFloat;
	}

	public void setFloat(boolean isFloat) {
		this.isFloat = isFloat;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public Params() {

	}

	public Params(boolean isTest, boolean isFloat, boolean animation,
			int background, int backgroundColor, int textColor,
			int refreshInterval) {

		this.isTest = isTest;
		this.isFloat = isFloat;
		this.background = background;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.refreshInterval = refreshInterval;
	}

	private Params(Parcel parcel) {
		// One array serves both reads. Each readBooleanArray overwrites data[0], so the value must
		// be copied to its field before the next read.
		boolean[] data = new boolean[1];
		parcel.readBooleanArray(data);
		isTest = data[0];
		parcel.readBooleanArray(data);
		isFloat = data[0];

		// The ints are read as refreshInterval, backgroundColor, textColor, background, the write
		// order rather than the declaration order.
		refreshInterval = parcel.readInt();

		backgroundColor = parcel.readInt();
		textColor = parcel.readInt();

		background = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// The array is reused: its first value is written into the parcel before data[0] is
		// changed for the second flag.
		boolean[] data = new boolean[1];
		data[0] = isTest;
		parcel.writeBooleanArray(data);
		data[0] = isFloat;
		parcel.writeBooleanArray(data);
		parcel.writeInt(refreshInterval);

		parcel.writeInt(backgroundColor);
		parcel.writeInt(textColor);
		parcel.writeInt(background);
	}

	public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
		public Params createFromParcel(Parcel parcel) {
			return new Params(parcel);
		}

		public Params[] newArray(int size) {
			return new Params[size];
		}
	};
}
