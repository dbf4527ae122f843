/*
 * Screen for typing and posting a short message, with a send button and a clear button drawn as
 * touch-handled TextViews. On release of send, the typed text goes to TencentCommHandler or
 * SinaCommHandler depending on ImportantValues.type, using account data held statically in
 * TimeLine. When a custom skin name is set, every button image is loaded from a "skin/" folder
 * under SmallTools.getFileSavePath instead of from packaged resources. The back key is turned into
 * a "ChangeContent" broadcast.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.util.ImportantValues;
import cn.com.welterix.dolphinradio.util.SmallTools;
import cn.com.welterix.dolphinradio.util.UtilTool;
import cn.com.welterix.dolphinradio.weibo.SinaCommHandler;
import cn.com.welterix.dolphinradio.weibo.TencentCommHandler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SendMsg extends Activity {
	
	private EditText edt_msg;
	private TextView send_msg,cancel_msg;
	private LinearLayout linearLayout;
	/**
	 * Refilled from the input on each send release; it is not kept between sends.
	 */
	private String message;

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only whether this is empty matters here; the name itself never enters the image paths,
		// so every skin reads the same "skin/" folder.
		final String customSkinName = UtilTool.getSkinParameter(this);
		setContentView(R.layout.send_msg);
		edt_msg = (EditText) findViewById(R.id.edt_msg);
		send_msg = (TextView) findViewById(R.id.send_msg);
		cancel_msg = (TextView) findViewById(R.id.cancel_msg);
		linearLayout = (LinearLayout) findViewById(R.id.linearlayout1);

		
		if (!customSkinName.equals("")) {
			Drawable d_linearlayout = Drawable.createFromPath(SmallTools
					.getFileSavePath(SendMsg.this)
					+ "skin/" + "bg_button.png");
			linearLayout.setBackgroundDrawable(d_linearlayout);
			
			
			Drawable d_send_msg = Drawable.createFromPath(SmallTools
					.getFileSavePath(SendMsg.this)
					+ "skin/" + "send.png");
			send_msg.setBackgroundDrawable(d_send_msg);
			
			Drawable d_cancel_msg = Drawable.createFromPath(SmallTools
					.getFileSavePath(SendMsg.this)
					+ "skin/" + "cancel_msg.png");
			cancel_msg.setBackgroundDrawable(d_cancel_msg);
			
			Drawable d_edt_msg = Drawable.createFromPath(SmallTools
					.getFileSavePath(SendMsg.this)
					+ "skin/" + "bg_edt.png");
			edt_msg.setBackgroundDrawable(d_edt_msg);
			
		}
		// Returning true on ACTION_DOWN is what makes the view receive the later ACTION_UP, where
		// the send happens; returning false would leave the pressed image stuck and never send.
		send_msg.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Press swaps in the "_s" pressed image, and release restores the normal
						// image before any sending.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							if (!customSkinName.equals("")) {
								Drawable d_send_msg_s = Drawable
										.createFromPath(SmallTools.getFileSavePath(SendMsg.this)
												+ "skin/"
												+ "send_s.png");
								send_msg.setBackgroundDrawable(d_send_msg_s);
							} else {
								send_msg.setBackgroundResource(R.drawable.send_s);
							}
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (!customSkinName.equals("")) {
								Drawable d_send_msg = Drawable
										.createFromPath(SmallTools.getFileSavePath(SendMsg.this)
												+ "skin/"
												+ "send.png");
								send_msg.setBackgroundDrawable(d_send_msg);
							} else {
								send_msg.setBackgroundResource(R.drawable.send);
							}
							// Read only on release, so each tap sends at most once.
							message = edt_msg.getText().toString();
							
			           
				           
							
							// The post's answer is not checked: once the post call returns, the input
							// is cleared and success is shown whether or not the post went through.
							if (!message.equals("") && message != null)// 判断发送的微博是否为空
							{
								// 发送微博
								if(ImportantValues.type.equals("0"))
									TencentCommHandler.postMsg(TimeLine.tencent_account.getToken(),TimeLine.tencent_account.getTokenSecret(), message, getLocalIpAddress());
								else if(ImportantValues.type.equals("1"))
									SinaCommHandler.postMsg(TimeLine.sina_account, message);
								
								edt_msg.setText("");
								Toast.makeText(SendMsg.this, "发送成功！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(SendMsg.this, "不能发送空微博！", Toast.LENGTH_LONG).show();
							}
						}
						return true;
					}
				});
		// Same press and release image swap as the send button; release only empties the input and
		// leaves this screen open.
		cancel_msg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						if (!customSkinName.equals("")) {
							Drawable d_cancel_msg_s = Drawable
									.createFromPath(SmallTools.getFileSavePath(SendMsg.this)
											+ "skin/"
											+ "cancel_msg_s.png");
							cancel_msg.setBackgroundDrawable(d_cancel_msg_s);
						} else {
							cancel_msg.setBackgroundResource(R.drawable.cancel_msg_s);
						}
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!customSkinName.equals("")) {
							Drawable d_cancel_msg = Drawable
									.createFromPath(SmallTools.getFileSavePath(SendMsg.this)
											+ "skin/"
											+ "cancel_msg.png");
							cancel_msg.setBackgroundDrawable(d_cancel_msg);
						} else {
							cancel_msg.setBackgroundResource(R.drawable.cancel_msg);
						}

						edt_msg.setText("");
						
					}

					return true;
				}
			});
			
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

				// 按下键盘上返回按钮

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					// Another component is expected to listen for the "ChangeContent" action and
					// read the "content" extra "Back"; super.onKeyDown is not called for this key.
					Intent home = new Intent();
					home.setAction("ChangeContent");
					home.putExtra("content", "Back");
					sendBroadcast(home);
					return false;
				} else

					return super.onKeyDown(keyCode, event);
			}
	public String getLocalIpAddress() {
	try {
	for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
	.hasMoreElements();) {
	NetworkInterface intf = (NetworkInterface) en.nextElement();
	for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
	.hasMoreElements();) {
	InetAddress inetAddress = (InetAddress) enumIpAddr
	.nextElement();
	if (!inetAddress.isLoopbackAddress()) {
	return inetAddress.getHostAddress().toString();
	}
	}
	}
	} catch (SocketException ex) {
	// A SocketException is logged and falls through to the null result.
	Log.e("WifiPreference IpAddress", ex.toString());
	}
	// Reached when every address is loopback, when there are no interfaces, or after an error.
	return null;
	}
	}
