/*
 * Lets the user pick a radio skin from a web page and installs it by downloading and unzipping.
 * onCreate downloads a fixed index page to list.html under the app's save path and shows a
 * cancellable spinner until the page can be loaded into the WebView. Links ending in ".zip" are
 * fetched into a "skin" folder unless already present. A UNZIPFILE message then has MyHandler,
 * running on the main looper, unpack the archive there and record its base name as "skinName" in
 * the "skinSetting" preferences. Links ending in "default" store an empty name instead, and each
 * of these paths ends with a "ChangeContent"/"Back" broadcast.
 */
package cn.com.welterix.dolphinradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.welterix.android.utils.DownloadManagerAsync;
import cn.com.welterix.android.utils.ZipUtils;
import cn.com.welterix.dolphinradio.util.SmallTools;

import java.io.File;

public class Skin  extends Activity{
	/**
	 * Values carried in Message.arg1 that tell MyHandler whether to unzip the skin archive or show
	 * the download spinner.
	 */
	private static int UNZIPFILE = 1;
	private static int SHOWDOWNLOADDIALOG = 2;
	WebView webView;
	ProgressDialog prDialog;
	ProgressDialog unzipAlert;
	/**
	 * Spinner for a skin archive download. MyHandler shows it, and it is cancelled after unzipping
	 * starts or when the user confirms a download error.
	 */
	ProgressDialog downloadProgressDialog;
	private MyHandler myHandler;
	/**
	 * Set when the user cancels the list spinner, so a later completion or error of the index
	 * download neither loads the page nor shows an alert.
	 */
	boolean cancled = false;
	
	/**
	 * Last URL passed to shouldOverrideUrlLoading. MyHandler rebuilds the archive path from it, so
	 * it must still hold the clicked zip URL when UNZIPFILE is handled.
	 */
	private String url;
	
