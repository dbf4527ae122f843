/*
 * Shows the help text from R.string.help in the about layout, scaled through UtilTool and with its
 * links made clickable, and turns the Back key into a "ChangeContent"/"Back" broadcast.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.util.UtilTool;

public class Help extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView information = (TextView)findViewById(R.id.information);
		// The current size divided by 320.0 is passed to UtilTool.setwWidth, and its result
		// becomes the new text size.
		information.setTextSize(UtilTool.setwWidth(this, information.getTextSize()/320.0));
		// The mask must be set before setText, because links are detected when the text is set.
		information.setAutoLinkMask(Linkify.ALL);
    	information.setText(R.string.help);
    	information.setFocusable(true);
    	information.requestFocus();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean disallow = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent home=new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Back");
			sendBroadcast(home);
			disallow = false;
		}
		else{
			disallow  = super.onKeyDown(keyCode, event);
		}
		return disallow ;
	}
}
