/*
 * Shows an advertisement layout as a splash screen, then on a background thread pauses briefly and
 * either just closes or opens Boot and closes. The choice comes from an optional char extra
 * "SWITCH". 'E' only finishes, while 'S', any other char or a missing extra opens Boot. Every key
 * is swallowed while the screen is up.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

public class StartAdActivity extends Activity {
	private static final String TAG = StartAdActivity.class.toString();
	/**
	 * Passed to Thread.sleep as milliseconds, so each branch waits one millisecond.
	 */
	private static final int SLEEP = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_ad);
		getWindowManager().getDefaultDisplay();
		
		
		Bundle b =getIntent().getExtras();
				
		String key ="SWITCH";
		// The Message only holds the switch char for the thread to read; it is never sent to a
		// Handler.
		final Message msg=new Message();
		// A char widens to int, so what holds the char code, and the char case labels below
		// compare against the same values.
		msg.what = 'S';
		if(b!=null && b.containsKey(key)){
			char switchs = b.getChar(key);
			msg.what = switchs;
		}
		
		new Thread(
				new Runnable() {
					
					@Override
					public void run() {
						switch (msg.what){
						
						case 'E':
							try {
								Thread.sleep(SLEEP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							//故意关闭
							finish();
							break;
							
						case 'S':
							try {
								Thread.sleep(SLEEP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							startActivity(new Intent( StartAdActivity.this,Boot.class));
							finish();
							break;

							
						// Any char other than 'E' or 'S' behaves like 'S' and opens Boot.
						default:
							//留个出口，就会走到这里,这里跳转到主界面
							
							try {
								Thread.sleep(SLEEP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							startActivity(new Intent( StartAdActivity.this,Boot.class));
							finish();	
						}
					}
				}
		).start();
		
		
	}
	
	/**
	 * Returning true for every key consumes it, so Back cannot leave the splash screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	/**
	 * Picks a drawable by pixel count. For example, 320×480 gives 153600 and selects ad_320_480.
	 * Because width*height is symmetric, portrait and landscape of one size map the same way. Any
	 * area not listed falls back to ad_480_800.
	 */
	private int getMMAd(int width,int height){
		int ad ;
		switch(width*height){
		case 153600:
			ad =R.drawable.ad_320_480; 
			break;
		case 76800:
			ad =R.drawable.ad_240_320 ;
			break; 
		case 409920:
			ad =R.drawable.ad_480_854 ;
			break;   
		case 230400:
			ad =R.drawable.ad_360_640 ;
			break;   
		case 384000:
			ad =R.drawable.ad_480_800 ; 
			break; 
		case 72000:    
			ad =R.drawable.ad_240_300 ; 
			break;    
		case 146432:       
			ad =R.drawable.ad_352_416 ; 
			break;
		case 96000:       
			ad =R.drawable.ad_240_400 ; 
			break;
		case 36608:       
			ad =R.drawable.ad_176_208 ; 
			break;
		case 43264:       
			ad =R.drawable.ad_208_208 ; 
			break;

		default:
			ad =R.drawable.ad_480_800 ; 
			break;
		}
		return ad;
	}

}
