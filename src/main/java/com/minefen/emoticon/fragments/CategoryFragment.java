/*
 * Shows a two-level emoticon browser inside the host A_Main activity: a row of top-level category
 * buttons and a grid of subcategory buttons in rows of two, which it swaps for a database-backed
 * list when a subcategory is picked. setStateCategory builds the category view once, keeps it in
 * cateGoryView and puts it back into the categoryInflater frame. setMajorRight refills the grid
 * for the chosen top-level index, and setStateShow replaces the frame's content with the list.
 * Each switch reports a state code to the activity: 1 for the category view and 11 for the list.
 */
package com.minefen.emoticon.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.minefen.DataInformation.DBManager;
import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;
import com.minefen.emoticon.view.MyCopytBtnView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class CategoryFragment extends Fragment {

	private View rootView;
	// Last top-level button tapped; setStateCategory requests focus on it when the category view
	// is shown again.
	private Button whatFoucs;
	// Category view built once and reused each time the fragment switches back from the list;
	// cleared in onDetach so a new activity gets a freshly built one.
	private View cateGoryView;

	// Index of the top-level category whose subcategories are shown, in the order of
	// class_titles_category; setMajorRight maps 0 to 3 onto the id arrays below.
	private int _nowCate = 0;
	private A_Main _context;

	// Database category ids for each top-level group, paired by position with the entries of the
	// matching string array in setMajorRight, so each id array is expected to be as long as its
	// title array.
	private final int[] mindIds = { 1, 6, 7, 22, 23, 24, 25, 26, 27, 28, 31,
			35, 36, 37 };

	private final int[] actionIds = { 2, 3, 4, 5, 8, 10, 19, 20, 21, 29, 32, 40,
			41, 42, 43 };

	private final int[] animalIds = { 11, 12, 13, 14, 15, 16, 17 };
	private final int[] otherIds = { 9, 18, 30, 33, 38, 39, 34 };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_category_main, container,
				false);
		// The fragment relies on its view's context being an A_Main; with any other host this cast
		// throws.
		_context = (A_Main) rootView.getContext();
		setStateCategory();

		return rootView;
	}

	// Returns the frame to the cached category view, keeping its current top-level selection and
	// grid.
	public void change2Category() {
		setStateCategory();
	}

	@SuppressLint("NewApi")
	private void setStateCategory() {
		// Tells the activity that the category view is showing (code 1); setStateShow reports 11
		// for the list.
		_context.setFragSetFavoritesState((byte) 1);
		FrameLayout contentView = (FrameLayout) rootView
				.findViewById(R.id.categoryInflater);
		contentView.removeAllViews();

		// The buttons are built only the first time; later calls reuse the cached view with the
		// highlight and grid as they were last left.
		if (cateGoryView == null) {
			cateGoryView = ((LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.frag_category_list, null);
			String[] categoryTitles = getResources().getStringArray(
					R.array.class_titles_category);

			LinearLayout major_lay = (LinearLayout) cateGoryView
					.findViewById(R.id.list_major_detail_linlay);

			int customTextBtnColor = _context.getInfo().getThemeTextColor();

			// Themes 11 and 12 use the button background color instead of the light color for
			// unselected buttons; the text color is the same in every theme.
			int customBtnBackColor = _context.getInfo().getThemeLightColor();
			if (_context.getInfo().getInfoTheme() == 12
					|| _context.getInfo().getInfoTheme() == 11) {

				customTextBtnColor = _context.getInfo().getThemeTextColor();

				customBtnBackColor = _context.getInfo().getThemeBtnBackColor();
			}
			float clac_dp_size = _context.getResources().getDimension(
					R.dimen.clac_dp_size);
			// Four buttons share the screen width after ten clac_dp_size margins are taken off;
			// the cast comes before the multiply, so the dimension is truncated first. E.g. a
			// width of 1080 px and 8.5 px gives (1080 - 8*10) / 4 = 250 px.
			int width = (getDisplaySize().x - (int) clac_dp_size * 10) / 4;
			for (int i = 0; i < categoryTitles.length; i++) {
				MyCopytBtnView btn = new MyCopytBtnView(_context);
				btn.setText(categoryTitles[i]);
				btn.setMemTextSize();
				// The first button starts highlighted, with text and background colors swapped, to
				// match the initial _nowCate of 0.
				if (i == 0) {
					btn.setMemBackColor(customTextBtnColor);
					btn.setMemTextColor(customBtnBackColor);
				} else {
					btn.setMemBackColor(customBtnBackColor);
					btn.setMemTextColor(customTextBtnColor);
				}
				btn.setSingleLine();

				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.MATCH_PARENT);
				para.setMargins((int) clac_dp_size, (int) clac_dp_size,
						(int) clac_dp_size, (int) clac_dp_size);
				btn.setLayoutParams(para);

				btn.setOnClickListener(new MajorFoucsListener(i));
				major_lay.addView(btn);
			}
			// Fills the subcategory grid for the current selection before the view is first
			// attached.
			setMajorRight(_nowCate);
		}
		if (contentView.getChildCount() == 0) {
			// A recreated view gets a new container; the kept category view leaves the old one.
			if (cateGoryView.getParent() != null)
				((ViewGroup) cateGoryView.getParent()).removeView(cateGoryView);
			contentView.addView(cateGoryView);
		}

		// Restores focus to the last tapped top-level button, if there is one.
		if (whatFoucs != null)
			whatFoucs.requestFocus();

	}

	/**
	 * set major right view
	 * 
	 * @param _cate
	 */
	private void setMajorRight(int _cate) {

		ArrayList<Integer> innerDetail = new ArrayList<Integer>();
		ArrayList<String> innerName = new ArrayList<String>();
		String[] sourcesArray;
		LinearLayout MajorRightLay = (LinearLayout) cateGoryView
				.findViewById(R.id.category_tab_lay);
		// Old rows are removed first, so switching categories replaces the grid instead of
		// appending to it.
		MajorRightLay.removeAllViews();

		switch (_cate) {
		case 0:
			sourcesArray = _context.getResources().getStringArray(
					R.array.class_titles_mind);
			for (String str : sourcesArray) {
				innerName.add(str);
			}
			for (int id : mindIds) {
				innerDetail.add(id);
			}
			break;
		case 1:
			sourcesArray = _context.getResources().getStringArray(
					R.array.class_titles_action);
			for (String str : sourcesArray) {
				innerName.add(str);
			}
			for (int id : actionIds) {
				innerDetail.add(id);
			}
			break;
		case 2:
			sourcesArray = _context.getResources().getStringArray(
					R.array.class_titles_animal);
			for (String str : sourcesArray) {
				innerName.add(str);
			}
			for (int id : animalIds) {
				innerDetail.add(id);
			}
			break;
		case 3:
			sourcesArray = _context.getResources().getStringArray(
					R.array.class_titles_other);
			for (String str : sourcesArray) {
				innerName.add(str);
			}
			for (int id : otherIds) {
				innerDetail.add(id);
			}
			break;
		// Indexes outside 0 to 3 fall back to the mind group, the same as case 0.
		default:
			sourcesArray = _context.getResources().getStringArray(
					R.array.class_titles_mind);
			for (String str : sourcesArray) {
				innerName.add(str);
			}
			for (int id : mindIds) {
				innerDetail.add(id);
			}
			break;
		}

		int customTextBtnColor = _context.getInfo().getThemeTextColor();
		int customBtnBackColor = _context.getInfo().getThemeBtnBackColor();

		// pad to an even count so every row holds two entries
		if (innerDetail.size() % 2 != 0) {
			// The padding id 999 never gets a button, because its empty name suppresses the second
			// button below. E.g. actionIds has 15 entries, which gives 8 rows, the last holding
			// one button.
			innerDetail.add(999);
			innerName.add("");
		}
		Point size = getDisplaySize();
		int baseWidth = (int) this.getResources().getDimension(
				R.dimen.clac_dp_size) * 9;
		// Each of the two columns gets half of what is left after nine clac_dp_size margins; e.g.
		// 1080 px and 8 px gives (1080 - 72) / 2 = 504 px per button.
		size.x -= baseWidth;
		size.x /= 2;
		for (int i = 0; i < innerDetail.size(); i = i + 2) {

			LinearLayout innerLayH = new LinearLayout(_context);
			innerLayH.setOrientation(LinearLayout.HORIZONTAL);
			MyCopytBtnView btn01 = new MyCopytBtnView(_context);
			LinearLayout.LayoutParams para;

			// A lone last item stretches across the whole row instead of taking half of it.
			if (innerName.get(i + 1).equals("")) {
				para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
			} else {
				para = new LinearLayout.LayoutParams(size.x,
						LinearLayout.LayoutParams.MATCH_PARENT);
			}
			para.setMargins(1, 1, 1, 1);
			btn01.setLayoutParams(para);

			btn01.setText(innerName.get(i));
			btn01.setMemBackColor(customBtnBackColor);
			btn01.setMemTextColor(customTextBtnColor);
			btn01.setOnClickListener(new showPhizListener(innerName.get(i),
					innerDetail.get(i)));
			// Buttons start hidden and are revealed by their own AnimationRunnable, so the items
			// appear one after another.
			btn01.setVisibility(View.INVISIBLE);
			// The index doubles as the delay step, so the item at index 5 shows after 5 * 75 = 375
			// ms.
			AnimationRunnable aniThread = new AnimationRunnable(btn01, i);
			new Thread(aniThread).start();
			innerLayH.addView(btn01);

			if (!innerName.get(i + 1).equals("")) {
				MyCopytBtnView btn02 = new MyCopytBtnView(_context);
				LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(
						size.x, LinearLayout.LayoutParams.MATCH_PARENT);
				para1.setMargins(1, 1, 1, 1);
				btn02.setLayoutParams(para1);

				btn02.setText(innerName.get(i + 1));
				btn02.setMemBackColor(customBtnBackColor);
				btn02.setMemTextColor(customTextBtnColor);
				btn02.setOnClickListener(new showPhizListener(innerName
						.get(i + 1), innerDetail.get(i + 1)));
				btn02.setVisibility(View.INVISIBLE);
				AnimationRunnable aniThread1 = new AnimationRunnable(btn02,
						i + 1);
				new Thread(aniThread1).start();
				innerLayH.addView(btn02);
			}
			MajorRightLay.addView(innerLayH);
		}
	}

	/**
	 * get window size.
	 * 
	 * @return
	 */
	private Point getDisplaySize() {
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		Point outSize = new Point();
		outSize.x = dm.widthPixels;
		outSize.y = dm.heightPixels;
		return outSize;
	}

	// Delays one button's reveal on a background thread, then hands the button back to the main
	// thread through its Handler to show it and flip it into place.
	class AnimationRunnable implements Runnable {

		private Interpolator accelerator = new AccelerateInterpolator();
		private Button _btn;
		private int waitTime;

		public AnimationRunnable(Button bt, int i) {
			_btn = bt;
			waitTime = i;
		}

		/**
		 * Rotates the view about its horizontal axis from edge-on (90 degrees) to flat over 250
		 * ms, speeding up towards the end.
		 */
		private void flipit(View view) {
			ObjectAnimator visToInvis = ObjectAnimator.ofFloat(view,
					"rotationX", 90f, 0f);
			visToInvis.setDuration(250);
			visToInvis.setInterpolator(accelerator);
			visToInvis.start();
		}

		/**
		 * Created in a field initializer, so it binds to the looper of the thread that constructs
		 * the runnable; setMajorRight runs on the UI thread, which lets handleMessage change
		 * views.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					_btn.setVisibility(View.INVISIBLE);
					break;
				case 1:
					_btn.setVisibility(View.VISIBLE);
					flipit(_btn);
					break;
				}
			}
		};

		@Override
		public void run() {
			try {
				// Only the waiting happens off the UI thread; the view change itself is posted
				// back through the handler.
				Thread.sleep(waitTime * 75);
				// Message 1 is the only one sent; it makes the button visible and starts the flip.
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// Handles a top-level button tap: recolors the row so only the tapped button is highlighted,
	// then reloads the subcategory grid for its index.
	private class MajorFoucsListener implements View.OnClickListener {
		private int _cate;

		public MajorFoucsListener(int cate) {
			_cate = cate;
		}

		@Override
		public void onClick(View v) {
			// Tapping the category that is already selected does nothing, so the grid is not
			// rebuilt or animated again.
			if (_nowCate != _cate) {
				MyCopytBtnView btn = (MyCopytBtnView) v;
				// Every sibling is reset first, which clears the previous highlight without
				// tracking which button held it; the cast expects the row to hold only
				// MyCopytBtnView children.
				reSetBackColor((ViewGroup) v.getParent());

				if (_context.getInfo().getInfoTheme() == 12
						|| _context.getInfo().getInfoTheme() == 11) {

					btn.setMemBackColor(_context.getInfo().getThemeTextColor());
					btn.setMemTextColor(_context.getInfo()
							.getThemeBtnBackColor());
				} else {
					btn.setMemBackColor(_context.getInfo().getThemeTextColor());

					btn.setMemTextColor(_context.getInfo().getThemeLightColor());
				}
				whatFoucs = btn;
				setMajorRight(_cate);
				_nowCate = _cate;
			}
		}

		private void reSetBackColor(ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				MyCopytBtnView btn = (MyCopytBtnView) group.getChildAt(i);
				if (_context.getInfo().getInfoTheme() == 12
						|| _context.getInfo().getInfoTheme() == 11) {

					btn.setMemBackColor(_context.getInfo().getThemeBtnBackColor());

					btn.setMemTextColor(_context.getInfo().getThemeTextColor());
				} else {
					btn.setMemBackColor(_context.getInfo().getThemeLightColor());
					btn.setMemTextColor(_context.getInfo().getThemeTextColor());
				}
			}
		}
	}

	/**
	 * redirecting listener
	 */
	private class showPhizListener implements View.OnClickListener {
		/**
		 * Database category id passed to creatAdapter, paired with the title shown above the list.
		 */
		private int _clz;
		private String _clzName;

		public showPhizListener(String clzName, int clz) {
			_clz = clz;
			_clzName = clzName;
		}

		@Override
		public void onClick(View v) {
			setStateShow(_clzName, _clz);
		}
	}

	// Swaps the frame's content for the list of emoticons in one subcategory, which takes the
	// cached category view out until setStateCategory adds it back.
	private void setStateShow(String clzName, int clz2) {
		_context.setFragSetFavoritesState((byte) 11);
		// Looked up through the activity's window, which returns the first view with this id.
		FrameLayout contentView = (FrameLayout) _context
				.findViewById(R.id.categoryInflater);
		contentView.removeAllViews();
		View showView = ((LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.frag_category_detail, null);

		TextView titleTv = (TextView) showView
				.findViewById(R.id.active_phiz_list_title);
		titleTv.setText(clzName);
		ListView lv = (ListView) showView.findViewById(R.id.active_phiz_list);
		lv.setAdapter(creatAdapter(clz2));
		lv.setCacheColorHint(Color.TRANSPARENT);
		contentView.addView(showView);

		// Fades the list in from fully transparent over 500 ms.
		AlphaAnimation ani = new AlphaAnimation(0, 1);
		ani.setDuration(500);

		showView.startAnimation(ani);
	}

	/**
	 * to set the simple adapter
	 * 
	 * @param data_choose
	 *            則依據收到的int值Query DB對應取出內容
	 * @return
	 */
	public SimpleAdapter creatAdapter(int data_choose) {
		ArrayList<String> phizList = new ArrayList<String>();
		ArrayList<Boolean> favoriteList = new ArrayList<Boolean>();

		// getView must be non-null here, so this only works while the fragment's view exists, as
		// it does during a click.
		DBManager dbHelper = new DBManager(getView().getContext());
		Cursor cursor = dbHelper.getCategoryResult(data_choose);

		cursor.moveToFirst();
		int phiz_index = cursor.getColumnIndex("content");
		int favor_index = cursor.getColumnIndex("favorites");

		// On an empty result the cursor is already after the last row, so the loop adds nothing
		// and the adapter is empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			phizList.add(cursor.getString(phiz_index));

			// Only a stored 1 counts as a favorite; any other value reads as false.
			favoriteList.add(cursor.getInt(favor_index)==1);
			cursor.moveToNext();
		}
		cursor.close();

		dbHelper.GC();

		// Each row map holds the text under phiz01 and the favorite flag under favo01; EmoAdapter
		// copies these two keys into its own lists.
		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < phizList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phiz01", phizList.get(i));
			map.put("favo01", favoriteList.get(i));
			listItems.add(map);
		}

		// EmoAdapter binds its rows in its own getView, using the view ids in the to array (the
		// text and the checkbox), not the from keys.
		SimpleAdapter adapter = new EmoAdapter(getView().getContext(),
				listItems, R.layout.frag_category_detail_adapter, new String[] {
						"phiz01", "favo01", "phiz02", "favo02" }, new int[] {
						R.id.ada_btn, R.id.ada_cb });
		return adapter;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Dropped so that a later onCreateView rebuilds the category view for the new activity;
		// _nowCate is kept.
		cateGoryView = null;
		_context = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
