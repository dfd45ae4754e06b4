/*
 * Activity with no layout of its own, launched by the quick tool notification's close button: it
 * cancels notification id 79979 in onCreate and then finishes at once, so no screen stays behind.
 */
package com.minefen.emoticon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

public class A_CloseNotification extends Activity {
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          
          NotificationManager notificationManager = (NotificationManager) 
          		getSystemService(Context.NOTIFICATION_SERVICE);
  		  // 79979 is the id of the quick tool notification
  		  notificationManager.cancel(79979);
  		  
  		  finish();
	  }
}
