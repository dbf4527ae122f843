/*
 * Wraps the caller's inflated layout in a full-screen FrameLayout, adds a floating AdvertView
 * pinned to the top above it, and makes that frame the activity's content view.
 */
package cn.com.welterix.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.welterix.model.Params;

public class PvMobileAd {

	private static final String TAG = PvMobileAd.class.getCanonicalName();
	
	/**
	 * 注册浮层广告
	 * @param act 需要注册的Activity
	 * @param layout 需要加载的XML布局文件
	 * @param background 广告图片的资源图片
	 * @param textColor 如果没有设置广告图片，则用这个设置文字颜色
	 * @param backgroundColor 如果没有设置广告图片，则用这个设置文字背景颜色
	 * @param refreshInterval 广告刷新间隔，如果为0则不刷新
	 * @param isTest 是否测试模式
	 */
	public static AdvertView registFloatAd(Activity act, int layout, int background, int textColor, int backgroundColor, int refreshInterval, boolean isTest) {

		FrameLayout frameLayout = new FrameLayout(act);
		FrameLayout.LayoutParams layLay = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(layLay);
		// With a null parent the layout root's own layout attributes are ignored, so it takes the
		// frame's default parameters when added.
		View view = act.getLayoutInflater().inflate(layout, null);
		frameLayout.addView(view);
		
		Params params = new Params();
		params.setBackground(background);
		params.setBackgroundColor(backgroundColor);
		// Marks the ad as floating, unlike an inline banner.
		params.setFloat(true);
		params.setRefreshInterval(refreshInterval);
		params.setTest(isTest);
		params.setTextColor(textColor);
		AdvertView adView = new AdvertView(act, params);
		FrameLayout.LayoutParams lays = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lays.gravity = Gravity.TOP;
		adView.setLayoutParams(lays);
		
		// Added after the content view so it is drawn over it.
		frameLayout.addView(adView);
		// Replaces whatever content view the activity had before.
		act.setContentView(frameLayout);

		return adView;

	}
}
