/*
 * Static helpers for the radio app's screens and for a usage and purchase counter. Two menu
 * builders each return nine fixed category cells, one with drawable resources and one with skin
 * images loaded from storage. Layout helpers scale sizes designed for a 320x480 screen to the real
 * display. The preference helpers keep a per-key counter, and MMTBsoftwareCharge uses
 * makeSureBuy's network result to seed a count under the IMSI key. On a connection failure it
 * opens the startNetWork dialog.
 */
package cn.com.welterix.dolphinradio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.welterix.dolphinradio.Music;
import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.MyCell;
import cn.com.welterix.dolphinradio.model.MyCellWithBitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UtilTool
{
    private MyCell[] menus=null;
    private MyCellWithBitmap[] menusWithBitmap=null;
   
    public MyCell[] getMenus(Context context)
    {  
        // Each call builds a new array of nine cells and replaces the field, so earlier results
        // are not reused; the last argument of each cell is a category code string, not its array
        // position.
        menus=new MyCell[9];
        menus[0]=new MyCell(R.drawable.home_menu_recommend,"推荐",Music.class,"0");
        menus[1]=new MyCell(R.drawable.home_menu_synthesize,"综合",Music.class,"4");
        menus[2]=new MyCell(R.drawable.home_menu_news,"新闻",Music.class,"7");
        menus[3]=new MyCell(R.drawable.home_menu_traffic,"交通",Music.class,"2");
        menus[4]=new MyCell(R.drawable.home_menu_music,"音乐",Music.class,"1");
        menus[5]=new MyCell(R.drawable.home_menu_folkart,"曲艺",Music.class,"6");
        menus[6]=new MyCell(R.drawable.home_menu_sports,"体育",Music.class,"3");
        menus[7]=new MyCell(R.drawable.home_menu_economy,"经济",Music.class,"5");
        menus[8]=new MyCell(R.drawable.home_menu_collect,"收藏",Music.class,"8");
        return menus;
    }
    public MyCellWithBitmap[] getMenusWithBitmap(Context context)
    {
  
            // Same order and codes as getMenus, but icons come from the skin folder under the
            // app's save path; BitmapFactory.decodeFile returns null for a missing or unreadable
            // file, so a cell can carry a null bitmap.
            menusWithBitmap=new MyCellWithBitmap[9];
       
        menusWithBitmap[0]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_recommend.png"),"推荐",Music.class,"0");
        menusWithBitmap[1]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_synthesize.png"),"综合",Music.class,"4");
        menusWithBitmap[2]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_news.png"),"新闻",Music.class,"7");
        menusWithBitmap[3]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_traffic.png"),"交通",Music.class,"2");
        menusWithBitmap[4]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_music.png"),"音乐",Music.class,"1");
        menusWithBitmap[5]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_folkart.png"),"曲艺",Music.class,"6");
        menusWithBitmap[6]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_sports.png"),"体育",Music.class,"3");
        menusWithBitmap[7]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_economy.png"),"经济",Music.class,"5");
        menusWithBitmap[8]=new MyCellWithBitmap(BitmapFactory.decodeFile(SmallTools.getFileSavePath(context)+"skin/home_menu_collect.png"),"收藏",Music.class,"8");
       
        return menusWithBitmap;
    }
    public static String getName(int typeID){
		// Only indexes 0 to 6 are valid; any other typeID throws ArrayIndexOutOfBoundsException.
		String[] names={"音乐","交通","体育","综合","经济","曲艺","新闻"};
		return names[typeID];
	}
	
    public void setMenus(MyCell[] menus)
    {
        this.menus = menus;
    }

    public static int setwHeight(Context context,double persent)//按屏幕高度的比例换算出像素值
    { 
        // The context must be an Activity or the cast throws; the result is truncated, e.g. 0.25
        // of an 800-pixel height gives 200.
        WindowManager manage = ((Activity) context).getWindowManager(); 
        Display display = manage.getDefaultDisplay(); 
        return (int)(display.getHeight()*persent); 
    } 
    public static  int setwWidth(Context context,double persentX){ 
        WindowManager manage = ((Activity) context).getWindowManager(); 
        Display display = manage.getDefaultDisplay(); 
        return (int)(display.getWidth()*persentX); 
    } 
    
    public static void setlayout(Activity context,View view,boolean issquare)
    {
        // Values already in the view's params are taken as sizes for a 320x480 screen. For
        // example, a width of 160 on a 720-pixel-wide display becomes 160/320*720 = 360. The
        // params must be LinearLayout ones or the cast throws.
        LinearLayout.LayoutParams layout=(LinearLayout.LayoutParams)view.getLayoutParams();

        layout.width=UtilTool.setwWidth(context, layout.width/((double)320)); 
        if (issquare) {
        	// A square view copies the already scaled width, so it stays square even when the
        	// screen's aspect ratio differs from 320x480.
        	layout.height=layout.width;
		}
        else {
        	layout.height=UtilTool.setwHeight(context, layout.height/((double)480));
		}
        layout.leftMargin=UtilTool.setwWidth(context, layout.leftMargin/((double)320)); 
        layout.rightMargin=UtilTool.setwWidth(context, layout.rightMargin/((double)320)); 
        layout.topMargin=UtilTool.setwHeight(context, layout.topMargin/((double)480));  
        layout.bottomMargin=UtilTool.setwHeight(context, layout.bottomMargin/((double)480));
        
        // Setting the params again makes the view pick up the new sizes.
        view.setLayoutParams(layout);
    }
    public static ProgressDialog createProgressDialog(Context context,int style)
    { 
        ProgressDialog pd=new ProgressDialog(context); 
        pd.setProgressStyle(style); 
        pd.setMax(100); //进度最大值
        pd.setProgress(0); 
        pd.setMessage("请耐心等待...");
        pd.setTitle("正在获取数据...");
        // Returning false passes every key to the dialog's default handling, so keys such as Back
        // behave normally.
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() { 

			@Override 
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
            { 
                return false; 
            } 
        }); 
        return pd; 
    }
    
    
    public static void setTry_Buy(Context mcontext,String key){	

		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		// A missing key reads as -1, so the first call stores 1 and each later call adds one: 1,
		// 2, 3 and so on.
		if(mPerferences.getLong(key, -1)==-1){
			mEditor.putLong(key, 1);
			mEditor.commit();
		}
		else {
			mEditor.putLong(key, mPerferences.getLong(key, -1)+1);
			mEditor.commit();
		}
	}

    public static void MMTBsoftwareCharge(SharedPreferences sharedPreferences,Context context){
        String IMSI=getIMSI(context);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        // The two # placeholders are filled in order by replaceFirst, first with the software name
        // and then with the IMSI.
        String url="http://203.0.113.10/MMTBsoftwareCharge.jsp?software=#&imsi=#";
        url=url.replaceFirst("#", "DolphinRadioV1AD"); 
        url=url.replaceFirst("#", IMSI);
        // A result of 0 means the server did not answer "1", and nothing is stored in that case.
        int Check=UtilTool.makeSureBuy(url);
        if(Check==1){
            mEditor.putLong(IMSI, 5);//可试用5次
            mEditor.commit();
        }
        else if(Check==2){
            mEditor.putLong(IMSI, 100);//连接失败，先记为100
            mEditor.commit();
            UtilTool.startNetWork(context);
        }
    }

	public static String getIMSI(Context conte){
		// This default is returned when the telephony lookup throws or gives null, so callers
		// never get null.
		String imsi="460000000000000";
		try{
		TelephonyManager tm = (TelephonyManager) conte.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = tm.getSubscriberId();
		}
		catch(Exception ex){
			
		}
		if(imsi==null)
			imsi="460000000000000";
		return imsi;
	}
    
    public static long getTry_Buy(Context mcontext,String key){
    	
    	SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
    	// Returns -1 when setTry_Buy has never stored the key, otherwise the number of calls so
    	// far.
    	return mPerferences.getLong(key, -1);
    	
    }
	 
	public static void startNetWork(Context context){
		 // The buffers are final so the listeners can use them, and mutable so the list choice can
		 // change the target. They start on the Wi-Fi settings screen to match the initially
		 // checked item 0.
		 final StringBuffer pkg = new StringBuffer("com.android.settings"); 
		 final StringBuffer cls = new StringBuffer("com.android.settings.wifi.WifiSettings"); 
		 String [] items={"无线网络","移动网络"};
		 AlertDialog.Builder b=new AlertDialog.Builder(context).setTitle("无网络,请设置网络并重试");
         b.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buffers are cleared before refilling, so repeated taps never join two
					// component names together.
					pkg.delete(0, pkg.length());
					cls.delete(0, cls.length()); 
					if(which==1)
					{
						pkg.append("com.android.phone"); 
					    cls.append("com.android.phone.Settings"); 
					}
					else if(which==0)
					{
						 pkg.append("com.android.settings"); 
					     cls.append("com.android.settings.wifi.WifiSettings");  
					}
				}
			});
		 b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	            @Override

	            public void onClick(DialogInterface dialog, int whichButton) {

	            	// The intent targets the package and class last chosen in the list; the
	            	// context must be an Activity for the casts.
	            	Intent mIntent = new Intent("/"); 
	                ComponentName comp = new ComponentName(pkg.toString(),cls.toString()); 
	                mIntent.setComponent(comp); 
	                mIntent.setAction(Intent.ACTION_VIEW); 
	                ((Activity) context).startActivityFromChild((Activity)context,mIntent,0); 

	            }

	        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
	            @Override

	            public void onClick(DialogInterface dialog, int whichButton) {

	                dialog.cancel();

	            }

	        }).create();

		 b.show();	
	 }
    
    public static int makeSureBuy(String Url){
    	// Returns 1 when the first byte of the response is "1", 0 for any other byte, and 2 when
    	// any exception occurs, such as a bad URL or no connection.
    	int i=1;
    	try
    	{
           URL url = new URL(Url);
           URLConnection urlConn = url.openConnection();
           urlConn.connect();
           InputStream in = urlConn.getInputStream();
           byte[] b = new byte[1];
           // Only one byte is read, so a reply of "10" still counts as 1.
           in.read(b);
           if(!(new String(b)).equals("1"))
               i=0;
    	}
        catch(Exception e)
    	{
    		i=2;
    	}
    	return  i;	
    }
    
    public static String makeSureUpdate(String Url){
    	
        // The whole body is read in 20-byte chunks until read returns -1 or 0, decoded with the
        // default charset and trimmed. Any exception gives the literal "error" instead.
        StringBuffer downLoad = new StringBuffer("");
        InputStream in = null;
        try
    	{
           URL url = new URL(Url);
           URLConnection urlConn = url.openConnection();
           urlConn.connect();
           in = urlConn.getInputStream();
           ByteArrayOutputStream bytes = new ByteArrayOutputStream();
           while(true)
           {
               byte[] buf = new byte[20];
               int numread = in.read(buf);               
               if (numread <= 0)
               {
                   break;
               }
               bytes.write(buf, 0, numread);
           }
           downLoad.append(new String(bytes.toByteArray()).trim());
        }
    	catch(Exception e)
    	{
    				 downLoad.append("error");			
    	}
        finally
        {
           // The stream is closed on every path, and an error from close is ignored so the result
           // is still returned.
           try { if (in != null) in.close(); } catch (IOException e) {}
        }
        return downLoad.toString();
    }
    
    public static String isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
        {
            return "";
        } else
        {
            // Returns the type name of the first connected network in upper case, such as "WIFI"
            // or "MOBILE". It returns an empty string when there is no service or nothing is
            // connected.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return info[i].getTypeName().toUpperCase();
                    }
                }
            }
        }
        return "";
    }
    public static Cursor getAllTimeChannel(DBHelper DbHelper)
	{	
		// Hands the lookup to the DBHelper with a null argument and returns its cursor unchanged;
		// the caller must close it.
		return  DbHelper.selectTimeChannel(null);
	}
    
    public static String getSkinParameter(Context context){
    	// Reads the "skinName" value from the private "skinSetting" preferences file and returns
    	// an empty string when none is saved.
    	SharedPreferences preferences =context.getSharedPreferences("skinSetting",Context.MODE_PRIVATE);
        return preferences.getString("skinName", "");   
    }
    
    public static String converTime(long timestamp){
        // The timestamp must be in seconds, since the current time is divided down from
        // milliseconds. The boundaries are strict: a gap of exactly 3600 seconds fails the hour
        // test and shows "60分钟前", while 90000 seconds gives 90000/86400 = "1天前".
        long currentSeconds = System.currentTimeMillis()/(1000);
        long timeGap = currentSeconds-timestamp;//与现在时间相差秒数
        String timeStr = null;
        if(timeGap>24*60*60){//1天以上
            timeStr=timeGap/(24*60*60)+"天前";
        }else if(timeGap>60*60){//1小时-24小时
            timeStr = timeGap/(60*60)+"小时前";
        }else if(timeGap>60){//1分钟-59分钟
            timeStr = timeGap/60+"分钟前";
        }else{//1分钟以内
            // Gaps of 60 seconds or less, including negative gaps from future timestamps, fall
            // through to this case.
            timeStr = "刚刚";
        }
        return timeStr;
    }
}
