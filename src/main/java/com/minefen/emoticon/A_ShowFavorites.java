/*
 * Shows the saved favorite emoticons as a grid of buttons that copy their text to the clipboard.
 * On every resume the layout is emptied and rebuilt. Favorites are read from DBManager and split
 * by their stored length into a two-per-row list and a one-per-row list. addInnerLay turns both
 * lists into rows, which are then added to the generic layout. Below Android 4.0.3 this work runs
 * on a separate thread and each row reaches the layout through a Handler; from 4.0.3 on it is
 * posted to the main thread behind a progress dialog. onCreate must run first, since it creates
 * the dialog, reads the theme colours and finds the target layout.
 */
package com.minefen.emoticon;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.minefen.DataInformation.DBManager;
import com.minefen.DataInformation.DataInfo;
import com.minefen.emoticon.view.MyCopytBtnView;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class A_ShowFavorites extends SherlockFragmentActivity {
	private DataInfo info;
	/**
	 * The theme colours are read only once, in onCreate, so a theme change shows only after the
	 * activity is created again.
	 */
	private int customTextBtnColor, customBtnBackColor;
	private LinearLayout infalterLay;
	private ProgressDialog _pgDialog;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background before the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);	
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		info.checkLatestVer();
		
		// remove all view on Layout
		infalterLay.removeAllViews();
		// Every resume rebuilds the grid from the database, which is why the layout is cleared
		// first. The older path builds it on a worker thread and the newer one on the main thread.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			// handle data fetching
			new initLinLayBelowSandwich().start();
		else {
			_pgDialog.show();
			Handler handler = new Handler();
			// Posting lets onResume return and the dialog appear before the rows are built; the
			// runnable dismisses the dialog when it is done.
			handler.post(new initLinLayFromSandwich());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.active_show_favorites);
		
		LinearLayout adsLa = (LinearLayout)findViewById(R.id.ads_lay);
		AdView ads = new AdView(this,AdSize.SMART_BANNER,"YOUR_AD_UNIT_ID");
		ads.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ads.loadAd(new AdRequest());
		adsLa.addView(ads);
		
	    _pgDialog = new ProgressDialog(this);
	    _pgDialog.setMessage(getString(R.string.universal_load));  
	    // The system-alert window type lets this dialog draw above other windows.
	    _pgDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		info = new DataInfo(this);
		customTextBtnColor = info.getThemeTextColor();
		customBtnBackColor = info.getThemeBtnBackColor();
		infalterLay = (LinearLayout)findViewById(R.id.generic_lay);

	}

	/**
	 * Groups phziArray into horizontal rows of at most inflateCnt cells, appends them to
	 * tmpLayArray and returns that same list, so calls can be chained to place one list's rows
	 * after another's. Each cell is a FrameLayout holding one copy button. An empty phziArray adds
	 * nothing.
	 */
	private ArrayList<LinearLayout> addInnerLay(
										ArrayList<LinearLayout> tmpLayArray
										,ArrayList<String> phziArray
										,int inflateCnt) {
				
		// obtain available width
		int canUseWidth = infalterLay.getWidth();
		
		// init 	
		int arrayIndex = 0;
		int arraySize = phziArray.size();
		// Single-line items get a fixed height equal to the action bar height; items containing a
		// newline wrap their content instead.
		int fmHeight = (int)getResources().getDimension(R.dimen.actionbar_compat_height);
		
		while(arrayIndex < arraySize) {
			LinearLayout innerLay = new LinearLayout(A_ShowFavorites.this);
			innerLay.setOrientation(LinearLayout.HORIZONTAL);
			for(int i=0; i<inflateCnt; i++) {
				FrameLayout fl = new FrameLayout(A_ShowFavorites.this);
				// last item which may cause out of screen bound
				if(arrayIndex + 1 >= arraySize) {
					int viewCnt = innerLay.getChildCount();
					// The last item takes whatever width its row has left. With width 720 and two
					// columns, a last item alone in its row gets 720 - (0*720)/2 = 720 and fills
					// the row; as the second cell it gets 720 - 360 = 360. With width 721, earlier
					// cells get 360 and the last gets 361, so the rounding loss is absorbed.
					int last_width = (viewCnt * canUseWidth) / inflateCnt;
					if(phziArray.get(arrayIndex).indexOf("\n") != -1)
						fl.setLayoutParams(new FrameLayout.LayoutParams(canUseWidth-last_width, FrameLayout.LayoutParams.WRAP_CONTENT));
					else
						fl.setLayoutParams(new FrameLayout.LayoutParams(canUseWidth-last_width, fmHeight));
				}
				else {
					if(phziArray.get(arrayIndex).indexOf("\n") != -1)
						fl.setLayoutParams(new FrameLayout.LayoutParams(canUseWidth/inflateCnt, FrameLayout.LayoutParams.WRAP_CONTENT));
					else
						fl.setLayoutParams(new FrameLayout.LayoutParams(canUseWidth/inflateCnt, fmHeight));
				}
					
				MyCopytBtnView btn = new MyCopytBtnView(A_ShowFavorites.this);
				btn.setText(phziArray.get(arrayIndex));
				btn.setMemTextSize();
				btn.setMemBackColor(customBtnBackColor);
				btn.setMemTextColor(customTextBtnColor);
				btn.setOnClickListener(copyListener);
				FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// A 1-pixel margin inside each cell leaves a thin gap between neighbouring
				// buttons.
				para.setMargins(1, 1, 1, 1);
				btn.setLayoutParams(para);
				fl.addView(btn);
				innerLay.addView(fl);
				// Stops mid-row once the list is used up, so the final row may hold fewer than
				// inflateCnt cells.
				if(++arrayIndex >= arraySize) {
					break;
				}
			}
			tmpLayArray.add(innerLay);
		}
		return tmpLayArray;
	}

	
	/**
	 * Copies the tapped button's text to the clipboard, shows that text centred in a toast, then
	 * sends the task to the background.
	 */
	private View.OnClickListener copyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			CharSequence btnStr = ((Button) v).getText();
			cmb.setText(btnStr);
			Toast toast=Toast.makeText(A_ShowFavorites.this,"  \n"+btnStr+getString(R.string.custom_copy_to_borad), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			moveTaskToBack(true);
		}		
	};
	
	/**
	 * Used below 4.0.3. It queries the database and builds rows off the main thread, then hands
	 * each finished row to handler.
	 */
	private class initLinLayBelowSandwich extends Thread {
		@Override
		public void run() {
			DBManager dbHelper = new DBManager(A_ShowFavorites.this);
			Cursor cursor = dbHelper.getFavoritesResult();
			
			// get required index
			cursor.moveToFirst();
			int phiz_index = cursor.getColumnIndex("content");
			int phiz_len = cursor.getColumnIndex("length");
			ArrayList<String> coumArray_2 = new ArrayList<String>();
			ArrayList<String> coumArray_1 = new ArrayList<String>();

			
			// create String Array
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
				// A stored length under 15 puts the entry in the two-column list; 15 or more gives
				// it a full row.
				if(cursor.getInt(phiz_len) < 15)
					// for short phiz, which is 2 column
					coumArray_2.add(cursor.getString(phiz_index));
				else
					coumArray_1.add(cursor.getString(phiz_index));
			}
			cursor.close();
			dbHelper.GC();
				
			
			// add all detail
			ArrayList<LinearLayout> tmpLayArray = new ArrayList<LinearLayout>();
			// Two-column rows are added before one-column rows, so short favorites appear above
			// long ones.
			tmpLayArray = addInnerLay(tmpLayArray, coumArray_2, 2);	// for short phiz
			tmpLayArray = addInnerLay(tmpLayArray, coumArray_1, 1);	// for large phiz
			
			// add in to view
			for(LinearLayout col: tmpLayArray) {
		        // Each row travels as its own message, so the layout is changed only on the
		        // handler's thread.
		        Message msg = new Message();
		        msg.obj = col;
		        handler.sendMessage(msg);
			}
		}
		
		// GUI updating
		private Handler handler = new Handler() {  	        
	        @Override
	        public void handleMessage(Message msg) {   
	            super.handleMessage(msg);  	            
                infalterLay.addView((View) msg.obj);
	        }  
	    };		
	}
	
	/**
	 * Used from 4.0.3 on. It runs wholly on the main thread through Handler.post and dismisses the
	 * progress dialog shown in onResume.
	 */
	private class initLinLayFromSandwich implements Runnable {

		@Override
		public void run() {
			DBManager dbHelper = new DBManager(A_ShowFavorites.this);
			Cursor cursor = dbHelper.getFavoritesResult();
			
			// get required index
			cursor.moveToFirst();
			int phiz_index = cursor.getColumnIndex("content");
			int phiz_len = cursor.getColumnIndex("length");
			ArrayList<String> coumArray_2 = new ArrayList<String>();
			ArrayList<String> coumArray_1 = new ArrayList<String>();

			
			// create String Array
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
				if(cursor.getInt(phiz_len) < 15)
					// for short phiz, which is 2 column
					coumArray_2.add(cursor.getString(phiz_index));
				else
					coumArray_1.add(cursor.getString(phiz_index));
			}
			cursor.close();
			dbHelper.GC();
				
			
			// add all detail
			ArrayList<LinearLayout> tmpLayArray = new ArrayList<LinearLayout>();
			tmpLayArray = addInnerLay(tmpLayArray, coumArray_2, 2);	// for short phiz
			tmpLayArray = addInnerLay(tmpLayArray, coumArray_1, 1);	// for large phiz
			
			// add in to view
			for(LinearLayout col: tmpLayArray) {
                infalterLay.addView(col);
			}
			// Dismissed only after every row has been added.
			_pgDialog.dismiss();			
		}
		

		
	}	
}
