package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
	private static final int PROGRESS=0;   //进度条常量
	private static final int DISMISS=1;    //界面消失的常量
	private String url =null;             //加载的网址
	private WebView web;                  //加载的网页

	private ProgressDialog progressDlg;   //提示框


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("tag ----","webview onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		progressDlg = new ProgressDialog(this);//初始化进度条
		progressDlg.setTitle("提示信息");
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(getString(R.string.register));
		web=(WebView)findViewById(R.id.web);
		Intent intent=getIntent();
		if(!intent.equals(null))
		{
			Bundle b=intent.getExtras();//取出传递过来的数据
			if(b!=null&&b.containsKey("url"))
			{
				url=b.getString("url");
				Log.v("tag ---------", url);
				web.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY); //滚动条在WebView内侧显示
				web.requestFocus();//网页获取焦点
				web.getSettings().setJavaScriptEnabled(true);          //支持js
				web.getSettings().setSupportZoom(true);
				web.getSettings().setBuiltInZoomControls(true);
				Thread thread=new Thread(){
					@Override
					public void run() {
						Message mes=new Message();
						mes.what=PROGRESS;
						mes.obj=progressDlg;
						myHandler.sendMessage(mes);  //把提示框传递过去处理
						Log.v("tag-----","send show msg");
						super.run();
					}
				};
				thread.start();
				web.loadUrl(url);
			}
		}
		
		//设置Web视图
        web.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int newProgress) {
                if (100==newProgress){
                	Message mes=new Message();
            		mes.what=DISMISS;
    				mes.obj=progressDlg;
    				myHandler.sendMessage(mes);
    				Log.v("tag-----","send hide msg");
                }
                super.onProgressChanged(view, newProgress);
        	}
        });
	}
	//用于处理提示框
	Handler myHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	if (!Thread.currentThread().isInterrupted()) {  
                switch (msg.what) {  
                case PROGRESS:  
                	Log.v("tag -----","show  progressdig");
                	ProgressDialog dialog=(ProgressDialog)msg.obj;
                	dialog.show();
                    break;  
                case DISMISS:  
                	Log.v("tag -----","dismiss  progressdig");
                	ProgressDialog pDialog=(ProgressDialog)msg.obj;
                	pDialog.dismiss();
                    break;  
                }  
            } 
            super.handleMessage(msg);  
        }  
    };  
	@Override
	protected void onStop() {

		Log.v("tag ----","webview onStop");
		progressDlg.dismiss();
		web.clearCache(true);
		web.destroy();
		finish();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.v("tag ----","webview onDestroy");
		super.onDestroy();
	}
	
}
