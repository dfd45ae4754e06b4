/*
 * Builds the main screen in a set order: the stored theme is applied, the pager starts on page 1
 * with its tab titles coloured to match, and then the quick tool switch and the update-end
 * receiver are wired. The page fragments report their inner mode through setFragSetFavoritesState
 * and setCustomState. onBackPressed reads those two bytes to step back inside a page before
 * leaving. Settings open as a back-stack fragment over main_set_lay, and getPage reaches the
 * pager's fragments by tag to call into them.
 */
package com.minefen.emoticon;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.minefen.DataInformation.DataInfo;
import com.minefen.DataInformation.QuickToolNoti;
import com.minefen.DataInformation.ThemeInfo;
import com.minefen.emoticon.fragments.CategoryFragment;
import com.minefen.emoticon.fragments.CustomFragment;
import com.minefen.emoticon.fragments.FavoritesFragment;
import com.minefen.emoticon.fragments.FragmentViewPagerAdapter;
import com.minefen.emoticon.fragments.MenuFragment;
import com.minefen.emoticon.view.MyCopytBtnView;
import com.minefen.emoticon.view.MyViewPager;

/**
 * Main page: tab titles over a pager of Favorites, Category and Custom, the quick tool switch,
 * and the action bar with update, add, settings and help.
 */
public class A_Main extends SherlockFragmentActivity {
	private DataInfo info;
	private MyViewPager viewPager;
	private ViewGroup tabTitle;
	/**
	 * Made in onCreateOptionsMenu and replaced each time the menu is built; it is null until then.
	 */
	private P_UpdateActionProvider updateProvider;
	private boolean progessState;
	// 1: category grid, 11: a category's list
	private byte fragSetFavoritesState = 1;
	// 2: custom list, 22: editing
	private byte customState = 2;

	// S_UpdateEmo sends this when an update ends
	private BroadcastReceiver stopUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setProgessState(false);
			// The broadcast may arrive before the menu, and so the provider, exists.
			if(updateProvider != null)
				updateProvider.stopUpdateState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Made first, because the theme index below is read from it.
		info = new DataInfo(this);
		// the theme must be set before any view is made
		setTheme(ThemeInfo.getTheme(info.getInfoTheme()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		viewPager = (MyViewPager) findViewById(R.id.main_pager);
		viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
				// the pager keeps the favorites page resumed, so it reloads when shown
				if(position == 0)
					((FavoritesFragment) getPage(0)).initTabLay();
			}
		});
		tabTitle = (ViewGroup) findViewById(R.id.main_tab_title);
		// Tab title i opens page i; the index is copied into a final local so the listener can
		// capture it.
		for(int i = 0; i < tabTitle.getChildCount(); i++) {
			final int page = i;
			tabTitle.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		viewPager.setCurrentItem(1);
		// Colours tab 1 as current for the start page.
		markTab(1);

		CompoundButton quickTool = (CompoundButton) findViewById(R.id.main_quick_tool_switch);
		// The stored value is shown before the listener is attached, so restoring it neither
		// starts nor stops a tool.
		quickTool.setChecked(info.isAutoQuickTool());
		quickTool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				info.setAutoQuickTool(isChecked);
				// Off stops both kinds through closeQuickTool; on starts kind 0, the floating
				// button service, and any other kind posts the notification.
				if(!isChecked)
					closeQuickTool();
				else if(info.getQuickToolType() == 0)
					startService(new Intent(A_Main.this, S_QuickToolPop.class));
				else
					new QuickToolNoti(A_Main.this);
			}
		});

		// Paired with the unregister in onDestroy; the action must match the one the sender uses.
		registerReceiver(stopUpdateReceiver, new IntentFilter("STOP_UPDATE_PROGESS"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stopUpdateReceiver);
	}

	// the current tab swaps its text and back colours
	private void markTab(int position) {
		for(int i = 0; i < tabTitle.getChildCount(); i++) {
			MyCopytBtnView btn = (MyCopytBtnView) tabTitle.getChildAt(i);
			// For position 1, tab 1 gets the theme text colour as its background and the button
			// back colour as its text; tabs 0 and 2 get the reverse.
			btn.setMemBackColor(i == position ? info.getThemeTextColor() : info.getThemeBtnBackColor());
			btn.setMemTextColor(i == position ? info.getThemeBtnBackColor() : info.getThemeTextColor());
		}
	}

	// the pager's fragment at that position, by the tag FragmentPagerAdapter gives it
	private Fragment getPage(int position) {
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		updateProvider = new P_UpdateActionProvider(this);
		// Ids 0 to 3 are what onOptionsItemSelected switches on; id 0 has no case there and goes
		// to super.
		menu.add(0, 0, 0, R.string.menu_update).setActionProvider(updateProvider)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 1, R.string.menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 2, 2, R.string.menu_settings);
		menu.add(0, 3, 3, R.string.menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case 1:
			// The custom page is shown first, and then its fragment is asked for an edit row with
			// empty text.
			viewPager.setCurrentItem(2);
			((CustomFragment) getPage(2)).createCustomEdit("", false);
			return true;
		case 2:
			// Added to the back stack, so onBackPressed sees a non-zero count and lets super pop
			// it.
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_set_lay, new MenuFragment()).addToBackStack(null).commit();
			return true;
		case 3:
			startActivity(new Intent(this, A_FunctionNavigation.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Checked in order: an open settings fragment is popped by super, then a category list
		// returns to the grid, then custom editing is finished; only when none of these applies
		// does super leave the screen.
		if(getSupportFragmentManager().getBackStackEntryCount() == 0 && fragSetFavoritesState == 11)
			((CategoryFragment) getPage(1)).change2Category();
		else if(getSupportFragmentManager().getBackStackEntryCount() == 0 && customState == 22)
			((CustomFragment) getPage(2)).editFinish();
		else
			super.onBackPressed();
	}

	public void closeQuickTool() {
		// Both kinds are stopped whichever one is running: the broadcast reaches the floating
		// button, and the notification is cancelled by its id.
		sendBroadcast(new Intent(S_QuickToolPop.FILTER_STOP));
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 79979 is the id of the quick tool notification
		notificationManager.cancel(79979);
	}

	public DataInfo getInfo() {
		return info;
	}

	public MyViewPager getViewPager() {
		return viewPager;
	}

	public boolean getProgessState() {
		return progessState;
	}

	public void setProgessState(boolean state) {
		progessState = state;
	}

	public void setFragSetFavoritesState(byte state) {
		fragSetFavoritesState = state;
	}

	public void setCustomState(byte state) {
		customState = state;
	}
}
