/*
 * Shows a splash screen: on creation it asks SmallTools to add a launcher shortcut to this
 * activity and shows the start layout. A CountDownTimer then opens Main after three seconds,
 * passing updateinfor as the "updataInformation" extra, and finishes this activity. Meanwhile a
 * worker thread calls DataTransmitor.getUser with this activity, independent of the timer.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.VideoView;

import cn.com.welterix.dolphinradio.helper.DataTransmitor;
import cn.com.welterix.dolphinradio.util.SmallTools;

public class MovieActivity extends Activity {

	private String updateinfor = "";
	VideoView videoView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 Parcelable icon =Intent.ShortcutIconResource.fromContext(MovieActivity.this, R.drawable.icon);
			SmallTools.addShortcut(MovieActivity.this, icon,
					this.getString(R.string.app_name),
					this.getPackageName(),
					MovieActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// The timer runs 3000 ms in total; its 100 ms ticks do nothing.
		CountDownTimer ct = new CountDownTimer(3000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Intent intent = new Intent();
				intent.setClass(MovieActivity.this, Main.class);
				intent.putExtra("updataInformation", updateinfor);
				startActivity(intent);
				MovieActivity.this.finish();
			}
		};
		ct.start();
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataTransmitor dt = new DataTransmitor();
				dt.getUser(MovieActivity.this);

			}
		}).start();
	}

	/**
	 * Returns false for every key without calling super, so default handling such as
	 * back-to-finish does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are not handled while the start screen is shown
		return false;
	}
}
