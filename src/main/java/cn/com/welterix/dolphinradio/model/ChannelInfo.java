/*
 * Holds the details fetched for one channel: its ID, the day's program entries, and the Sina and
 * Tencent weibo strings with their user names. DataTransmitor.getChannelInfoByChannelID creates it
 * with the ID and sets the other fields only when the server reply parses. Otherwise the list and
 * weibo fields stay null.
 */
package cn.com.welterix.dolphinradio.model;

import java.io.Serializable;
import java.util.List;

public class ChannelInfo implements Serializable{
    private String tencent_userName, tencent_weibo;
    private String sina_userName, sina_weibo;
    private List<String> playBill;
    private String channelID;
    
    public ChannelInfo(String channelID){
        this.channelID = channelID;
    }
    
    public void setChannelID(String channelID){
        this.channelID = channelID;
    }
    public String getChannelID(){
        return this.channelID;
    }
    
    public void setPlayBill(List<String> playBill){
        // Keeps the given list reference, so later changes to that list show through getPlayBill.
        this.playBill = playBill;
    }
    public List<String> getPlayBill(){
        return this.playBill;
    }
    
    public void setTencent_userName(String userName){
        this.tencent_userName = userName;
    }
    public String getTencent_userName(){
        return this.tencent_userName;
    }
    
    public void setSina_UserName(String userName){
        // setSina_UserName and getSina_userName share this one field despite their different
        // capitalization.
        this.sina_userName = userName;
    }
    public String getSina_userName(){
        return this.sina_userName;
    }
    
    public void setSina_Weibo(String Sina_weibo){
        this.sina_weibo = Sina_weibo;
    }
    public String getSina_Weibo(){
        return this.sina_weibo;
    }
    
    public void setTencent_Weibo(String tencent_weibo){
        this.tencent_weibo = tencent_weibo;
    }
    public String getTencent_Weibo(){
        return this.tencent_weibo;
    }
}
