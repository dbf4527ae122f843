/*
 * Reacts to SMS send results, delivery reports and incoming messages. On a successful SEND it
 * shows a toast, and while the count stored under the SIM's IMSI is below 5 it calls
 * MMTBsoftwareCharge and sends a ChangeContent broadcast with content "Home" and the given
 * ChannelID. It then calls setTry_Buy for that IMSI, as a successful SEND_INFOR also does.
 * Incoming messages are decoded from their PDUs, and each message's service center address is
 * saved under SEND_CENTER_CODE.
 */
package cn.com.welterix.dolphinradio.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.gsm.SmsMessage;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.util.UtilTool;

public class SMSReceiver extends BroadcastReceiver {	
	
    @Override 
    public void onReceive(Context ctx, Intent intent) { 
    	
        if ("SEND".equals(intent.getAction())) { // 获得发送之后返回的结果 
            // -1 is Activity.RESULT_OK; 1 is SmsManager's generic failure code.
            switch (getResultCode()) {      
            	case -1:                                          //发送了      
            		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        			Toast.makeText(ctx, "发送短信成功", Toast.LENGTH_SHORT).show();            	
                	// The default of -1 makes a missing entry count as below 5.
                	if(mPerferences.getLong(UtilTool.getIMSI(ctx), -1)<5){
                		UtilTool.MMTBsoftwareCharge(mPerferences,ctx);                	    	
                	    			                	    	
                	    Intent home = new Intent();
                	    home.putExtra("ChannelID", intent.getStringExtra("ChannelID"));
                	    home.setAction("ChangeContent");
                		home.putExtra("content", "Home");
                		ctx.sendBroadcast(home);
                	}
                	// Runs on every successful send, whether or not the count was below 5.
                	UtilTool.setTry_Buy(ctx, UtilTool.getIMSI(ctx));
            		break;   
            	case 1: 
            		Toast.makeText(ctx, "短信发送失败" , Toast.LENGTH_LONG).show();   	
            	default: 
                break; 
            } 
        } else if("SEND_INFOR".equals(intent.getAction())){	
        	switch (getResultCode()) { 	      
        	case -1:    
    			UtilTool.setTry_Buy(ctx, UtilTool.getIMSI(ctx));
    		default: 
                break; 			
			}  		
        }else if ("DELIVER".equals(intent.getAction())) { // 获得发送之后返回的结果 
            switch (getResultCode()) { 
            	case 1: 
            		Toast.makeText(ctx, "短信发送失败" , Toast.LENGTH_LONG).show();   	
            		break;
            	default: 
            		break; 
            } 
        }else if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {        
        	
        	/*	Bundle接口存的是Object类型的
            *     Object类型多半都是byte类型，所以要强制转换成byte[]，然后创建SmsMessage对象； 
            *     每一包pdu都要创建一个SmsMessage对象，但是多条短信的发件人是一样的，都是在第一包的位置上； 
            */  
            Bundle bundle = intent.getExtras();        
    
            //pdu转换成SmsMessage数组  
            if(bundle != null){   
                Object[] myOBJpdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[myOBJpdus.length];    
    
                //获得原始的pdu，然后面封装成SmsMessage  
                for(int i = 0; i < myOBJpdus.length;i++){    
                    messages[i] = SmsMessage.createFromPdu((byte[])myOBJpdus[i]);    
                }    
              
                //解析SmsMessage[]数组，一般只有一个元素  
                for(SmsMessage msg : messages){
                	// Only messages from this sender address are shown as a toast with their body.
                	if("1065880004".equals(msg.getDisplayOriginatingAddress())){                		
                		Toast.makeText(ctx, "1065880004:"+msg.getDisplayMessageBody(), Toast.LENGTH_SHORT).show();
                	}
                	SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                	// Each message overwrites the saved address, so the last one in the batch is
                	// kept.
                	mPerferences.edit().putString("SEND_CENTER_CODE", msg.getServiceCenterAddress()).commit();
                }     
            }
        } 
    } 
}
