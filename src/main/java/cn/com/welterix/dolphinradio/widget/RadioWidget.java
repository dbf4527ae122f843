/*
 * Drives a home-screen radio widget: it keeps the selected channel and play status in one private
 * SharedPreferences file, and turns taps on the widget's previous, next and play buttons into
 * broadcasts that onReceive handles. Previous and next load the channels of the stored type from
 * DBHelper, step one place around that list, store the new channel and start PlayAudio on its URL.
 * Play/pause starts or stops PlayAudio according to the stored status. updateWidget rebuilds the
 * full view with its click handlers, so it runs after every full redraw, while setPlayStatus lets
 * other code push a status into the widget with a partial update.
 */
package cn.com.welterix.dolphinradio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.com.welterix.dolphinradio.Main;
import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.helper.DBHelper;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.service.PlayAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * Every redraw targets all widget instances through one ComponentName, so all placed copies show
 * the same channel and status.
 */
public class RadioWidget extends AppWidgetProvider {

	/**
	 * These keys and the file name below address the SharedPreferences store that every static
	 * getter and setter here reads and writes.
	 */
	public static final String CHANNEL_ID = "channelID";
	public static final String CHANNEL_NAME = "cnannelName";
	public static final String CHANNEL_TYPEID = "typeID";
	public static final String CHANNEL_URL = "url";
	public static final String WIDGET_SETTING = "widgetSetting";
	/**
	 * Custom actions carried by the button broadcasts; updateWidget attaches them and onReceive
	 * matches them by string equality.
	 */
	public static final String ACTION_NEXT_CHANNEL = "cn.com.welterix.dolphinradio.nextchannel";
	public static final String ACTION_PER_CHANNEL = "cn.com.welterix.dolphinradio.perchannel";
	public static final String ACTION_PLAY_PAUSE_CHANNEL = "cn.com.welterix.dolphinradio.play_pause";
	/**
	 * PLAY_STATUS is the key; the four values after it are the statuses setPlayStatus accepts and
	 * the toggle compares against.
	 */
	public static final String PLAY_STATUS = "play_status";
	public static final String PLAYING = "playing";
	public static final String BUFFERING = "buffering";
	public static final String STOP = "stop";
	public static final String ERROR = "error";
	
