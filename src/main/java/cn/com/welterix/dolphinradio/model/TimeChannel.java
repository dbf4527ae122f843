/*
 * Extends Channel with data for timed playback: start time, overtime state, method, stop time and
 * stop status, all strings and null until set. Each constructor passes the five Channel fields to
 * the superclass, then sets whichever schedule fields it accepts. Parcelling uses Channel's
 * writeToParcel and CREATOR, which carry only Channel's strings, so these fields do not survive a
 * Parcel and the result is a plain Channel. Java serialization does include them.
 */
package cn.com.welterix.dolphinradio.model;

import java.io.Serializable;

public class TimeChannel extends Channel implements Serializable {

	// 设定播放的时间
	private String time = null;
	// 设定超时是否播放
	private String state = null;
	// 定时播放的方法
	private String mathod = null;
	// 播放结束的时间
	private String stopTime = null;
	// 播放停止的状态
	private String stopStatus = null;
    
    public TimeChannel(String channelID, String channelName, String url, String typeID, String logoPath){
    	super(channelID, channelName, url, typeID, logoPath);
    }
    // 设定播放的时间
	// 超时是否播放
	// 定时播放的方法
	public TimeChannel(String channelID, String channelName, String url,
			String typeID, String logoPath, String state, String time,
			String mathod) {
		// The parameters arrive as state, then time, then mathod, unlike the field order, so
		// callers must follow the signature when passing them.
		super(channelID, channelName, url, typeID, logoPath);
		setTime(time);
		setState(state);
		setMathod(mathod);
	}
	// 设定播放的时间
	// 超时是否播放
	// 定时播放的方法
	// 播放结束的时间
	// 播放停止的状态
	public TimeChannel(String channelID, String channelName, String url,
			String typeID, String logoPath, String state, String time,
			String mathod, String stopTime, String stopStatus) {
		// Takes the same three schedule values in the same order as the constructor above, with
		// stop time and stop status added last.
		super(channelID, channelName, url, typeID, logoPath);
		setTime(time);
		setState(state);
		setMathod(mathod);
		setStopTime(stopTime);
		setStopStatus(stopStatus);
	}
    public void setTime(String time){
    	this.time = time;
    }
    public String getTime() {
		return time;
	}
    public void setState(String state){
    	this.state = state;
    }
    public String getState(){
    	return state;
    }
    public void setMathod(String mathod){
    	this.mathod = mathod;
    }
    public String getMathod(){
    	return mathod;
    }
    public String getStopTime() {
		return stopTime;
	}
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	public String getStopStatus() {
		return stopStatus;
	}
	public void setStopStatus(String stopStatus) {
		this.stopStatus = stopStatus;
	}
}