	void setUrl(String skinUrl){
		url = skinUrl;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadProgressDialog = new ProgressDialog(this);
		
		downloadProgressDialog.setTitle("提示信息");
		downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downloadProgressDialog.setMessage(getString(R.string.skinLoad));
		downloadProgressDialog.setIndeterminate(true);
		downloadProgressDialog.setCancelable(true);
		
		
		unzipAlert = new ProgressDialog(this);
		
		unzipAlert.setTitle("提示信息");
		unzipAlert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		unzipAlert.setMessage(getString(R.string.unzipping));
		unzipAlert.setIndeterminate(true);
		unzipAlert.setCancelable(true);
		
		setContentView(R.layout.skinbrowser);
		
		// Bound to the main looper so download callbacks can post here and have dialogs shown and
		// dismissed on the UI thread.
		myHandler = new MyHandler(getMainLooper());
		webView = (WebView) findViewById(R.id.skinbrowser);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.requestFocus();
		
		WebSettings ws = webView.getSettings();
		// JavaScript is turned on for pages shown in this WebView, including the downloaded index
		// page.
		ws.setJavaScriptEnabled(true);
		
        webView.setWebViewClient(new WebViewClient(){

			// Returns true for zip and "default" links, so the WebView does not navigate to them.
			// Any other URL falls through to the default behaviour and loads normally.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Log.v("webview", url);
				setUrl(url);
				
				if(url.endsWith(".zip")){
					Log.v("skin", "goto downlond skin zip");
					
					String savePath = SmallTools.getFileSavePath(Skin.this)+ "skin";
					
					File sp = new File(savePath);
					if(!sp.exists()){
						sp.mkdirs();
					}
					Log.v("skin", "save file ="+savePath);
					Log.v("skin", "url ="+url);
					// The local archive keeps the URL's last path segment, so a URL ending in
					// /blue.zip is saved as skin/blue.zip. If a file of that name already exists
					// it is reused without downloading.
					String zipFileSavePath = savePath+"/"+url.substring(url.lastIndexOf("/")+1);
					
					File localZipFile = new File(zipFileSavePath);
					if(!localZipFile.exists())
					{
						Log.v("skin", "download zip file");
						DownloadManagerAsync download = new DownloadManagerAsync();
						// On completion the listener below posts UNZIPFILE, so the unzip and its
						// dialogs run through MyHandler rather than in the download callback.
						download.download(url, zipFileSavePath);
						
						Message msg = myHandler.obtainMessage();
				    	msg.arg1=SHOWDOWNLOADDIALOG; 
				    	msg.sendToTarget();
						download.setOnDownloadCompleteListener(
		        				new DownloadManagerAsync.OnDownloadCompleteListener(){
		  
		        					@Override
		        					public void onDownloadComplete(
		        							DownloadManagerAsync manager,
		        							Object o) {
		        						Message msg = new Message();
		        				    	msg.arg1=UNZIPFILE; 
		        				    	myHandler.sendMessage(msg);
		        					}
		    
		        				}
		        		);
						download.setOnDownloadErrorListener(
		        				new DownloadManagerAsync.OnDownloadErrorListener() {
		        					@Override
		        					public void onDownloadError(
		        							DownloadManagerAsync manager,
		        							Exception e) {
		        						
		        						// The alert's confirm button also closes the download
		        						// spinner.
		        						alert = new AlertDialog.Builder(Skin.this)
		        				        .setNegativeButton(R.string.confirm,
		        						new DialogInterface.OnClickListener() {
		        							@Override
				        					public void onClick(DialogInterface dialog, int which) {
		        								downloadProgressDialog.cancel();
				        					}
		        						}).setMessage(R.string.connectionError)
		        						.show();
		        						
		        					}
		        				});
					}
					else
					{
						// The archive is already on disk, so unpacking starts straight away.
						Message msg = myHandler.obtainMessage();
				    	msg.arg1=UNZIPFILE; 
				    	msg.sendToTarget();
					}
					
					
				}else if(url.endsWith("default")){
					setSkinParameter("");//恢复默认皮肤
					goBack();
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Log.v("skin", "onLoadResource");
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v("skin", "onPageFinished");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.v("skin", "onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
        	
        });
        
        prDialog = new ProgressDialog(this);
        
        prDialog.setTitle("提示信息");
        prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prDialog.setMessage(getString(R.string.skinListLoad));
        prDialog.setIndeterminate(true);
        prDialog.setCancelable(true);
        // Cancelling only sets the flag and leaves the screen. The download callbacks check
        // cancled so they ignore a result that arrives afterwards.
        prDialog.setButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		prDialog.cancel();
        		cancled = true;
        		goBack();
        		
        	}
        });
 
        prDialog.show();
        
        // The index page is saved to list.html under the same save path and then opened from disk
        // with a file URL.
        final String fileSavePath = SmallTools.getFileSavePath(this)
		+ "list.html";
		DownloadManagerAsync download = new DownloadManagerAsync();
		String URL = "http://203.0.113.10/clients/dolphin/skin/index_v1.5.0.html";
		Log.v("skin", URL);
		download.download(URL, fileSavePath);
		download.setOnDownloadCompleteListener(
        				new DownloadManagerAsync.OnDownloadCompleteListener(){
        					@Override
        					public void onDownloadComplete(
        							DownloadManagerAsync manager,
        							Object o) {

        						String result = (String) o;
        						Log.v("skin", result);
        						if(!cancled){
        							prDialog.cancel();
        							webView.loadUrl("file:///"+fileSavePath);
        						}
        					}
        				}
        		);
		download.setOnDownloadErrorListener(
				new DownloadManagerAsync.OnDownloadErrorListener() {
					@Override
					public void onDownloadError(
							DownloadManagerAsync manager,
							Exception e) {
        				if(!cancled){
        					prDialog.cancel();
        					alert = new AlertDialog.Builder(Skin.this)
        					.setNegativeButton(R.string.confirm,
        					new DialogInterface.OnClickListener() {

        						@Override
        						public void onClick(DialogInterface dialog,
        								int which) {
        							// Confirming the error leaves the screen through the Back
        							// broadcast.
        							goBack();
        						}
        					})
        					.setMessage(R.string.connectionError).show();
        				}

					}
				});

	}
	
	
	/**
	 * Sends the same "ChangeContent"/"Back" broadcast as the Back key, but without a position
	 * extra.
	 */
	private void goBack(){
		Intent intent = new Intent();
		intent.setAction("ChangeContent");
		intent.putExtra("content", "Back");
		sendBroadcast(intent);
	}
	/**
	 * Back is not passed to the superclass; leaving is driven by the broadcast, and the method
	 * returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("ChangeContent");
			intent.putExtra("content", "Back");
			sendBroadcast(intent);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	

	
	/**
	 * Stores the skin name in the private "skinSetting" preferences. The "default" link and the
	 * unzip error path write an empty string here.
	 */
	private void setSkinParameter(String skinName){
		getSharedPreferences("skinSetting", MODE_PRIVATE).edit().putString("skinName", skinName).commit();
	}
	