	/**
	 * Filled from the cursor in the next and previous branches, then read by index to pick the
	 * neighbouring channel.
	 */
	private List<Channel> list = new ArrayList<Channel>();
	private DBHelper DbHelper;
	/**
	 * Stays null until a branch needs the player, then holds the result of PlayAudio.getInstent.
	 */
	private PlayAudio playAudio = null;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Redraws through updateWidget, which targets every instance by ComponentName, so appWidgetIds
	 * is not used here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		updateWidget(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Read once before dispatch; the play/pause branch uses these values, while next and
		// previous read them again after storing a new channel.
		String channelID = getWidgetChannelID(context);
		String channelURL = getWidgetChannelURL(context);
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			updateWidget(context);
		}
		// super.onReceive at the end also routes this action to onUpdate, so the widget is redrawn
		// twice for it.
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			updateWidget(context);
		}
		if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// Only the channel ID is blanked; with it empty, next and previous restart from the
			// type "1" list and updateWidget points the play button at Main.
			context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).edit()
					.putString(CHANNEL_ID, "").commit();
		}
		
		if (intent.getAction().equals(ACTION_NEXT_CHANNEL)) {
			Log.v("widget", "ACTION_NEXT_CHANNEL");
			
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget);
			// Down image, a full redraw, a 100 ms pause, then the up image gives the
			// pressed-button flash.
			views.setImageViewResource(R.id.nextChannelInWidget, R.drawable.next_channel_down_in_widget);
			awm.updateAppWidget(new ComponentName(context,
					RadioWidget.class), views);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			views.setImageViewResource(R.id.nextChannelInWidget, R.drawable.next_channel_up_in_widget);
			// The play image goes back to its idle state while the channel changes.
			views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.play_up_in_widget);
			
			// No stored channel: load the channels of type "1" and take the first one.
			if(channelID.equals("")){
				
					DbHelper = new DBHelper(context); 
						Cursor cursor = DbHelper.selectChannelByTypeID("1");
			
						if (cursor.getCount() != 0) {
							cursor.moveToFirst();  
					        while (!cursor.isAfterLast())   
					        {   
					            // The logo address is built by appending column 2 to a fixed
					            // prefix.
					            Channel channel = new Channel(cursor.getString(2),cursor.getString(1),cursor.getString(3),cursor.getString(4),
					            		"http://203.0.113.10/logo/"+cursor.getString(2));
					            list.add(channel);
					            cursor.moveToNext();   
					        }
					        Channel channel = list.get(0);	
					        setWidgetChannelParameters(context, channel.getChannelID(), channel.getChannelName(), channel.getTypeID(), channel.getUrl());
					        views.setTextViewText(R.id.channelNameInWidget, channel.getChannelName());
					        Log.v("widget", "set text");
						}else {
							Log.v("widget", "toast");
							// With no rows the stored channel stays as it was and a toast reports
							// it.
							Toast.makeText(context, context.getString(R.string.nochannel), Toast.LENGTH_LONG).show();
						}
						cursor.close();
						DbHelper.close();
				
			}else {
				
					DbHelper = new DBHelper(context); 
						// A channel is stored: list the channels of its stored type.
						Cursor cursor = DbHelper.selectChannelByTypeID(getWidgetChannelTypeID(context));
			
						if (cursor.getCount() != 0) {
							cursor.moveToFirst();  
					        while (!cursor.isAfterLast())   
					        {   
					            Channel channel = new Channel(cursor.getString(2),cursor.getString(1),cursor.getString(3),cursor.getString(4),
					            		"http://203.0.113.10/logo/"+cursor.getString(2));
					            list.add(channel);
					            cursor.moveToNext();   
					        }
					        int position = 0;
					        int listSize = list.size();
					        // The loop does not break, so the last matching index wins; if nothing
					        // matches, position stays 0.
					        for (int i=0;i<listSize;i++) {
								
							
								if (list.get(i).getChannelID().equals(getWidgetChannelID(context))) {
						
									position = i;
								}
					        }
					        
					        int number = position+1;
							// The modulo wraps past the end: with 5 channels and the current one
							// at index 4, number is 5 and 5 % 5 gives index 0; an unmatched ID
							// gives index 1.
							Channel channel = list.get(number%listSize);
							setWidgetChannelParameters(context, channel.getChannelID(), channel.getChannelName(), channel.getTypeID(), channel.getUrl());
							views.setTextViewText(R.id.channelNameInWidget, channel.getChannelName());
						}else {
							Toast.makeText(context, context.getString(R.string.nochannel), Toast.LENGTH_LONG).show();
							
						}
						cursor.close();
						DbHelper.close();
				
			}
			
			// Read again after setWidgetChannelParameters so playback uses the channel just
			// chosen.
			channelID = getWidgetChannelID(context);
			channelURL = getWidgetChannelURL(context);
			// Playback starts only when both ID and URL are non-empty; the null and non-null
			// branches differ only in fetching the instance first.
			if (playAudio == null) {
				if (channelID.equals("")||channelURL.equals("")) {
					
				}else {
					Log.v("widget", "new playAudio nextbutton");
					playAudio = PlayAudio.getInstent(context);
					playAudio.setUrl(channelURL).onOptionsItemSelected(PlayAudio.MENU_START_ID, null, null,null, null, true);
					// Volume 50 is applied after each start.
					playAudio.setStereoVolume(50);
				}
			}else {
				if (channelID.equals("")||channelURL.equals("")) {
					
				}else {
					playAudio.setUrl(channelURL).onOptionsItemSelected(PlayAudio.MENU_START_ID, null, null,null, null, true);
					playAudio.setStereoVolume(50);
				}
			}
			// This full redraw replaces the layout and drops its click handlers, so updateWidget
			// runs right after to attach them again.
			awm.updateAppWidget(new ComponentName(context,
					RadioWidget.class), views);
			Log.v("widget", "channelID="+getWidgetChannelID(context));
			updateWidget(context);
		}
		
		if (intent.getAction().equals(ACTION_PER_CHANNEL)) {
			Log.v("widget", "ACTION_PER_CHANNEL");
			
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget);
			views.setImageViewResource(R.id.perChannelInWidget, R.drawable.per_channel_down_in_widget);
			awm.updateAppWidget(new ComponentName(context,
					RadioWidget.class), views);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			views.setImageViewResource(R.id.perChannelInWidget, R.drawable.per_channel_up_in_widget);
			views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.play_up_in_widget);
			
			// With no stored channel, previous takes the last channel of type "1" where next takes
			// the first.
			if(channelID.equals("")){
				
					DbHelper = new DBHelper(context); 
						Cursor cursor = DbHelper.selectChannelByTypeID("1");
			
						if (cursor.getCount() != 0) {
							cursor.moveToFirst();  
					        while (!cursor.isAfterLast())   
					        {   
					            Channel channel = new Channel(cursor.getString(2),cursor.getString(1),cursor.getString(3),cursor.getString(4),
					            		"http://203.0.113.10/logo/"+cursor.getString(2));
					            list.add(channel);
					            cursor.moveToNext();   
					        }
					        Channel channel = list.get(list.size()-1);	
					        setWidgetChannelParameters(context, channel.getChannelID(), channel.getChannelName(), channel.getTypeID(), channel.getUrl());
					        views.setTextViewText(R.id.channelNameInWidget, channel.getChannelName());
					        Log.v("widget", "set text");
						}else {
							Log.v("widget", "toast");
							Toast.makeText(context, context.getString(R.string.nochannel), Toast.LENGTH_LONG).show();
						}
						cursor.close();
						DbHelper.close();
				
			}else {
					DbHelper = new DBHelper(context); 
						Cursor cursor = DbHelper.selectChannelByTypeID(getWidgetChannelTypeID(context));
			
						if (cursor.getCount() != 0) {
							cursor.moveToFirst();  
					        while (!cursor.isAfterLast())   
					        {   
					            Channel channel = new Channel(cursor.getString(2),cursor.getString(1),cursor.getString(3),cursor.getString(4),
					            		"http://203.0.113.10/logo/"+cursor.getString(2));
					            list.add(channel);
					            cursor.moveToNext();   
					        }
					        int position = 0;
					        int listSize = list.size();
					        for (int i=0;i<listSize;i++) {

								if (list.get(i).getChannelID().equals(getWidgetChannelID(context))) {
									position = i;
								}
					        }
					        // Stepping back from index 0 gives -1, which becomes listSize - 1:
					        // with 5 channels that is index 4. An unmatched ID also lands on the
					        // last channel.
					        int number = position-1;
					        if (number < 0) {
								number = listSize-1;
							}
			
							Channel channel = list.get(number);
							setWidgetChannelParameters(context, channel.getChannelID(), channel.getChannelName(), channel.getTypeID(), channel.getUrl());
							views.setTextViewText(R.id.channelNameInWidget, channel.getChannelName());
						}else {
							Toast.makeText(context, context.getString(R.string.nochannel), Toast.LENGTH_LONG).show();
						}
						cursor.close();
						DbHelper.close();
				
			}
			
			channelID = getWidgetChannelID(context);
			channelURL = getWidgetChannelURL(context);
			if (playAudio == null) {
				if (channelID.equals("")||channelURL.equals("")) {
					
				}else {

					Log.v("widget", "new playAudio perbutton");
					playAudio = PlayAudio.getInstent(context);
					playAudio.setUrl(channelURL).onOptionsItemSelected(PlayAudio.MENU_START_ID, null, null,null, null, true);
					playAudio.setStereoVolume(50);
				}
			}else {
				if (channelID.equals("")||channelURL.equals("")) {
					
				}else {
					playAudio.setUrl(channelURL).onOptionsItemSelected(PlayAudio.MENU_START_ID, null, null,null, null, true);
					playAudio.setStereoVolume(50);
				}
			}
			awm.updateAppWidget(new ComponentName(context,
					RadioWidget.class), views);
			Log.v("widget", "channelID="+getWidgetChannelID(context));
			updateWidget(context);
			
		}
		
		if (intent.getAction().equals(ACTION_PLAY_PAUSE_CHANNEL)) {
			Log.v("widget", "ACTION_PLAY_PAUSE_CHANNEL");
			
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget);
			// The pressed image follows the stored status: pause when PLAYING, play otherwise.
			if (getWidgetChannelPlayStatus(context).equals(PLAYING)) {
				Log.v("widget", "radio is playing");
				views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.pause_down_in_widget);
			}else {
				views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.play_down_in_widget);
				Log.v("widget", "radio is not playing");
			}
			
			// Partial updates merge into the existing views and keep the click handlers, so no
			// updateWidget call is needed in this branch.
			awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
					RadioWidget.class)), views);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// PLAYING stops the player; any other status (STOP, BUFFERING, ERROR or never stored)
			// starts it.
			if (!getWidgetChannelPlayStatus(context).equals(RadioWidget.PLAYING)) {
				
				// Uses the channelID and channelURL read at the top of onReceive.
				if (playAudio == null) {
					if (channelID.equals("")||channelURL.equals("")) {
					
					}else {
						Log.v("widget", "new playAudio in playbutton");
						playAudio = PlayAudio.getInstent(context);
						playAudio.setUrl(channelURL).onOptionsItemSelected(PlayAudio.MENU_START_ID, null, null,null, null, true);
						playAudio.setStereoVolume(50);
					}
				}else {
					if (channelID.equals("")||channelURL.equals("")) {

					}else {
						playAudio.setUrl(channelURL).onOptionsItemSelected(PlayAudio.MENU_START_ID, null, null,null, null, true);
						playAudio.setStereoVolume(50);
					}
				}
				// PLAYING is stored even when an empty ID or URL kept the player from starting.
				setWidgetChannelPlayStatus(context, RadioWidget.PLAYING);
				
			}else if(getWidgetChannelPlayStatus(context).equals(RadioWidget.PLAYING)){
				Log.v("widget", "playing to stop player");
				Log.v("widget","playing to stop player : stop playAudio is null "+(playAudio==null));
				if (playAudio==null) {
					Log.v("widget", "playing to stop player : playaudio is null");
					// The stop is sent through a fetched instance even when this receiver never
					// started one.
					playAudio = PlayAudio.getInstent(context);
					// Stopping goes through the same call as starting, with MENU_STOP_ID and false
					// instead of MENU_START_ID and true.
					playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID, null, null,null, null, false);
					Log.v("widget", "playing to stop player : stop");
				}else {
					playAudio.onOptionsItemSelected(PlayAudio.MENU_STOP_ID, null, null,null, null, false);				
				}
				setWidgetChannelPlayStatus(context, RadioWidget.STOP);
				Log.v("widget", "playing to stop player : after stop");
			}
			
			// The status has just changed, so the released image shows pause after starting and
			// play after stopping.
			if (getWidgetChannelPlayStatus(context).equals(PLAYING)) {
				Log.v("widget", "change pic : radio is playing");
				views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.pause_up_in_widget);
			}else {
				Log.v("widget", "change pic : radio is not playing");
				views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.play_up_in_widget);
			}
			awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
					RadioWidget.class)), views);
					
		}
			
		// Lets AppWidgetProvider dispatch the standard widget actions to onUpdate, onDeleted and
		// onEnabled.
		super.onReceive(context, intent);
	}

	/**
	 * Builds a fresh view for all instances: it shows the stored channel name only when both ID
	 * and name are stored, otherwise the app name, and attaches every click handler.
	 */
	public static void updateWidget(Context context) {
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		
		String channelID = context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE)
				.getString(CHANNEL_ID, "");
		String channelName = context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE)
				.getString(CHANNEL_NAME, "");
		if (!channelID.equals("") && !channelName.equals("")) {
			views.setTextViewText(R.id.channelNameInWidget, channelName);
			Log.v("widget update", channelName);
		} else {
			views.setTextViewText(R.id.channelNameInWidget, context.getText(R.string.app_name));
			
		}
		
		
		// The menu button opens Main.
		Intent menuIntent = new Intent(context, Main.class);
		PendingIntent menuPending = PendingIntent.getActivity(context, 0,
				menuIntent, 0);
		views.setOnClickPendingIntent(R.id.menuInWidget, menuPending);
		
		Intent perChannel = new Intent(ACTION_PER_CHANNEL);
		// Request code 0 is shared, but the broadcasts differ by action, so each button gets its
		// own PendingIntent.
		PendingIntent perChannelPendingIntent = PendingIntent
				.getBroadcast(context, 0, perChannel, 0);
		views.setOnClickPendingIntent(R.id.perChannelInWidget, perChannelPendingIntent);
		
		
		Intent nextChannel = new Intent(ACTION_NEXT_CHANNEL);
		PendingIntent nextChannelPendingIntent = PendingIntent
				.getBroadcast(context, 0, nextChannel, 0);
		views.setOnClickPendingIntent(R.id.nextChannelInWidget,nextChannelPendingIntent);


		
		// Without a stored channel the play button opens Main instead of sending the toggle
		// broadcast.
		if (channelID.equals("")) {
			views.setOnClickPendingIntent(R.id.PlayChannelInWidget,menuPending);
		} else {
			Intent showRadioIntent = new Intent(ACTION_PLAY_PAUSE_CHANNEL);
			PendingIntent showRadioPendingIntent = PendingIntent
					.getBroadcast(context, 0, showRadioIntent, 0);
			views.setOnClickPendingIntent(R.id.PlayChannelInWidget,showRadioPendingIntent);
		}
		// A full update, so every handler the widget needs must be set above it.
		awm.updateAppWidget(new ComponentName(context,
				RadioWidget.class), views);

		
	}
	/**
	 * Shows the given status and stores it, updating only the play image and status text. A value
	 * other than the four known constants stores nothing and changes nothing shown.
	 */
	public static void setPlayStatus(Context context,String status)
	{
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		// The checks are separate ifs on exact constants; each known status sets the image, the
		// status text and the stored value.
		if (status.equals(RadioWidget.STOP))
		{
			Log.v("widget","stop");
			views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.play_up_in_widget);
			views.setTextViewText(R.id.channelStatusInWidger, context.getString(R.string.stop));
			setWidgetChannelPlayStatus(context, RadioWidget.STOP);
		}
		if (status.equals(RadioWidget.PLAYING))
		{
			Log.v("widget","play aaaa");
			views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.pause_up_in_widget);
			views.setTextViewText(R.id.channelStatusInWidger, context.getString(R.string.playing));
			setWidgetChannelPlayStatus(context, RadioWidget.PLAYING);
		}
		if (status.equals(RadioWidget.BUFFERING))
		{
			Log.v("widget","BUFFERING");
			// BUFFERING shows the pause image, like PLAYING, so the button offers to stop while
			// the stream loads.
			views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.pause_up_in_widget);
			views.setTextViewText(R.id.channelStatusInWidger, context.getString(R.string.buffering));
			setWidgetChannelPlayStatus(context, RadioWidget.BUFFERING);
		}
		if (status.equals(RadioWidget.ERROR))
		{
			Log.v("widget","ERROR");
			views.setImageViewResource(R.id.PlayChannelInWidget, R.drawable.play_up_in_widget);
			views.setTextViewText(R.id.channelStatusInWidger,context.getString(R.string.playError));
			setWidgetChannelPlayStatus(context, RadioWidget.ERROR);
		}
		// The partial update leaves the channel name and click handlers in place.
		awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
				RadioWidget.class)), views);
	}
	/**
	 * Each getter returns "" when its key was never stored, and callers treat "" as not set.
	 */
	public static String getWidgetChannelID(Context context) {
		return context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).getString(CHANNEL_ID, "");
	}

	public static String getWidgetChannelName(Context context) {
		return context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).getString(CHANNEL_NAME, "");
	}

	public static String getWidgetChannelTypeID(Context context) {
		return context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).getString(CHANNEL_TYPEID, "");
	}

	public static String getWidgetChannelURL(Context context) {
		return context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).getString(CHANNEL_URL, "");
	}
	
	/**
	 * Each value is committed on its own, one synchronous write per key.
	 */
	public static void setWidgetChannelParameters(Context context, String channelID,
			String channelName, String channelTypeID, String channelURL) {
		context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).edit()
				.putString(CHANNEL_ID, channelID).commit();
		context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).edit()
				.putString(CHANNEL_NAME, channelName).commit();
		context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).edit()
				.putString(CHANNEL_TYPEID, channelTypeID).commit();
		context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).edit()
				.putString(CHANNEL_URL, channelURL).commit();
	}
	
	/**
	 * Returns "" until a status has been stored; the toggle starts the player for that value.
	 */
	public static String getWidgetChannelPlayStatus(Context context) {
		return context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).getString(RadioWidget.PLAY_STATUS, "");
	}
	
	/**
	 * Called by the toggle and by setPlayStatus; the toggle reads the value back right after,
	 * which commit's synchronous write makes visible.
	 */
	public static void setWidgetChannelPlayStatus(Context context, String status) {
		context.getSharedPreferences(WIDGET_SETTING, Context.MODE_PRIVATE).edit()
				.putString(PLAY_STATUS, status).commit();
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
}
