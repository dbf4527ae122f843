package cn.com.welterix.dolphinradio.model;

import java.io.Serializable;

public class Channel implements Serializable{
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
}
