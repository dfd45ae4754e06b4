/*
 * Broadcast receiver that, when the boot-start setting is on, brings up the quick tool in its
 * configured form. Type 0 starts the floating S_QuickToolPop service and type 1 builds the
 * QuickToolNoti notification; other types do nothing.
 */
package com.minefen.emoticon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minefen.DataInformation.DataInfo;
import com.minefen.DataInformation.QuickToolNoti;

public class R_StartRun extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receiveIntent) {
		DataInfo info = new DataInfo(context);
		if(info.getBootStart()) {
			switch(info.getQuickToolType()) {
			// float icon on top
			case 0:
		        Intent service = new Intent(context, S_QuickToolPop.class); 
	        	context.startService(service);
				break;
			// notification icon
			case 1:
				new QuickToolNoti(context);
				break;
			}
		}

	}

}
