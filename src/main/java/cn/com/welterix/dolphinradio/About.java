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
		TextView About1 = (TextView) findViewById(R.id.information);
		// Scales the layout's text size through UtilTool.setwWidth, passing the size as a fraction
		// of 320, so the value set is relative to the screen width.
		About1.setTextSize(UtilTool.setwWidth(this, About1.getTextSize()/320.0));
		About1.setText(R.string.about);
		About1.setFocusable(true);
		About1.requestFocus();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the default handler. A "ChangeContent"/"Back" broadcast is sent
		// instead, so the activity does not finish itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent home = new Intent();
			home.setAction("ChangeContent");
			home.putExtra("content", "Back");
			sendBroadcast(home);

			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
