package cn.com.welterix.dolphinradio;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives code without an activity at hand (PlayAudio) the app's context.
 */
public class CoreLib extends Application {
	private static CoreLib instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context Context() {
		return instance;
	}
}
