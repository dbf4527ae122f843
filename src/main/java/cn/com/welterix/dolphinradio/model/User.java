package cn.com.welterix.dolphinradio.model;

/**
 * The account that the radio backend gives this device (createUser.jsp).
 */
public class User {
    private String userID;
    private String password;

    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
}
