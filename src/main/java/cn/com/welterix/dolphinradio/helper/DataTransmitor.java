/*
 * Fetches account credentials, channel lists, per-channel program and weibo details, follow and
 * unfollow results, and files, all from one HTTP service. Each public query first checks the user
 * and its key argument with SmallTools.readNull, and returns an empty or failed result without any
 * network call if one is missing. Otherwise it appends userID and password as query parameters and
 * calls getDataFromServer, which returns the whole reply as GB2312 text, or null on error. List
 * replies are newline-separated rows of pipe-separated columns, and only rows with exactly three
 * columns become Channel objects. getUser caches credentials in SharedPreferences, so createUser
 * runs only when none are stored.
 */
package cn.com.welterix.dolphinradio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.ChannelInfo;
import cn.com.welterix.dolphinradio.model.User;
import cn.com.welterix.dolphinradio.util.SmallTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * 后台数据获取类
 * 提供了后台数据服务的全部接口
 */
public class DataTransmitor {
    public static final String TAG = "DataTransmitor";
    /**
     * Both keys live in the private "USER" preferences file, and getUser counts a user as stored
     * only when both values are present.
     */
    private static final String USER_ID = "userID";// SharedPreferences键名:userID
    private static final String PASSWORD = "password";// SharedPreferences键名:password

    private static final boolean CUT_HTTP = true;// 表示含有http协议的url，是否需要截断
    private static final boolean CUT_RTSP = false;// 表示含有rtsp协议的url，是否需要截断
    private static final boolean CUT_MMSS = false;// 表示含有mmss协议的url，是否需要截断

    
    /**
     * 向后台数据库查询用户信息
     * 
     * @param context
     * @return 用户信息 User
     */
    public User getUser(Context context) {
        // Returns the cached credentials when both keys are stored. Otherwise it asks the server
        // through createUser and saves the pair only if that succeeds, so later calls skip the
        // network. A null return means neither source gave credentials, and nothing is written in
        // that case.
        SharedPreferences sp    =context.getSharedPreferences("USER", Context.MODE_PRIVATE);// 获取SharedPreferences对象
        String userID           =sp.getString(USER_ID, null);// 获取userID信息
        String password         =sp.getString(PASSWORD, null);// 获取password信息
        User user               =null;
        if ((userID != null) && (password != null)) {// 在SharedPreferences中找到了用户信息，直接装载
            Log.v("TAG", "get user from local");
            user = new User();
            user.setUserID(userID);
            user.setPassword(password);
        } else {// 在SharedPreferences中没有找到用户信息，向后台数据库请求
            Log.v("TAG", "get user from server");
            user = createUser();
            if (user != null) {// 向后台数据库请求成功，将用户信息写入SharedPreferences存储
                // Both keys go into one edit that commit() writes synchronously, so this call
                // never leaves only one of them stored.
                sp.edit().putString(USER_ID, user.getUserID())
                        .putString(PASSWORD, user.getPassword())
                        // 提交更改
                        .commit();
            }
        }
        return user;
    }

    /**
     * 向后台数据库请求用户的账号和密码
     * 
     * @return 用户信息 User
     */
    private User createUser() {
        // The reply is expected as pipe-separated text with the ID first and the password second.
        // For example, "u100|pw7|" passes the check below and splits into userID "u100" and
        // password "pw7".
        String url      ="http://203.0.113.10/createUser.jsp?version=7001";
        String data     =getDataFromServer(url);
        User user       =null;
        // The first bar must not be at index 0, so the ID is not empty, and a second bar must
        // appear later. A null reply or a reply with a single bar leaves user null.
        if ((data != null) && (data.indexOf("|") > 0)
                && (data.indexOf("|") != data.lastIndexOf("|"))) {
            String[] temp   =data.split("\\|");
            user            =new User();
            user.setUserID(temp[0]);
            user.setPassword(temp[1]);
        }
        return user;
    }

