/*
 * Describes one playable channel: its ID, display name, stream URL, category type ID, logo path
 * and attention type. DataTransmitor builds these from server rows, and they pass between Android
 * components either serialized or as Parcelables. The attention type is not a constructor
 * argument, so it stays null until setAttention is called.
 */
package cn.com.welterix.dolphinradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Channel implements Serializable, Parcelable {
    private String channelID;
    private String channelName;
    private String url;
    private String typeID;
    private String logoPath;
    private String attention_type;
    
    public Channel(String channelID, String channelName, String url, String typeID, String logoPath){
        this.channelID = channelID;
        this.channelName = channelName;
        this.url = url;
        this.typeID = typeID;
        this.logoPath = logoPath;
    }
    
    public String getChannelID() {
        return channelID;
    }
    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }
    public String getChannelName() {
        return channelName;
    }
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getTypeID() {
        return typeID;
    }
    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }
    public String getLogoPath() {
        return logoPath;
    }
    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
    
    public String getAttentionType(){
    	return attention_type;
    }
    public void setAttention(String type){
    	attention_type = type;
    }

    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Writes the six fields in a fixed order. createFromParcel must read them back in exactly this
     * order, or values land in the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelID);
        dest.writeString(channelName);
        dest.writeString(url);
        dest.writeString(typeID);
        dest.writeString(logoPath);
        dest.writeString(attention_type);
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill channelID,
            // channelName, url, typeID and logoPath in write order. The sixth read restores the
            // attention type.
            Channel channel = new Channel(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
            channel.setAttention(in.readString());
            return channel;
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
