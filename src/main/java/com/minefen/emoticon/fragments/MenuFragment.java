/*
 * Builds the settings screen and binds its controls to the shared DataInfo of the A_Main host.
 * onCreateView inflates the layout and runs initInfalte. initInfalte fills a theme spinner from
 * the style_simple assets and style_list names, sets checkboxes and quick-tool radio buttons from
 * stored values, and shows the backup folder path. A new theme is saved and A_Main restarted;
 * changing the quick-tool type closes the running tool and may open the chosen one. Backup and
 * restore run DBManager on a worker thread, and a Handler later closes the progress dialog and
 * shows the result.
 */
package com.minefen.emoticon.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.minefen.DataInformation.DBManager;
import com.minefen.DataInformation.DataInfo;
import com.minefen.DataInformation.QuickToolNoti;
import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;
import com.minefen.emoticon.S_QuickToolPop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("HandlerLeak")
public class MenuFragment extends Fragment{
	/**
	 * Taken from the inflated view's context, so the host must be an A_Main; info is that
	 * activity's DataInfo, which every control below reads and writes.
	 */
	private A_Main _context;
	private DataInfo info;
	private View rootView;
	
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.active_set, container, false);
		_context = (A_Main)rootView.getContext();
		info = _context.getInfo();
		
		initInfalte();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	private void initInfalte()
	{
		String[] all_img_path = null;
		AssetManager assets = _context.getAssets();
		
		try 
		{ all_img_path = assets.list("style_simple");
		
		} catch (IOException e) 
		{	e.printStackTrace();
		}
		String[] all_styleName = getResources().getStringArray(R.array.style_list);
		Drawable[] arr_images =  new Drawable[all_img_path.length];
		
		// Each file listed under style_simple is decoded into a Drawable at the same index; a file
		// that fails to open leaves a null entry.
		for(int i=0;i<all_img_path.length;i++)
		{
			try 
			{
				String openName = "style_simple/"+all_img_path[i];
				InputStream stream = assets.open(openName);
				arr_images[i] = Drawable.createFromStream(stream, openName);
				stream.close();
				
			}catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		Spinner mySpinner = (Spinner) rootView.findViewById(R.id.set_theme_infalte_lay);
		// The adapter's item count comes from the names, and the same position indexes the images,
		// so there must be at least as many images as style names.
		mySpinner.setAdapter(new MyThemeAdapter
		    		    (_context, R.layout.theme_adapter, arr_images, all_styleName));
		
		mySpinner.setSelection(info.getInfoTheme());	
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// Ignores the first onItemSelected call, made for the initial selection, so only a
			// later choice saves the theme and restarts the activity.
			private boolean firstUse = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
					if(firstUse == false)	
					{
						
						info.setTheme(position);
						info.saveInformation();
						
						// The activity is finished and started again with CLEAR_TOP and NEW_TASK,
						// so the screen is rebuilt with the newly saved theme.
						_context.finish();
						
						Intent setIntent = new Intent (_context, A_Main.class);
						setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(setIntent);
					}
					firstUse = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
				    			
		});
		arr_images = null;
		all_styleName = null;
		
		//reboot start///////////////////////////////////////
		CheckBox rebootSet = (CheckBox)rootView.findViewById(R.id.set_reboot_auto_start_cb);
		// Both checkboxes share clickListener, which tells them apart by view id.
		rebootSet.setChecked(info.getBootStart());
		rebootSet.setOnCheckedChangeListener(clickListener);
		
		CheckBox whenCopyExitSet = (CheckBox)rootView.findViewById(R.id.set_exit_when_copy_text);
		whenCopyExitSet.setChecked(info.getIsExitWhenCopy());
		whenCopyExitSet.setOnCheckedChangeListener(clickListener);
				
		TextView path = (TextView) rootView.findViewById(R.id.set_backup_path_detail);
		StringBuffer dbPath = new StringBuffer();
		// The shown path is the external storage root, a folder name and a trailing separator; it
		// is only displayed here.
		dbPath.append(Environment.getExternalStorageDirectory().getAbsolutePath())
			  .append(File.separator).append("shaun_z_emoticon").append(File.separator);
		path.setText(dbPath.toString());
		path.requestFocus();
		
		LinearLayout backup = (LinearLayout) rootView.findViewById(R.id.set_backup_backup);
		backup.setOnClickListener(backupSetListener);
		
		LinearLayout recover = (LinearLayout) rootView.findViewById(R.id.set_backup_recover);
		recover.setOnClickListener(backupSetListener);
		
		// The stored type is checked before the group listener is attached, so setting up the
		// screen does not close or restart the quick tool. Type 0 checks the floating bar and type
		// 1 the notification bar; any other value leaves both unchecked.
		switch(info.getQuickToolType())
		{
			case 0:
				RadioButton radioFloat = (RadioButton) rootView.findViewById(R.id.set_quick_tool_floatbar);
				radioFloat.setChecked(true);
				break;
			case 1:
				RadioButton radioNoti = (RadioButton) rootView.findViewById(R.id.set_quick_tool_notibar);
				radioNoti.setChecked(true);
				break;
		}
		
		RadioGroup quickGroup = (RadioGroup) rootView.findViewById(R.id.set_quick_tool_group);
		quickGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
					case R.id.set_quick_tool_notibar:
						info.setQuickToolType(1);
						break;
					case R.id.set_quick_tool_floatbar:
						info.setQuickToolType(0);
						break;
				}
				// The running tool is closed first; a new one starts only when automatic quick
				// tool is on: type 0 starts the S_QuickToolPop service, type 1 constructs
				// QuickToolNoti.
				_context.closeQuickTool();
				if(info.isAutoQuickTool())
				{
					switch(info.getQuickToolType())
					{
						case 0:
							Intent service = new Intent(_context, S_QuickToolPop.class);
							_context.startService(service);
							break;
						case 1:
							new QuickToolNoti(_context);
							break;
					}
				}
			}
		});	
	}
	/**
	 * Shows each style as an icon beside its name, in both the closed spinner and its drop-down,
	 * by sending both views through getCustomView.
	 */
	private class MyThemeAdapter extends ArrayAdapter<String>
	{
		private String[] all_styleName;
		private Drawable[] arr_images;
		
		public MyThemeAdapter(Context context, int textViewResourceId, 
								     Drawable[] allIcon ,String[] allName) 
		{
		            super(context, textViewResourceId, allName);
		            all_styleName = allName;
		            arr_images = allIcon;
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
		            return getCustomView(position, convertView, parent);
		}
		            
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		            return getCustomView(position, convertView, parent);
		}
		 
		 public View getCustomView(int position, View convertView, ViewGroup parent) {
		               
		                LayoutInflater inflater = _context.getLayoutInflater();
		                // A new row is inflated on every call; convertView is not reused.
		                View row = inflater.inflate(R.layout.theme_adapter, parent, false);
		                
		                TextView label = (TextView) row.findViewById(R.id.ada_tv);
		                label.setText(all_styleName[position]);
		                   
		                ImageView icon = (ImageView) row.findViewById(R.id.ada_icon);
		                icon.setImageDrawable( arr_images[position] );
		
		                return row;
		   }
	}
	/**
	 * Shared by the backup and restore rows; controlProgess ignores further taps from the first
	 * click until the handler receives the worker's result, and the dialog cannot be cancelled, so
	 * the user waits for that result.
	 */
	private View.OnClickListener backupSetListener = new View.OnClickListener()
	{
		private ProgressDialog progess;
		private boolean controlProgess;
		
		// The no-argument constructor binds it to the looper of the thread that builds this
		// fragment; worker threads send their result here, so the dialog and toast are handled on
		// that thread.
		private Handler handler = new Handler()
		{
			@Override
	         public void handleMessage(Message msg)
	         {
	            super.handleMessage(msg);
	            if(progess != null)
	            	progess.dismiss();
	            controlProgess = false;
	            
	            String toastmsg = (String)msg.obj;	            
	            Toast toast = Toast.makeText(_context, toastmsg, Toast.LENGTH_SHORT);
	         	toast.setGravity(Gravity.CENTER, 0, 0);
	         	toast.show();
	         }
		};
		@Override
		public void onClick(View view) {
			if(controlProgess == false)
			{
				controlProgess = true;
				// The property-based flip is used from Honeycomb on; older versions get the scale
				// animation from R.anim.toscale instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					flipit(view);
				else
				{
					Animation ani = AnimationUtils.loadAnimation(_context, R.anim.toscale);
					view.startAnimation(ani);
				}
			
				progess = new ProgressDialog(_context);
				progess.setCancelable(false);
				progess.show();
				
				switch(view.getId())
				{
					case R.id.set_backup_backup:
						// Export runs off the main thread; its boolean result chooses the success
						// or failure text carried in msg.obj.
						new Thread()
						{
							public void run()
							{
									DBManager dbHelp = new DBManager(_context);
									boolean result = dbHelp.exportDb2SD();
									dbHelp.GC();
									
									Message msg=new Message();
									msg.what = 0;
									
									if(result)
										msg.obj = getString(R.string.set_backup_ok);
									else
										msg.obj = getString(R.string.set_backup_fail);
									handler.sendMessage(msg);
							}
						}.start();
						break;
					// Restore works the same way; a false result is reported with the no-file
					// message.
					case R.id.set_backup_recover:
						new Thread()
						{
							public void run()
							{
									DBManager dbHelp = new DBManager(_context);
									boolean result = dbHelp.recoverDataFromSD();
									dbHelp.GC();
									
									Message msg=new Message();
									msg.what = 0;
									
									if(result)
										msg.obj = getString(R.string.set_recovery_ok);
									else
										msg.obj = getString(R.string.set_recovery_no_file);
									handler.sendMessage(msg);
							}
						}.start();
						break;
			    }
			}
		}	
	};
	/**
	 * Spins the view about its vertical axis from 0 to 180 degrees, then from -180 back to 0, one
	 * second each, with the end listener starting the second half. Because it restarts at -180,
	 * the view keeps turning the same way and ends facing forward.
	 */
	private void flipit(final View view)
	{
		final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(view, "rotationY", 0f,180f);
		visToInvis.setDuration(1000);
		visToInvis.setInterpolator(accelerator);
		
		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(view, "rotationY",-180f, 0f);
		invisToVis.setDuration(1000);
		invisToVis.setInterpolator(decelerator);
		
		visToInvis.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator anim)
			{
				invisToVis.start();
			}
		});
		visToInvis.start();
	}
	//reboot start / exit when copy settings
	private CompoundButton.OnCheckedChangeListener clickListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			// Only the two wired ids are handled; each writes the new checked state to info.
			switch(buttonView.getId())
			{
				case R.id.set_reboot_auto_start_cb:
					info.setBootStart(isChecked);
					break;
				case R.id.set_exit_when_copy_text:
					info.setIsExitWhenCopy(isChecked);
					break;
			}
		}
	};
}
