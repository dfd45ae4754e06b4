/*
 * Action bar item that starts the S_UpdateEmo service and shows whether an update is running. It
 * keeps a local state flag, mirrors it to the hosting A_Main through setProgessState, and swaps
 * two views in its inflated layout to match. The host calls stopUpdateState to reset the item when
 * updating ends.
 */
package com.minefen.emoticon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

public class P_UpdateActionProvider extends ActionProvider  {
	private A_Main con;
	private View item;
	private boolean state;

	public P_UpdateActionProvider(Context context) {
		super(context);
		// The context must be an A_Main; any other context makes this cast throw.
		con = (A_Main)context;
	}

	@Override
	public View onCreateActionView() {
		item = LayoutInflater.from(con).inflate(R.layout.actionbar_indeterminate_progress, null);
		View stop = item.findViewById(R.id.progress_stop);
		stop.setOnClickListener(listener);
		// Taking the host's state keeps the item correct whenever the action view is created
		// again.
		state = con.getProgessState();
		adjItemState();
		return item;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			updateFromIntent();
		}
	};
	
	/**
	 * When the host's notice flag is set, a confirmation dialog comes first; only its OK button
	 * clears the flag and starts the update, while cancel does nothing.
	 */
	private void updateFromIntent() {
		if(con.getInfo().getIsNotiUpdate()) {
			// make dialog
			AlertDialog.Builder myDialog = new AlertDialog.Builder(con); 
			myDialog.setCancelable(false);
			myDialog.setIcon(R.drawable.ic_home);
			DialogInterface.OnClickListener okClick; 
			okClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					con.getInfo().setIsNotiUpdate(false);
					startUpdate();
				}
			};
			myDialog.setNegativeButton(con.getString(R.string.universal_ok), okClick);
			myDialog.setNeutralButton(con.getString(R.string.universal_cancel),null);
			myDialog.setTitle(R.string.menu_update); 
			myDialog.setMessage(con.getString(R.string.main_update_noti));
			myDialog.show();
		}
		else
			startUpdate();
		// This runs right after the dialog is shown, before the user chooses, so it writes the
		// current state; startUpdate sets the host to true on its own.
		con.setProgessState(this.state);
	}
	
	private void adjItemState() {
		if(item == null)
			return;
		
		View start = item.findViewById(R.id.progress_start);
		View stop = item.findViewById(R.id.progress_stop);
		start.setVisibility(View.INVISIBLE);
		stop.setVisibility(View.VISIBLE);
		// The progress_start view shows while updating, and the clickable progress_stop view shows
		// while idle.
		if(state) {
			start.setVisibility(View.VISIBLE);
			stop.setVisibility(View.INVISIBLE);
		}
	}
	
	private void startUpdate() {
		con.setProgessState(true);
		state = true;
		adjItemState();
		Intent intent = new Intent(con, S_UpdateEmo.class);
        con.startService(intent);
	}
	
	public void stopUpdateState() {
		this.state = false;
		adjItemState();
	}
}
