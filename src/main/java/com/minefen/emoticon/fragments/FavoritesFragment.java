/*
 * Shows the user's favorite emoticons as rows of copy buttons and lets each one be copied or
 * removed. Once onCreateView has set the context and progress dialog, each onResume clears the
 * container and posts a runnable to the main thread. That runnable reads the favorites from
 * DBManager, lays short entries out two per row and long ones one per row, then dismisses the
 * dialog. A tap flips the button, copies its text to the clipboard and sends the task to the
 * background. A long press asks for confirmation, then deletes the favorite from the database and
 * removes its frame from the row on screen.
 */
package com.minefen.emoticon.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.minefen.DataInformation.DBManager;
import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;
import com.minefen.emoticon.view.MyCopytBtnView;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment{
	/**
	 * Set in onCreateView by casting the inflated view's context, so the host activity must be an
	 * A_Main; onResume skips loading while this is still null.
	 */
	private A_Main _context;
	private LinearLayout infalterLay;
	private ProgressDialog _pgDialog;
	
	/**
	 * Shared by flipit: the first half of the flip speeds up and the second half slows down.
	 */
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();
	
	/**
	 * Tilts the view about its horizontal axis to 105 degrees and back, 250 ms each way, so one
	 * tap plays a 500 ms animation; the end listener starts the return half, so the two halves
	 * never overlap.
	 */
	private void flipit(final View view)
	{

		final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(view, "rotationX", 0f,
				105f);
		visToInvis.setDuration(250);
		visToInvis.setInterpolator(accelerator);
		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(view, "rotationX",
				105f, 0f);
		invisToVis.setDuration(250);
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
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_favorites_main, container, false);

		infalterLay = (LinearLayout) rootView.findViewById(R.id.favorites_lin_lay);
		_context = (A_Main)rootView.getContext();
		_pgDialog = new ProgressDialog(_context, R.style.MyDialogTransStyle);

		_pgDialog.setMessage(getString(R.string.universal_load));
		return rootView;
	}
	public void initTabLay()
	{	
		// Rows are rebuilt from scratch on every resume, so clearing first keeps favorites from
		// appearing twice.
		infalterLay.removeAllViews();
		
		Handler handler = new Handler();
		handler.post(new initLinLayRunnable());
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(_context != null)
		{
			_pgDialog.show();
			initTabLay();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Runs on the main thread through a Handler, because it touches views directly.
	 */
	private class initLinLayRunnable implements Runnable
	{
		
		public void run() {
			
			DBManager dbHelper = new DBManager(_context);
		    // On an empty result the cursor is already after its last row, so the loop below is
		    // skipped and the container stays empty.
		    Cursor cursor = dbHelper.getFavoritesResult();  
		    cursor.moveToFirst(); 
	       
			int phiz_index = cursor.getColumnIndex("content");
			int phiz_len = cursor.getColumnIndex("length");

			ArrayList<String> coumArray_2 = new ArrayList<String>();
			ArrayList<String> coumArray_1 = new ArrayList<String>();
			
			cursor.moveToFirst(); 
			while(!cursor.isAfterLast())
			{	 
				// Entries whose stored length is below 15 go to the two-per-row list; every other
				// entry gets a full row.
				if(cursor.getInt(phiz_len) < 15)
					coumArray_2.add(cursor.getString(phiz_index));
				else
					coumArray_1.add(cursor.getString(phiz_index));
					
				cursor.moveToNext();
			}
			cursor.close();
			dbHelper.GC();
			// Both calls append to this same list, so all two-per-row rows appear above the
			// one-per-row rows; the list each call returns is this same object.
			ArrayList<LinearLayout> tmpLayArray = new ArrayList<LinearLayout>();
			addInnerLay(tmpLayArray,coumArray_2,2);
			addInnerLay(tmpLayArray,coumArray_1,1);
			for(LinearLayout col : tmpLayArray)
				infalterLay.addView(col);
			// Closes the dialog that onResume opened before this runnable was posted.
			_pgDialog.dismiss();
		}
		/**
		 * Packs the texts into horizontal rows of up to inflateCnt frames, each frame holding one
		 * copy button, and appends the rows to tmpLayArray; widths are split from the container's
		 * current pixel width.
		 */
		private ArrayList<LinearLayout> addInnerLay(ArrayList<LinearLayout> tmpLayArray,
				ArrayList<String> phziArray,int inflateCnt )
		{
			int canUseWidth = infalterLay.getWidth();
			int arrayIndex = 0;
			int arraySize = phziArray.size();
			
			int customTextBtnColor = _context.getInfo().getThemeTextColor();
			int customBtnBackColor = _context.getInfo().getThemeBtnBackColor();
			int fmHeight = (int) _context.getResources().getDimension(R.dimen.actionbar_compat_height);
			
			while(arrayIndex < arraySize)
			{
				LinearLayout innerLay = new LinearLayout(_context);
				innerLay.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < inflateCnt; i++) 
				{
					FrameLayout fl = new FrameLayout(_context);
					
					if((arrayIndex+1) >= arraySize)//最後一顆btn 寬度用剩下的空間
					{
						int viewCnt = innerLay.getChildCount();
						// Width already taken by earlier frames in this row, so the last text
						// absorbs rounding: with width 1081, two per row and four texts, the
						// second row gets 540, then 1081 - (1*1081)/2 = 541; with three texts, the
						// third starts an empty row and gets all 1081.
						int last_width = (viewCnt * canUseWidth) / inflateCnt;
						
						// Texts containing a line break get wrap-content height so all their lines
						// show; single-line texts get the action bar height.
						if( phziArray.get(arrayIndex).indexOf("\n") != -1 )
							fl.setLayoutParams(new FrameLayout.LayoutParams((canUseWidth - last_width), FrameLayout.LayoutParams.WRAP_CONTENT));
						else
							fl.setLayoutParams(new FrameLayout.LayoutParams((canUseWidth - last_width), fmHeight));
					}
					else
					{
						if( phziArray.get(arrayIndex).indexOf("\n") != -1 )
							fl.setLayoutParams(new FrameLayout.LayoutParams((canUseWidth / inflateCnt), FrameLayout.LayoutParams.WRAP_CONTENT));
						else
							fl.setLayoutParams(new FrameLayout.LayoutParams((canUseWidth / inflateCnt), fmHeight));
					}

					MyCopytBtnView btn = new MyCopytBtnView(_context);
					btn.setText(phziArray.get(arrayIndex));
					btn.setMemBackColor(customBtnBackColor);
					btn.setMemTextColor(customTextBtnColor);
					btn.setMemTextSize();
					
					btn.setOnClickListener(copyListener);
					// The long-press listener keeps the frame rather than the button, so a
					// confirmed removal takes the whole frame out of its row.
					btn.setOnLongClickListener(new longListener(fl));
					
					FrameLayout.LayoutParams  para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					// The 1-pixel margin inside each frame leaves a thin gap between neighbouring
					// buttons.
					para.setMargins(1, 1, 1, 1);
					btn.setLayoutParams(para);
					
					fl.addView(btn);
					innerLay.addView(fl);
					
					// Ends the row early when the texts run out, so the last row may hold fewer
					// than inflateCnt frames.
					if(++arrayIndex >= arraySize)
						break;
				}
				tmpLayArray.add(innerLay);
			}
			return tmpLayArray;
		}
		class longListener implements View.OnLongClickListener
		{
			View temp_lay;
			
			public longListener(View v)
			{
				temp_lay = v;
			}
			@Override
			public boolean onLongClick(View v) {
				Vibrator vibrator = (Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
				// A 10 ms vibration signals that the long press was recognised.
				vibrator.vibrate(10);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
				dialog.setTitle(_context.getString(R.string.universal_remove));
				dialog.setIcon(R.drawable.ic_delete);
				
				DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				};
				// Deletes the favorite whose text is on the pressed button, then takes its frame
				// out of the row and resizes what remains.
				class okClick implements DialogInterface.OnClickListener
				{
					Button _btn;
					
					public okClick(Button view)
					{
						_btn = view;
					}
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						DBManager dbHelper = new DBManager(_context);
						dbHelper.setFavorites(_btn.getText().toString(), false);
						dbHelper.GC();
						
						int fmHeight = (int) _context.getResources().getDimension(R.dimen.actionbar_compat_height);
								
						WindowManager window= (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics dm = new DisplayMetrics();
						window.getDefaultDisplay().getMetrics(dm);
						
						Point outSize = new Point();
						outSize.x = dm.widthPixels;
						outSize.y = dm.heightPixels;
						
						// Widths here come from the display metrics, not the container. A row that
						// had two frames keeps one, which is stretched to the full display width
						// at action bar height; a row that had one frame is left empty.
						LinearLayout praent = (LinearLayout) temp_lay.getParent();
						praent.removeView(temp_lay);

						int overCnt = praent.getChildCount();
						switch(overCnt)
						{
							case 1:
								FrameLayout f00 = (FrameLayout) praent.getChildAt(0);
								f00.setLayoutParams(new LinearLayout.LayoutParams(outSize.x, fmHeight));
								break;
							// With two frames left, the first gets two thirds of the display
							// width, e.g. (1080/3)*2 = 720.
							case 2:
								f00 = (FrameLayout) praent.getChildAt(0);
								f00.setLayoutParams(new LinearLayout.LayoutParams( ((outSize.x/3)*2) , fmHeight));
							default:
								break;
						}
						
						_btn = null;
						temp_lay = null;
					}
					
				}
				// The button labelled OK confirms the removal; Cancel only closes the dialog.
				dialog.setNegativeButton(R.string.universal_ok, new okClick((Button) v));
				dialog.setNeutralButton(R.string.universal_cancel, cancelClick);
				dialog.show();
			
				// The press is consumed, so the copy click does not fire as well.
				return true;
			}
		}
		/**
		 * Copies the tapped button's text to the clipboard and shows it in a centred toast,
		 * preceded by a line break and followed by the copied-to-clipboard message.
		 */
		private View.OnClickListener copyListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				flipit(v);
				ClipboardManager cmb = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE); 
				CharSequence str = ((Button)v).getText();
				cmb.setText(str);
				
				Toast toast = Toast.makeText( _context, (new StringBuffer("  \n").append(str).append(_context.getString(R.string.custom_copy_to_borad))).toString(), Toast.LENGTH_SHORT);
				
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 
				
				// Passing true sends the task back even when this activity is not its root, so the
				// screen behind the app comes forward after every copy.
				_context.moveTaskToBack(true);
				
				
			}
		};
	}
}
