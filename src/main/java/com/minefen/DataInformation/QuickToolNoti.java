/*
 * Posts a persistent quick tool notification under id 79979 as soon as an instance is constructed.
 * It first cancels any earlier notification with that id, so constructing again replaces it rather
 * than stacking a second one. On API 15 and newer it shows a custom layout whose logo, favorites
 * and close buttons launch A_Main, A_ShowFavorites and A_CloseNotification. Older versions get a
 * plain title and text whose tap opens A_Main. A_CloseNotification cancels the same id, so the
 * number must stay in step across both classes.
 */
package com.minefen.DataInformation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.minefen.emoticon.A_CloseNotification;
import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.A_ShowFavorites;
import com.minefen.emoticon.R;

public class QuickToolNoti {
	
	private Context context;
	
	/**
	 * All work happens in the constructor; the context is kept only for initNotification, which
	 * runs once per instance.
	 */
	public QuickToolNoti(Context _context) {
		context = _context;
		initNotification();
	}
	
	private void initNotification() {
		RemoteViews remote_normal = new RemoteViews(context.getPackageName(), R.layout.notification_remote);
		
		//reigst go to main page clickPendingIntent
		Intent mainIntent = new Intent(context, A_Main.class);
		PendingIntent pIntent =  PendingIntent.getActivity(context, 0, mainIntent, 0);
		remote_normal.setOnClickPendingIntent(R.id.notifi_logo, pIntent);
		//reigst go to FavoriteEx page
		Intent favoritesIntent = new Intent(context, A_ShowFavorites.class);
		// Reusing request code 0 and flags 0 works here because each Intent names a different
		// activity class, and PendingIntent matching compares the component, so the three click
		// targets stay separate.
		pIntent =  PendingIntent.getActivity(context, 0, favoritesIntent, 0);
		remote_normal.setOnClickPendingIntent(R.id.notifi_show_favorites, pIntent);
		
		//registed close notification button
		Intent closeIntent = new Intent(context, A_CloseNotification.class);
		pIntent =  PendingIntent.getActivity(context, 0, closeIntent, 0);
		remote_normal.setOnClickPendingIntent(R.id.notifi_close_noti, pIntent);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 79979 is the id of the quick tool notification
		notificationManager.cancel(79979);
		
		// API 15 and newer get the custom layout with shortcut buttons; older versions fall back
		// to a single tap target.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
		
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context.getString(R.string.menu_notifications));
			builder.setOnlyAlertOnce(true);
			builder.setContentInfo(context.getString(R.string.app_name));
			
			//custom layout with the shortcut buttons
			builder.setContent(remote_normal);
			
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			
			Notification notification = builder.getNotification();
			// FLAG_NO_CLEAR keeps the notification through a clear-all, so it stays until
			// cancelled, for example by the close button.
			notification.flags = Notification.FLAG_NO_CLEAR;
			notificationManager.notify(79979, notification);
			
		}else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setContentText(context.getString(R.string.noti_go2main));
			builder.setOnlyAlertOnce(true);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			
			Intent notifyIntent = new Intent(context, A_Main.class);
			PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
			
			Notification notification = builder.getNotification();
			// Without a custom layout there are no buttons, so the whole notification opens
			// A_Main.
			notification.contentIntent = appIntent;
			notification.flags = Notification.FLAG_NO_CLEAR;
			
			notificationManager.notify(79979, notification);
		}
	}
	
}
