/*
 * Holds one weibo account: its type, access token, token secret and user name for authorization,
 * plus profile details such as nick, location, counts, education and tags. Each field is read and
 * written through its own getter and setter. toXml serializes only the authorization fields, and
 * AccountList tells accounts apart by their access token.
 */
package cn.com.welterix.dolphinradio.model;

public class AccountInfo {
	/**
	 * This is the value AccountList.checkAccount compares to detect a duplicate account. It is
	 * reached through getToken and setToken.
	 */
	private String accessToken;// 用来授权的token
	private String type;// 微博标示
	private String tokenSecret;// 授权秘钥
	private String userName;// 如果有用户名的话记录用户名
	
	/**
	 * Profile strings start as empty strings, so their getters return "" rather than null until
	 * set. The four authorization fields above start as null.
	 */
	private String ret = "";
	private String msg = "";
	private String errcode = "";
	private String nick = "";
	private String uid = "";
	private String headUrl = "";
	private String location = "";
	private String cityCode = "";
	private String isVip = "";
	private String isEnt = "";
	/**
	 * The three counts stay 0 until their setters are called.
	 */
	private int fansNum;
	private int idolNum;
	private int tweetNum;
	private String verifyInfo = "";
	private String introduction = "";
	private String email = "";
	private String birthYear = "";//出生年
	private String sex = "";
	private String tagId = "";
	private String tagName = "";
	private String eduId = "";
	private String eduYear = "";
	private String schoolId = "";
	private String departmentId = "";
	private String eduLevel = "";
	
	
	public AccountInfo(){
	}
	/**
	 * The argument order is type first, then token, secret and user name.
	 */
	public AccountInfo(String type,String token,String tokenSecret,String userName){
		this.type = type;
		this.accessToken = token;
		this.tokenSecret = tokenSecret;
		this.userName = userName;
	}
	public void setToken(String token){
		this.accessToken = token;
	}
	public String getToken(){
		return accessToken;
	}
	
	public void setTokenSecret(String tokenSecret){
		this.tokenSecret = tokenSecret;
	}
	public String getTokenSecret(){
		return tokenSecret;
	}
	public void setUserName(String userName){
		this.userName = userName;
	}
	public String getUserName(){
		return userName;
	}
	/**
	 * Builds the element by plain concatenation in the fixed order access_token, token_secret,
	 * user_name. Type and the profile fields are left out. StringBuffer appends a null field as
	 * the text "null", and values are inserted as they are.
	 */
	public String toXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<account>")
		.append("<access_token>").append(accessToken).append("</access_token>")
		.append("<token_secret>").append(tokenSecret).append("</token_secret>")
		.append("<user_name>").append(userName).append("</user_name>")
		.append("</account>");
		return sb.toString();
	}
	
	public String getRet() {
		return ret;
	}
	public String getMsg() {
		return msg;
	}
	
	public String getErrCode() {
		return errcode;
	}
	

	public String getUid() {
		return uid;
	}
	
	public String getnick() {
		return nick;
	}
	
	public String getType() {
		return type;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public String getLocation() {
		return location;
	}
	public String getCity_Code() {
		return cityCode;
	}
	public String getIsVip() {
		return isVip;
	}
	public String getIsEnt() {
		return isEnt;
	}

	public String getVerifyInfo() {
		return verifyInfo;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getEmail() {
		return email;
	}
	public int getFansNum() {
		return fansNum;
	}
	public int getIdolNum() {
		return idolNum;
	}
	public int getTweetNum() {
		return tweetNum;
	}
	
    public String getSex(){
    	return sex;
    }
    public String getBirthYear(){
    	return birthYear;
    }
    public String getTagId(){
    	return tagId;
    }
    public String getTagName(){
    	return tagName;
    }
    
    public String getEduId(){
    	return eduId;
    }
    public String getEduYear(){
    	return eduYear;
    }
    public String getSchoolId(){
    	return schoolId;
    }
    public String getDepartmentId(){
    	return departmentId;
    }
    public String getEduLevel(){
    	return eduLevel;
    }
    
	public void setRet(String ret) {
		this.ret = ret;
	}
    public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setErrCode(String errcode) {
		this.errcode = errcode;
	}
	

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setnick(String nick) {
		this.nick = nick;
	}
	
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	public void setCity_Code(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}
	public void setIsEnt(String isEnt) {
		this.isEnt = isEnt;
	}

	public void setVerifyInfo(String verifyInfo) {
		this.verifyInfo = verifyInfo;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}
	public void setIdolNum(int idolNum) {
		this.idolNum = idolNum;
	}
	public void setTweetNum(int tweetNum) {
		this.tweetNum = tweetNum;
	}
	public void setSex(String sex){
		this.sex = sex;
	}
	public void setBirthYear(String birthYear){
		this.birthYear = birthYear;
	}

    public void setTagId(String tagId){
    	this.tagId = tagId;
    }
    public void setTagName(String tagName){
    	this.tagName = tagName;
    }
    public void setEduId(String eduId){
    	this.eduId = eduId;
    }
    public void setEduYear(String eduYear){
    	this.eduYear = eduYear;
    }
    public void setSchoolId(String schoolId){
    	this.schoolId = schoolId;
    }
    public void setDepartmentId(String departmentId){
    	this.departmentId = departmentId;
    }
    public void setEduLevel(String eduLevel){
    	this.eduLevel = eduLevel;
    }
    public void setType(String type){
    	this.type = type;
    }
}
