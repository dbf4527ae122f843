/*
 * Shows the about screen: the about text with a scaled size and focus, and a back key that
 * broadcasts a "ChangeContent" intent with content "Back" instead of the default back handling.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.util.UtilTool;

/**
 * 关于
 * 
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView information = (TextView) findViewById(R.id.information);
		// Divides the current text size by 320 and uses what UtilTool.setwWidth returns as the new
		// size.
		information.setTextSize(UtilTool.setwWidth(this, information.getTextSize()/320.0));
		information.setText(R.string.about);
		information.setFocusable(true);
		information.requestFocus();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent home = new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Back");
			sendBroadcast(home);

			// super.onKeyDown is skipped for back, so the activity's own back handling does not
			// run here; the receiver of the broadcast decides what happens.
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
