/*
 * Runs a splash screen with two threads. One loads user data through DataTransmitor. The other
 * animates a loading prompt. They share the load flag: the animation thread keeps posting frames
 * to the UI handler until at least 12 frames have shown and the loader has cleared load. Then it
 * starts Main, passing updateinfor, and finishes this activity.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.helper.DataTransmitor;

/**
 * 系统启动页面
 * 
 */
public class Boot extends Activity {
	private TextView textPrompt = null;

	// false为是数据加载完成，反之为加载末完成
	private boolean load = true;
	// 传给主页面的升级信息
	private String updateinfor = "";

	/**
	 * Runs on the UI thread, so the worker thread's what=2 messages can safely set the prompt
	 * text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				textPrompt.setText((String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boot);

		textPrompt = (TextView) findViewById(R.id.boot_prompt);
		new Thread(new Runnable() {
			public void run() {
				String[] text = { "正在加载页面数据.     ", "正在加载页面数据..    ",
						"正在加载页面数据...   ", "正在加载页面数据....  ", "正在加载页面数据..... ",
						"正在加载页面数据......" };
				int textCount = 6;
				int time = 200;
				int currentTimes = 0;
				// Each frame waits 200 ms, so the prompt shows for at least 12 × 200 = 2400 ms
				// even when loading finishes sooner; after that it stops on the first frame that
				// sees load cleared.
				for (; currentTimes < 12 || load; currentTimes++) {
					Message msg = new Message();
					msg.what = 2;
					// Cycles through the six dot strings; frame 7 (index 6) shows text[0] again.
					msg.obj = text[currentTimes % textCount];
					handler.sendMessage(msg);
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Intent home = new Intent(Boot.this, Main.class);
				home.putExtra("updataInformation", updateinfor);
				startActivity(home);
				Boot.this.finish();
			}

		}).start();
		new Thread(new Runnable() {
			public void run() {
				DataTransmitor transmitor = new DataTransmitor();
				transmitor.getUser(Boot.this);
				// Clearing the flag is what lets the animation thread leave its loop and open
				// Main.
				load = false;
			}

		}).start();
	}
}