    /**
     * 向后台数据库请求指定分类的频道列表
     * 
     * @param user:当前用户信息
     * @param typeID:频道所属的分类ID
     * @return 频道队列 List<Channel>
     */
    public List<Channel> getChannelListByTypeID(User user, String typeID) {
        List<Channel> list=new ArrayList<Channel>();
        if (user == null || SmallTools.readNull(user.getUserID()).equals("")
                || SmallTools.readNull(user.getPassword()).equals("")
                || SmallTools.readNull(typeID).equals("")) {
            return list;
        }

        String url      ="http://203.0.113.10/getChannelList.jsp?seq=-1&area=0&";
        url             +="userID=" + user.getUserID() + "&password="
                + user.getPassword();
        url             +="&type=" + typeID;
        String data     =getDataFromServer(url);
        if (data != null) {
            Log.v("TAG", data);
            // Each line is one row of the form "id|name|streamUrl". Rows with any other number of
            // columns are skipped without notice.
            String[] tempDataList   =data.split("\n");
            for (int i=0; i<tempDataList.length; i++) {

                String[] tempData   =tempDataList[i].split("\\|");
                if (tempData.length == 3) {// 3是服务端反馈的列数
                    String str =tempData[2];
                    boolean is_http =false;
                    boolean is_rtsp =false;
                    boolean is_mmss =false;
                    if (str.toLowerCase().indexOf("http:") >= 0) {
                        is_http =true;
                    }
                    if (!is_http && !is_rtsp && !is_mmss) {
                        // The requested type ID is stored as the channel's typeID, and the logo
                        // path is the service's logo folder followed by the channel ID.
                        list.add(new Channel(tempData[0], tempData[1], str,
                                typeID, "http://203.0.113.10/logo/" + tempData[0]));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 向后台数据库请求指定频道的信息
     * 
     * @param user:当前用户
     * @param channelID:频道ID
     * @return 频道信息 ChannelInfo
     */
    public ChannelInfo getChannelInfoByChannelID(User user, String channelID) {
        // The object is created up front so that every early return still carries the channel ID,
        // with the program list and weibo fields left null.
        ChannelInfo channelInfo=new ChannelInfo(channelID);
        if (user == null || SmallTools.readNull(user.getUserID()).equals("")
                || SmallTools.readNull(user.getPassword()).equals("")
                || SmallTools.readNull(channelID).equals("")) {
            return channelInfo;// 返回频道信息
        }

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting one and mapping 0 to 7 gives
        // Monday=1 through Sunday=7, so a Wednesday (4) sends day=3.
        Calendar calendar   =Calendar.getInstance();
        calendar.setTime(new Date());
        int today           =calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (today == 0) {
            today   =7;
        }

        String url      ="http://203.0.113.10/getPlayBillAndWeibo.jsp?";// 获取频道信息的URL
        url             +="userID=" + user.getUserID() + "&password="
                + user.getPassword();
        url             +="&id=" + channelID;
        url             +="&day=" + today;
        // 日志中隐藏密码
        Log.v("url", url.replaceAll("password=[^&]*", "password=***"));
        String data     =getDataFromServer(url);// 联网从服务器端获取频道信息
        if (data != null) {
            Log.v("TAG", data);
            String[] channelItem=data.split("\\|");// 分析从服务器获取的数据
            // The reply must have exactly six pipe columns. Column 0 is not read, column 1 holds
            // the day's program entries, and columns 2 to 5 are the Sina and Tencent weibo strings
            // and user names. Any other shape leaves channelInfo as it was created.
            if (channelItem.length == 6) {

                List<String> playBill=new ArrayList<String>();
                // For example, "07:00 News<br/>08:00 Music" gives two program entries.
                String[] temp   =channelItem[1].split("<br/>");
                for (int i=0; i<temp.length; i++) {
                    playBill.add(temp[i]);
                }

                channelInfo.setPlayBill(playBill);
                channelInfo.setSina_Weibo(channelItem[2]);
                channelInfo.setSina_UserName(channelItem[3]);
                channelInfo.setTencent_Weibo(channelItem[4]);
                channelInfo.setTencent_userName(channelItem[5]);
            }
        }
        return channelInfo;
    }

    /**
     * 作用：向后台提供数据服务查询指定用户的推荐频道列表
     * 
     * @param user:当前用户信息
     * @return 频道队列
     */
    public List<Channel> getRecommendChannelList(User user) {
        List<Channel> list=new ArrayList<Channel>();
        if (user == null || SmallTools.readNull(user.getUserID()).equals("")
                || SmallTools.readNull(user.getPassword()).equals("")) {
            return list;// 返回频道列表
        }

        String url  ="http://203.0.113.10/getRecommendList.jsp?";
        url         +="userID=" + user.getUserID() + "&password="
                + user.getPassword();
        String data =getDataFromServer(url);
        if (data != null) {
            // Rows use the same format and the same http filter as getChannelListByTypeID, and the
            // channels here get typeID "recommend".
            String[] tempDataList=data.split("\n");
            for (int i=0; i<tempDataList.length; i++) {
                String[] tempData   =tempDataList[i].split("\\|");
                if (tempData.length == 3) {// 3是服务端反馈的列数
                    String str =tempData[2];
                    boolean is_http =false;
                    boolean is_rtsp =false;
                    boolean is_mmss =false;
                    if (str.toLowerCase().indexOf("http:") >= 0) {
                        is_http =true;
                    }
                    if (!is_http && !is_rtsp && !is_mmss) {
                        list.add(new Channel(tempData[0], tempData[1],
                                tempData[2], "recommend", "http://203.0.113.10/logo/"
                                        + tempData[0]));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 作用:提供一个工具函数，直接从服务器获取所需要的字符串数据，如:频道列表、频道信息等
     * 
     * @param url:需要访问的服务器地址
     * @return 获取的文本数据 String
     */
    String getDataFromServer(String url) {
        // Reads the body one byte at a time into a growable buffer, where 50 is only the starting
        // capacity, then decodes it as GB2312, so server text must use that charset. It returns
        // null when the URL is malformed or any IO error occurs, and every caller treats null as
        // no data.
        Log.v("TAG", "getDataFromServer()");
        // 日志中隐藏密码
        Log.v("TAG", "url = " + String.valueOf(url).replaceAll("password=[^&]*", "password=***"));
        String result=null;
        try {
            Log.v("TAG", "try()");
            URL serverurl               =new URL(url);
            URLConnection ucon          =serverurl.openConnection();

            InputStream is              =ucon.getInputStream();
            BufferedInputStream bis     =new BufferedInputStream(is);

            ByteArrayBuffer baf         =new ByteArrayBuffer(50);
            int current                 =0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();
            result  =EncodingUtils.getString(baf.toByteArray(), "gb2312");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从服务器直接下载数据
     * 
     * @param url String,指定服务器地址
     * @param file File,指定保存到本地的位置
     * @return true:下载成功，或本地文件已存在且长度相同
     * @return false:下载失败
     */
    public static boolean getDataFromServer(String url, File file) {
        // Static, so it can be used without an instance. It compares the server's Content-Length
        // with the local file size and downloads only when the file is missing or the sizes
        // differ. An unknown length (-1) never equals a file size, so it forces a download.
        // Returns true after a download or when the sizes already match, and false on a malformed
        // URL or any IO error.
        boolean result  =false;
        try {
            URL serverurl           =new URL(url);
            URLConnection ucon      =serverurl.openConnection();
            if (!file.exists()
                    || ucon.getContentLength() != file.length()) {// 文件不存在或者文件长度不等，进行新的下载

                InputStream is          =ucon.getInputStream();
                BufferedInputStream bis =new BufferedInputStream(is);

                int current             =0;
                byte[] baf              =new byte[50];
                // Opening this stream replaces whatever the file held before.
                FileOutputStream fos    =new FileOutputStream(file);
                try {
                    // read(baf) returns how many bytes it filled, up to 50, so only that many
                    // bytes are written on each pass.
                    while ((current = bis.read(baf)) != -1) {
                        fos.write(baf, 0, current);
                    }
                } finally {
                    fos.close();
                    bis.close();
                    is.close();
                }
                return true;
            }
            result  =true;// 文件已存在且长度相同，无需下载
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 向服务器请求检索后的频道列表
     * 
     * @param user：当前用户
     * @param key:待检索的字符串
     * @return 频道列表 List<Channel>
     */
    public List<Channel> searchChannel(User user, String key) {
        List<Channel> list=new ArrayList<Channel>();
        if (user == null || SmallTools.readNull(user.getUserID()).equals("")
                || SmallTools.readNull(user.getPassword()).equals("")
                || SmallTools.readNull(key).equals("")) {
            return list;// 返回频道列表
        }
        try {
            // The keyword is percent-encoded as GB2312, the same charset used to decode replies.
            // If that charset is unsupported, the raw key is sent unchanged.
            key     =URLEncoder.encode(key, "gb2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String url  ="http://203.0.113.10/channelSearch.jsp?";
        url         +="userID=" + user.getUserID() + "&password="
                + user.getPassword();
        url         +="&keyword=" + key;
        String data =getDataFromServer(url);

        if (data != null) {
            String[] tempDataList=data.split("\n");
            for (int i=0; i<tempDataList.length; i++) {
                String[] tempData   =tempDataList[i].split("\\|");
                if (tempData.length == 3) {// 3是服务端反馈的列数
                    String str =tempData[2];
                    boolean is_http =false;
                    boolean is_rtsp =false;
                    boolean is_mmss =false;
                    if (str.toLowerCase().indexOf("http:") >= 0) {
                        is_http =true;
                    }
                    if (!is_http && !is_rtsp && !is_mmss) {
                        // Search hits get an empty typeID because they do not belong to one
                        // category.
                        list.add(new Channel(tempData[0], tempData[1],
                                tempData[2], "", "http://203.0.113.10/logo/"
                                        + tempData[0]));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 添加指定频道到个人登录网站的关注列表
     * 
     * @param user:当前用户
     * @param channelID:频道ID
     * @return true(成功)，false(失败)，boolean
     */
    public boolean saveChannel(User user, String channelID) {
        boolean state=false;
        if (user == null || SmallTools.readNull(user.getUserID()).equals("")
                || SmallTools.readNull(user.getPassword()).equals("")
                || SmallTools.readNull(channelID).equals("")) {
            return state;// 返回失败
        }

        String url  ="http://203.0.113.10/saveChannel.jsp?";
        url         +="userID=" + user.getUserID() + "&password="
                + user.getPassword();
        url         +="&channelID=" + channelID;
        String data =getDataFromServer(url);

        // Success is judged only by the reply text, with newlines removed and case ignored. A
        // reply like "AddSuccess\n" counts as success, while null or any other text gives false.
        if (data != null && data.replaceAll("\n", "").toLowerCase().indexOf("addsuccess") > -1) {
            state   =true;
        }
        return state;
    }

    /**
     * 删除指定频道ID列表再登录平台对应用户添加到关注栏的频道WAP端请求
     * 
     * @param user
     * @param channelID:指定频道ID
     * @return true(成功)，false(失败)，boolean
     */
    public boolean deletSaveChannel(User user, String channelID) {
        boolean state=false;
        if (user == null || SmallTools.readNull(user.getUserID()).equals("")
                || SmallTools.readNull(user.getPassword()).equals("")
                || SmallTools.readNull(channelID).equals("")) {
            return state;// 返回失败
        }

        String url  ="http://203.0.113.10/delChannel.jsp?";
        url         +="userID=" + user.getUserID() + "&password="
                + user.getPassword();
        url         +="&channelID=" + channelID;
        String data =getDataFromServer(url);

        // Uses the same text test as saveChannel, looking for "delsuccess".
        if (data != null && data.replaceAll("\n", "").toLowerCase().indexOf("delsuccess") > -1) {
            state   =true;
        }
        return state;
    }

    /**
     * 从服务器探测指定用户的关注频道列表包含WAP添加至信息
     * 
     * @param user:指定的用户信息
     * @return 频道列表 List<Channel>
     */
    public List<Channel> getSavedChannelList(User user) {
        List<Channel> list=new ArrayList<Channel>();
        if (user == null || SmallTools.readNull(user.getUserID()).equals("")
                || SmallTools.readNull(user.getPassword()).equals("")) {
            return list;// 返回频道列表
        }

        String url      ="http://203.0.113.10/getSavedList.jsp?";
        url             +="userID=" + user.getUserID() + "&password="
                + user.getPassword();
        String data     =getDataFromServer(url);// 联网从服务器端获取频道列表
        if (data != null) {
            String[] tempDataList=data.split("\n");
            for (int i=0; i<tempDataList.length; i++) {
                String[] tempData   =tempDataList[i].split("\\|");
                // Unlike the other list queries, this one applies no stream-URL filter. Every
                // three-column row is kept, with typeID "saved".
                if (tempData.length == 3) {// 3是服务端反馈的列数
                    list.add(new Channel(tempData[0], tempData[1], tempData[2],
                            "saved", "http://203.0.113.10/logo/" + tempData[0]));
                }
            }
        }
        return list;
    }

}