/**
 * Holds the most recent alert built by the download or unzip error callbacks.
 */
AlertDialog alert;

/**
 * Dispatches on msg.arg1. UNZIPFILE shows the unzip spinner and unpacks the archive named by url
 * into the skin folder; SHOWDOWNLOADDIALOG shows the download spinner.
 */
class MyHandler extends Handler{
	/**
	 * Without a looper argument the Handler binds to the calling thread's looper. onCreate uses
	 * the other constructor with the main looper instead.
	 */
	public MyHandler(){
		
	}
	public MyHandler(Looper looper){
		super(looper);
	}
	@Override
	public void handleMessage(Message msg) {
	
		if(msg.arg1 == UNZIPFILE){
			Log.v("skin", "show unzipAlert");
			unzipAlert.show();

			final String savePath = SmallTools.getFileSavePath(Skin.this)+ "skin";
			
			// Same derivation as in shouldOverrideUrlLoading, so it names the file that was just
			// downloaded or found.
			final String zipFileSavePath = savePath+"/"+url.substring(url.lastIndexOf("/")+1);
			final ZipUtils zipUtils = new ZipUtils();
			zipUtils.upZipFile(new File(zipFileSavePath), savePath);
			zipUtils.setOnUnzipStartListener(new ZipUtils.OnUnzipStartListener(){

				@Override
				public void OnUnzipStart(ZipUtils manager) {

				}
			
			});
			zipUtils.setOnUnzipErrorListener(new ZipUtils.OnUnzipErrorListener(){

				@Override
				public void OnUnzipError(ZipUtils manager, Exception e) {
					Log.v("skin", "OnUnzipError");
					// Guarded by isShowing because the spinner may already have been dismissed.
					if(unzipAlert.isShowing()){
						unzipAlert.dismiss();
					}
					alert = new AlertDialog.Builder(Skin.this)
					.setNegativeButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSkinParameter("");//恢复默认皮肤
							goBack();
						}
					}).setMessage(R.string.zipError)
					.show();
				}
			
			});
			zipUtils.setOnUnzipSuccessListener(new ZipUtils.OnUnzipSuccessListener(){

				@Override
				public void onUnzipSuccess(ZipUtils manager) {
					Log.v("skin", "onUnzipSuccess");
					if(unzipAlert.isShowing()){
						unzipAlert.dismiss();
					}
					// The skin name is the archive name without its extension: skin/blue.zip gives
					// "blue".
					setSkinParameter(zipFileSavePath.substring(zipFileSavePath.lastIndexOf("/")+1,zipFileSavePath.lastIndexOf(".")));
					goBack();
				}

			});
			// Both spinners are closed as soon as upZipFile returns, regardless of which listener
			// fires.
			unzipAlert.dismiss();
			downloadProgressDialog.cancel();
		}
		
		if(msg.arg1 == SHOWDOWNLOADDIALOG){
			downloadProgressDialog.show();
		}
		super.handleMessage(msg);
	}
}

}
