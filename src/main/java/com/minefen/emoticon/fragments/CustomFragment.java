/*
 * Shows the user's own saved texts as rows that copy to the clipboard on tap, toggle a favorites
 * flag, and open a full-screen editor. onResume rebuilds the rows from category 0 of DBManager and
 * creates the thread pool that editFinish later queues its save on, so an edit can only be
 * finished after a resume. Tapping a row's edit button slides the list out, records that row in
 * now_edit_org_tv, switches the fragment and the activity to state 22 and shows a shared edit
 * block. The block's category buttons fill a draggable popup with symbols from DBManager_Custom.
 * editFinish writes the edited text back to the row and the database and restores list mode (2).
 */
package com.minefen.emoticon.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.minefen.DataInformation.DBManager;
import com.minefen.DataInformation.DBManager_Custom;
import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;
import com.minefen.emoticon.view.MyCopytBtnView;
import com.minefen.emoticon.view.MyEditBtnView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class CustomFragment extends Fragment
{	
	/**
	 * Container holding one inflated row per saved text; tmpEditClickListener uses its grandparent
	 * as the frame the edit block is added to.
	 */
	private View infalterView;
	
	/**
	 * Host activity, set in onCreateView and cleared in onDetach; most methods dereference it, so
	 * they must run while the fragment is attached.
	 */
	private A_Main mActivity;
	
	/**
	 * Symbol popup; callPopWin dismisses and replaces it each time a category is opened.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Popup offset from screen center, kept across popups so a reopened popup appears where it was
	 * last dragged.
	 */
	private int currentX;
	private int currentY;
	/**
	 * Raw screen coordinates of the previous touch event, used to turn each move into a delta.
	 */
	private int lastX;
	private int lastY;
	
	// 2: list mode, 22: edit mode
	private int _nowTabState=2;
	
	/**
	 * Row text view being edited; set by the edit button and read by editFinish, which writes the
	 * new text into it.
	 */
	private TextView now_edit_org_tv;
	
	/**
	 * Created by the first edit-button listener and shared by all rows' listeners for category
	 * queries.
	 */
	private DBManager_Custom dbHelpCustom;
	/**
	 * Edit block inflated once and reused for every row until onPause removes it in list mode.
	 */
	private ViewGroup editBlockInflaterView;
	
	/**
	 * Pool for edit saves, replaced on each list rebuild and sized one thread per row plus one.
	 */
	private ExecutorService _executor;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.frag_custom_main,container,false);
		infalterView = (LinearLayout) rootView.findViewById(R.id.frag_custom_infalteLay);
		// Assumes the inflater's context is the hosting A_Main; any other context fails the cast.
		mActivity = (A_Main) rootView.getContext();
		return rootView;
	}
	
	/**
	 * Reads every text and favorites flag of category 0, closes the database, then builds one row
	 * per entry in cursor order; a favorites value of 1 means checked and any other value
	 * unchecked.
	 */
	private void recoverState()
	{
		ArrayList<String> phizList=new ArrayList<String>();
		ArrayList<Boolean> favoriteList=new ArrayList<Boolean>();
		DBManager dbHelper=new DBManager(mActivity);
		Cursor cursor=dbHelper.getCategoryResult(0);
		cursor.moveToFirst();
		int phiz_index=cursor.getColumnIndex("content");
		int favor_index=cursor.getColumnIndex("favorites");
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			phizList.add(cursor.getString(phiz_index));
			favoriteList.add(cursor.getInt(favor_index)==1);
			cursor.moveToNext();
		}
		cursor.close();
		//關閉資料庫連結
		dbHelper.GC();
		// The pool of the previous resume lets its saves finish, then its threads end.
		if(_executor!=null)
			_executor.shutdown();
		// The extra thread keeps the pool size above zero when the database is empty, since a
		// fixed pool cannot have zero threads.
		_executor=Executors.newFixedThreadPool(phizList.size()+1);
		for(int i=0;i<phizList.size();i++)
			createCustomEdit(phizList.get(i),favoriteList.get(i));
		
		// An empty category still shows one blank row so the user has something to edit.
		if(phizList.size()==0)
			createCustomEdit("", false);
		
	}
	
	@Override
	public void onStart()
	{	
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// In edit mode the rows stay as they are, so the edit still writes back to the row on screen.
		if(_nowTabState==22)
			return;
		
		((LinearLayout)infalterView).removeAllViews();
		
		// Runs after the old rows are removed, so each resume shows the database contents once
		// instead of stacking duplicates.
		recoverState();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// In edit mode (22) the edit block stays in place so it can be shown again when the user
		// returns; in list mode it is removed and inflated fresh on the next edit.
		if(_nowTabState!=22&&editBlockInflaterView!=null)
		{
			((ViewGroup)editBlockInflaterView.getParent()).removeView(editBlockInflaterView);
			// Cleared so the next edit-button tap inflates and adds a new block.
			editBlockInflaterView=null;
		}
	}

	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		
		// References to the activity, views, listeners and database helper are dropped so the
		// detached fragment does not keep them alive.
		infalterView=null;
		mActivity=null;
		removeClick=null;
		favoritesClickListener=null;
		textCopyClickListener=null;
		dbHelpCustom=null;
		editBlockInflaterView=null;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Picks one of five dimension resources by character count: 10 or more, 8–9, 6–7, 4–5, and
	 * under 4; a 7-character text gets text_size_over6to7. The size is applied in pixels because
	 * getDimension already returns pixels.
	 */
	private void setTextSize(TextView tv,int size)
	{
		float size_over10=getResources().getDimension(R.dimen.text_size_over10);
		float size_over8to9=getResources().getDimension(R.dimen.text_size_over8to9);
		float size_over6to7=getResources().getDimension(R.dimen.text_size_over6to7);
		float size_over4to5=getResources().getDimension(R.dimen.text_size_over4to5);
		float size_unover=getResources().getDimension(R.dimen.text_size_unover);
		
		if(size>=10)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over10);
			
		else if(size>=8&&size<10)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over8to9);
			
		else if(size>=6&&size<8)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over6to7);
		
		else if(size>=4&&size<6)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over4to5);
		else
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_unover);
	}
	
	/**
	 * Inflates one row, appends it to the list container and wires its views: the checkbox saves
	 * the favorites flag, a tap on the text copies it, the edit button opens the editor, and a
	 * long press on any of the three asks to delete the row.
	 */
	public void createCustomEdit(String text,Boolean isFavorites)
	{			
		View colInflaterView=  ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frag_custom_new_edit, null);
		((LinearLayout)infalterView).addView(colInflaterView);

		ImageView editBtn=(ImageView) colInflaterView.findViewById(R.id.custom_edit);
		CheckBox favorites=(CheckBox) colInflaterView.findViewById(R.id.custom_set_favorites);
		favorites.setChecked(isFavorites);
		favorites.setOnClickListener(favoritesClickListener);
		favorites.setOnLongClickListener(removeClick);
		MyCopytBtnView phizBtn=(MyCopytBtnView) colInflaterView.findViewById(R.id.custom_textview);
	
		phizBtn.setText(text);
		phizBtn.setMemTextSize();
		setTextSize(phizBtn,phizBtn.getText().length());
		
		phizBtn.setOnClickListener(textCopyClickListener);

		phizBtn.setOnLongClickListener(removeClick);
		
		
		// Each row gets its own listener bound to its text view, which is how the editor knows
		// which row to write back to.
		editBtn.setOnClickListener(new tmpEditClickListener(phizBtn));
		editBtn.setOnLongClickListener(removeClick);
	}
	
	//=================EditMode==User=Custom================================================================

	class tmpEditClickListener implements OnClickListener
	{
		/**
		 * Frame that receives the edit block; taken from the list container's grandparent, so the
		 * layout must nest the container two levels inside a FrameLayout.
		 */
		private FrameLayout parent;
		private TextView orginCustomTv;
		
		
		/**
		 * Popup content views, inflated lazily by initCateContent and kept per listener; category
		 * buttons call back into the listener that inflated the edit block, so that listener's
		 * fields are the ones used.
		 */
		private ScrollView inflaterSymboListSc;
		private TableLayout inflaterSymboListTable;
		private ViewGroup inflaterSymboGroup;
		private ImageView moveWindowImg;
		
	
		/**
		 * Runs while rows are created, so dbHelpCustom exists before any category button can be
		 * tapped.
		 */
		public tmpEditClickListener(TextView v)
		{
			View view=(View) infalterView.getParent();
			parent=(FrameLayout) view.getParent();

			orginCustomTv=v;
			
			if(dbHelpCustom==null)
				dbHelpCustom=new DBManager_Custom(mActivity);
		}
		@Override
		public void onClick(final View v)
		{	
			// Slides the list right by the screen width over one second before hiding it.
			Animation ani = new TranslateAnimation(0,getDisplaySize().x, 0, 0);
			ani.setDuration(1000);
	        infalterView. startAnimation(ani);
			
			now_edit_org_tv=orginCustomTv;
			
			// The activity and the fragment both switch to edit state 22; onResume and onPause
			// read the fragment's copy.
			mActivity.setCustomState((byte) 22);
	        _nowTabState=22;
			
	        infalterView.setVisibility(View.INVISIBLE);
	           
			// The block and its category buttons are built only once; later edits reuse them and
			// only refresh the text and the highlight.
			if(editBlockInflaterView==null)
			{
				LayoutInflater inflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
				editBlockInflaterView=(ViewGroup) inflater.inflate(R.layout.frag_custom_new_edit_block,null);
				
				
				init_category_left(editBlockInflaterView);
			            
				editBlockInflaterView.setId(R.id.custom_edit_block);
	            			
				parent.addView(editBlockInflaterView);
				
	            ImageButton editOk=(ImageButton)editBlockInflaterView.findViewById(R.id.custom_edit_ok);
	            
	            editOk.setOnClickListener(new OnClickListener()
	            {	
	            	@Override
	            	public void onClick(View v)
	            	{	
	            		editFinish();
	            	}
				});
			}
			// Clears any category highlight left from a previous edit.
			resetLeftListBackColor((ViewGroup)editBlockInflaterView.findViewById(R.id.custom_block_category_list));
			
            EditText edit=(EditText)editBlockInflaterView.findViewById(R.id.custom_block_edit);
            
            // Starts from the row's current text, which editFinish later uses as the key of the
            // record to update.
            edit.setText(orginCustomTv.getText());
            
            edit.setTextColor(mActivity.getInfo().getThemeTextColor());
            
            editBlockInflaterView.setVisibility(View.VISIBLE);
            
            // Slides the block in from the left edge, opposite to the direction the list left.
            Animation ani2 = new TranslateAnimation(getDisplaySize().x*-1,0, 0, 0);
            ani2.setDuration(1000);
            editBlockInflaterView.startAnimation(ani2);
            
            // Hides the action bar, disables swiping between pages and hides the tab strip and
            // quick tool switch; editFinish restores all four.
            mActivity.getSupportActionBar().hide();
    		
			mActivity.getViewPager().setPagingEnabled(false);
			mActivity.findViewById(R.id.main_tab_title).setVisibility(View.GONE);
			mActivity.findViewById(R.id.main_quick_tool_switch).setVisibility(View.GONE);
		}
		/**
		 * Adds one square button per entry of custom_ex_list_view, sized to the action bar height
		 * with a 1px margin; the matching entry of custom_ex_list_name is its long-press hint.
		 * Button i queries category i+1, so the arrays must be the same length and ids start at 1.
		 */
		private void init_category_left(View v)
		{				
			String[] cate_view=mActivity.getResources().getStringArray(R.array.custom_ex_list_view);
			String[] cate_detail=mActivity.getResources().getStringArray(R.array.custom_ex_list_name);
			
			LinearLayout cate_list=(LinearLayout) v.findViewById(R.id.custom_block_category_list);
			
			int size=(int) mActivity.getResources().getDimension(R.dimen.actionbar_compat_height);
			int margin=1;
			
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(size,size);
			para.setMargins(margin, margin, margin, margin);
			
			for(int i=0;i<cate_view.length;i++)
			{	
				MyEditBtnView listBtn=new MyEditBtnView(mActivity);
				
				listBtn.setMemShape(1);
				
				listBtn.setLayoutParams(para);

				listBtn.setText(cate_view[i]);
				
				listBtn.setOnClickListener(new cateClick(i+1));
				listBtn.setOnLongClickListener(new longClick(cate_detail[i]));
				
				cate_list.addView(listBtn);
			}
		}
		/**
		 * Highlights the tapped category button and opens the popup with that category's symbols.
		 */
		private class cateClick implements OnClickListener
		{
			private int _cate;
			public cateClick(int cate)
			{
				_cate=cate;
			}
			@Override
			public void onClick(View v)
			{	

				// All buttons go back to normal colors before this one is highlighted, so only one
				// is highlighted at a time.
				resetLeftListBackColor((ViewGroup)v.getParent());

				MyEditBtnView btn=(MyEditBtnView) v;
				
				
				// themes 11 and 12 use the button background color
				if(mActivity.getInfo().getInfoTheme()!=12
						&&mActivity.getInfo().getInfoTheme()!=11)
				{
					// The highlight uses the theme text color as background, the reverse of the
					// normal colors set by resetLeftListBackColor.
					btn.setMemBackColor(mActivity.getInfo().getThemeTextColor());
					btn.setMemTextColor(mActivity.getInfo().getThemeLightColor());
				}
				else
				{
					btn.setMemBackColor(mActivity.getInfo().getThemeTextColor());
					btn.setMemTextColor(mActivity.getInfo().getThemeBtnBackColor());
				}
				
				// The cursor is handed to initCateContent, whose worker thread closes it.
				Cursor cursor=dbHelpCustom.getCategoryResult(_cate);
				initCateContent(cursor);
			}
		}
		
		private class longClick implements OnLongClickListener
		{
			String detail;
			
			public longClick(String text)
			{
				detail=text;
			}

			/**
			 * Returning true consumes the long press so the button's click does not also fire.
			 */
			@Override
			public boolean onLongClick(View v)
			{
				Toast toast=Toast.makeText(mActivity, detail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.LEFT, 0, 0);
				toast.show();
				return true;
			}
		}
		
		/**
		 * Inserts the tapped symbol at the end of the current selection and puts the cursor after
		 * it; for "ab" with the cursor at 1, tapping "X" gives "aXb" with the cursor at 2.
		 */
		private View.OnClickListener symbo_listener=new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText edit=(EditText)editBlockInflaterView.findViewById(R.id.custom_block_edit);
				
				StringBuffer str=new StringBuffer();
				
				str.append(edit.getText().toString());
				str.insert(edit.getSelectionEnd(), ((TextView)v).getText().toString());
				int now_loc=edit.getSelectionEnd()+((TextView)v).getText().toString().length();

				edit.setText(str.toString());
				edit.setSelection(now_loc);
			}
		};
		
		/**
		 * Builds the symbol grid off the UI thread and shows it in the popup; the popup layout and
		 * its close and drag-handle listeners are set up only the first time.
		 */
		private void initCateContent(final Cursor cursor)
		{
			if(inflaterSymboGroup==null)
			{
				LayoutInflater inflater=mActivity.getLayoutInflater();
				inflaterSymboGroup=(ViewGroup)inflater.inflate(R.layout.pop_symbol_list,null);
			
				inflaterSymboListTable=(TableLayout) inflaterSymboGroup.findViewById(R.id.custom_block_category_content_lin);

				inflaterSymboListSc=(ScrollView) inflaterSymboGroup.findViewById(R.id.custom_pop_list_sc);
				inflaterSymboListSc.setScrollbarFadingEnabled(false);
				
				ImageView iv=(ImageView) inflaterSymboGroup.findViewById(R.id.custom_pop_list_exit);
				iv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Closing the popup also drops the category highlight.
						if(mPopupWindow.isShowing())
						{
							mPopupWindow.dismiss();
							
							resetLeftListBackColor((ViewGroup)editBlockInflaterView.findViewById(R.id.custom_block_category_list));
						}
					}
				});
				
				
				moveWindowImg=(ImageView) inflaterSymboGroup.findViewById(R.id.custom_pop_list_move);
				moveWindowImg.setOnTouchListener(new OnTouchListener()
				{	
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Pressing the drag handle enlarges it and shows the dragging hand; the
						// content's touch listener in callPopWin restores the normal hand on
						// release.
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.toscale_big));
								
								moveWindowImg.setImageResource(R.drawable.ic_hand_drag);
								break;
							
						}
						// Returns false, so this listener does not consume the event.
						return false;
					}
				});
			}
			// Old symbols are cleared before the new category loads.
			inflaterSymboListTable.removeAllViews();
			final ProgressDialog progess=new ProgressDialog(mActivity, R.style.TransparentAll);
			
			progess.show();
			
			new Thread()
			{ 
				// Created as a field while the thread object is built on the UI thread, so it is
				// bound to the UI looper and handleMessage runs there.
				Handler handler=new Handler()
				{	
					
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						
						// Rows built by the worker are added to the table on the UI thread, then
						// the popup is shown.
						ArrayList<View> resultArray=(ArrayList<View>) msg.obj;
						
						for(View col:resultArray)
							inflaterSymboListTable.addView(col);
						
						callPopWin(inflaterSymboGroup);
					}
				};

				public void run()
				{	
					// rowCnt is the count divided by four, rounded up: 9 symbols give 2, plus 1
					// for the remainder, so 3.
					int total_cnt=cursor.getCount();
					int rowCnt=total_cnt/4;
						
					
					
					if(total_cnt%4>0)
						rowCnt+=1;
					
					
					
					ArrayList<View> rowArray=new ArrayList<View>(rowCnt);
					
                  	
					int now_index=0;
					int symbo=cursor.getColumnIndex("content");
					
					TableRow.LayoutParams para = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					para.weight=0;
					
					TableLayout.LayoutParams rowPara = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					para.setMargins(1, 1, 1, 1);
    					
    	            TableRow tmpRow=new TableRow(mActivity);
    	            
    	            tmpRow.setWeightSum(1);
    	            
    				rowPara.weight=1/rowCnt;
    				
    	            tmpRow.setLayoutParams(rowPara);

					cursor.moveToFirst();
					
					while(!cursor.isAfterLast())
					{
						String str=cursor.getString(symbo);
						
						MyEditBtnView simple=new MyEditBtnView(mActivity);
						
						simple.setMemShape(0);

						simple.setLayoutParams(para);
						simple.setText(str);
		
						simple.setOnClickListener(symbo_listener);
						
						
						// now_index counts buttons already in the row; the button that arrives
						// when it is 4 is the fifth and closes the row, so rows hold five buttons:
						// 12 symbols give rows of 5, 5 and 2.
						if(now_index==4)
						{
							tmpRow.addView(simple);
							rowArray.add(tmpRow);
							
							now_index=0;

				            tmpRow=new TableRow(mActivity);
				            tmpRow.setLayoutParams(rowPara);
						}
						else
						{
							tmpRow.addView(simple);
							now_index++;
						}
						
						cursor.moveToNext();
					}
					// The last row is added even when it holds no buttons, as with exactly 10
					// symbols.
					rowArray.add(tmpRow);
					
					Message msg=new Message();
					msg.obj=rowArray;
					
					// Hands the rows to the UI thread; afterwards the cursor is closed and the
					// progress dialog dismissed.
					handler.sendMessage(msg);
					
					cursor.close();
					progess.dismiss();
				}
			}.start();
		}

		/**
		 * Sets every child to the normal colors; each child must be a MyEditBtnView or the cast
		 * fails. Themes 11 and 12 use the button background color instead of the light color.
		 */
		private void resetLeftListBackColor(ViewGroup group)
		{
			for(int i=0;i<group.getChildCount();i++)
			{
				MyEditBtnView btn=(MyEditBtnView)group.getChildAt(i);
				
				if(mActivity.getInfo().getInfoTheme()!=12
						&&mActivity.getInfo().getInfoTheme()!=11)
				{
					btn.setMemBackColor(mActivity.getInfo().getThemeLightColor());
					btn.setMemTextColor(mActivity.getInfo().getThemeTextColor());
				}
				else
				{
					btn.setMemBackColor(mActivity.getInfo().getThemeBtnBackColor());
					btn.setMemTextColor(mActivity.getInfo().getThemeTextColor());
				}
			}
		}
		
		

		
	}
	
	/**
	 * Replaces any earlier popup with a non-focusable one centered over the edit block at the
	 * stored offset, makes the whole content draggable and, after layout, scrolls and widens it.
	 */
	private void callPopWin(View mView)
	{
		if(mPopupWindow!=null)
		{
			mPopupWindow.dismiss();
			mPopupWindow=null;
		}
		
		mPopupWindow=new PopupWindow(mView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.showAtLocation(editBlockInflaterView,Gravity.CENTER, currentX, currentY);
		
		final View sc=mView.findViewById(R.id.custom_pop_list_sc);
		final View table=mView.findViewById(R.id.custom_block_category_content_lin);
		final ImageView moveView=(ImageView) mView.findViewById(R.id.custom_pop_list_move);
		
		mView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						lastX=(int) event.getRawX();
						lastY=(int) event.getRawY();
						
						break;
					case MotionEvent.ACTION_MOVE:
						
						// Each move shifts the stored offset by the finger's travel since the last
						// event; a move from x 100 to x 130 adds 30 to currentX.
						int dx=(int) event.getRawX()-lastX;
	                    int dy=(int) event.getRawY()-lastY;
	                    
	                    currentY+=dy;
	                    currentX+=dx;
	                    
	                    // The -1 values keep the current width and height.
	                    mPopupWindow.update(currentX, currentY, -1, -1, true);
						
						lastX=(int) event.getRawX();
						lastY=(int) event.getRawY();
						
						break;
					case MotionEvent.ACTION_UP:
						
						moveView.setImageResource(R.drawable.ic_hand_normal);
						break;
				}
				// Returns true so the content keeps receiving the rest of the gesture.
				return true;
			}
		});
		
		Handler handler=new Handler();
		// Posted so it runs after the popup has been laid out and the sizes read below are set.
		handler.post(new Runnable()
		{
			public void run ()
			{							
				// Scrolls to half of the table height minus half the visible height, clamped at 0:
				// an 800px table in a 400px view gives 600, scrolled to 300.
				int offset=table.getMeasuredHeight() - sc.getHeight()/2;
				if (offset < 0)
				  offset = 0;
				 
				sc.scrollTo(0, offset/2);
				
				// Sets the popup width to the table's width and keeps its height.
				mPopupWindow.update(currentX, currentY, table.getWidth(), -1, true);
			}
		});
	}
	/**
	 * Saves the edited text for the row chosen by the edit button and returns to list mode; it
	 * needs that row, the edit block and the pool from recoverState.
	 */
	public void editFinish()
	{
		mActivity.setCustomState((byte) 2);
	    _nowTabState=2;
		
		// The checkbox is looked up in the same row as the edited text view and supplies the
		// favorites flag for the save.
		CheckBox editFavorites=(CheckBox)((View)now_edit_org_tv.getParent()).findViewById(R.id.custom_set_favorites);
		EditText edit=(EditText)editBlockInflaterView.findViewById(R.id.custom_block_edit);
        
        String changeStr=edit.getText().toString();
        String originalStr=now_edit_org_tv.getText().toString();
        
        // Both texts are cleaned the same way so the old text matches the stored record; "don't"
        // becomes "don`t".
        originalStr=checkIllegalStr(originalStr);
        changeStr=checkIllegalStr(changeStr);
        
        // The save is queued on the pool, so the row text updates before the database does.
        saveDbInThreadPool(originalStr, changeStr, editFavorites.isChecked());
        
        // The row keeps the cleaned text, so the next edit uses the same key that was saved.
        now_edit_org_tv.setText(changeStr);
        
		// Reverses the opening slides: the block leaves to the left while the list returns from
		// the right.
		Animation ani = new TranslateAnimation(0,getDisplaySize().x*-1, 0, 0);
		ani.setDuration(1000);
        editBlockInflaterView. startAnimation(ani);
        
        infalterView.setVisibility(View.VISIBLE);
        Animation ani2 = new TranslateAnimation(getDisplaySize().x,0, 0, 0);
		ani2.setDuration(1000);
        infalterView. startAnimation(ani2);
        editBlockInflaterView.setVisibility(View.GONE);
        
        mActivity.getSupportActionBar().show();
		
		mActivity.getViewPager().setPagingEnabled(true);
		
		mActivity.findViewById(R.id.main_tab_title).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.main_quick_tool_switch).setVisibility(View.VISIBLE);
		// Any open symbol popup is closed along with the editor.
		if(mPopupWindow!=null)
			if(mPopupWindow.isShowing())
				mPopupWindow.dismiss();
        
	}
	
	/**
	 * Replaces every single quote with a backquote.
	 */
	private String checkIllegalStr(String changeStr)
	{
		return changeStr.replace("'","`");
	}
	/**
	 * Full display width and height in pixels, used as the slide distance.
	 */
	private Point getDisplaySize()
	{
		WindowManager window = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(dm);
		Point outSize = new Point();

		outSize.x = dm.widthPixels;
		outSize.y = dm.heightPixels;
		
		return outSize;
	}
	
	
	//===================Favorites========================================================
	private View.OnClickListener favoritesClickListener=new OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{	
			// The text view is found in the checkbox's own row and empty rows are not saved; the
			// flag is written on a new thread rather than the pool, so it does not depend on
			// recoverState.
			TextView tv=(TextView)((View)v.getParent()).findViewById(R.id.custom_textview);
			
			if(!tv.getText().equals(""))
			{
				new  save2DBThread(tv.getText().toString(),((CheckBox)v).isChecked()).start();
			}
		}
	};
	
	//===================TextCopy========================================================
	private View.OnClickListener textCopyClickListener=new OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{	
			// Flips the text view once before copying.
			flipit(v);
			
			CharSequence str=((TextView)v).getText();
			
			Toast toast=null;
			
			if(!str.equals(""))
			{	
				// Copies with the text ClipboardManager, then sends the app to the background if
				// the copy-and-exit setting is on.
				ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				
				cmb.setText(str);
				
				// The toast shows a blank line, the copied text, then the copied message.
				toast = Toast.makeText(mActivity,"  \n"+str+mActivity.getString(R.string.custom_copy_to_borad), Toast.LENGTH_SHORT);
	
				if(mActivity.getInfo().getIsExitWhenCopy())
					mActivity.moveTaskToBack(true);
			}
			else
				toast = Toast.makeText(mActivity, R.string.custom_never_edit,Toast.LENGTH_SHORT);
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
		}
	};
	
	/**
	 * Requires _executor, which recoverState creates on resume.
	 */
	private void saveDbInThreadPool(String originalStr, String changeStr, Boolean check)
	{
		_executor.execute(new insert2DBThread(originalStr, changeStr,check));
	}
	/**
	 * Thread subclass run as a plain task by the pool; it opens its own DBManager, updates the
	 * record keyed by the old text with the new text and flag, then closes it.
	 */
	private class insert2DBThread extends Thread
	{
		private String _originalStr;
		private String _changeStr;
		private Boolean _check;
		
		public insert2DBThread(String originalStr, String changeStr, Boolean check)
		{
			_originalStr=originalStr;
			_changeStr=changeStr;
			_check=check;
		}
		
		@Override
		public synchronized void run()
		{
			DBManager dbHelper=new DBManager(mActivity);
			dbHelper.insertOrUpdateCustom(_originalStr, _changeStr,_check);
			dbHelper.GC();
		}
	}
	
	
	/**
	 * Started directly as its own thread; writes the favorites flag for the given text through a
	 * fresh DBManager.
	 */
	private class save2DBThread extends Thread
	{
		private String _str;
		private Boolean _checked;
		
		public save2DBThread(String text,boolean checked)
		{
			_str=text;
			_checked=checked;
		}
		
		@Override
		public synchronized void run()
		{
			DBManager dbHelper=new DBManager(mActivity);
			dbHelper.setFavorites(_str, _checked);
			dbHelper.GC();
		}
	}
	
	/**
	 * Does nothing; the dialog closes on its own when the button is pressed.
	 */
	DialogInterface.OnClickListener cancelClick =new DialogInterface.OnClickListener()  
    { 
         public void onClick (DialogInterface dialog, int which)  
         {  
         }
    };
	
	/**
	 * Shared by the text, checkbox and edit button of every row; vibrates for 10 ms and asks for
	 * confirmation.
	 */
	private View.OnLongClickListener removeClick=new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			((Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10);
			AlertDialog.Builder dialog=new AlertDialog.Builder(mActivity);
			dialog.setTitle(R.string.universal_remove);
			dialog.setIcon(R.drawable.ic_delete);
			
			class okClick implements  DialogInterface.OnClickListener
			{
				View _child;
				
				public okClick(View child)
				{
					_child=child;
				}
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The long-pressed view's parent is its row, so the text is read from there
					// whichever of the three was pressed.
					View parent=(View)_child.getParent();
					
					TextView tv=(TextView)parent.findViewById(R.id.custom_textview);
					
					String deleteStr=tv.getText().toString();
					
					DBManager dbHelper=new DBManager(mActivity);
					// Deletes from category 0 on the UI thread, then hides the row rather than
					// removing it from the container.
					dbHelper.deleteContent(deleteStr, 0);
					dbHelper.GC();
					
					parent.setVisibility(View.GONE);
				}
			}
			
			// Confirmation sits in the negative button slot and cancel in the neutral slot.
			dialog.setNegativeButton(R.string.universal_ok, new okClick(v));
	        
	        dialog.setNeutralButton(R.string.universal_cancel, cancelClick);
	        dialog.show();
	        
			
			return true;
		}
	};
	
    /**
     * Rotates the view around its X axis from 0 to 180 degrees while speeding up, then from -180
     * to 0 while slowing down, 250 ms each, so it turns over once like a card.
     */
    private void flipit(View view)
    {
            final View visibleView = view;
            ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleView, "rotationX", 0f, 180f);
            visToInvis.setDuration(250);
            visToInvis.setInterpolator(accelerator);
            final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(visibleView, "rotationX", -180f, 0f);
            invisToVis.setDuration(250);
            invisToVis.setInterpolator(decelerator);
            visToInvis.addListener(new AnimatorListenerAdapter()
            {
                    public void onAnimationEnd(Animator anim)
                    {
                            // The second half starts when the first ends.
                            invisToVis.start();
                    }
            });
            visToInvis.start();
    }

	/**
	 * Instance fields, so they are set at construction, before flipit can run.
	 */
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();
}
