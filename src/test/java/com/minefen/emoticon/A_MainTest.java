/*
 * Each test starts A_Main through the package's launch intent and drives it as a user would,
 * through clicks, menu items and touch events. The main looper is idled after each step that posts
 * work. Settings are checked through fresh DataInfo objects, so only committed values pass.
 * Started activities, services, broadcasts and notifications are read from Robolectric's shadows,
 * and one test draws the whole window into target/main_screen.png.
 */
package com.minefen.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.minefen.DataInformation.DataInfo;
import com.minefen.emoticon.view.MyCopytBtnView;
import com.minefen.emoticon.view.MyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A_Main as the launcher starts it: the main screen (the README's start), settings, help, and the
 * rules of back, add, the quick tool switch and the paging switch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class A_MainTest {

	static A_Main launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Taken from the package manager, so the test fails unless the launcher entry is A_Main.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(A_Main.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume and makes the window visible; the idle then runs
		// what those steps posted.
		A_Main main = Robolectric.buildActivity(A_Main.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void launcherStartsThemedMainScreenAndSavesItsPicture() throws Exception {
		// animations an earlier test left running would hold back the grid's flips (a static list)
		ValueAnimator.clearAllAnimations();
		// Stored before launch, since onCreate reads the theme before making any view; theme 3 is
		// expected to give the style_fresh colours checked below.
		new DataInfo(RuntimeEnvironment.getApplication()).setTheme(3);
		A_Main main = launch();
		// the grid's buttons show one after another
		Thread.sleep(1500);
		// Thread.sleep passes only real time; idleFor then runs the main-looper tasks due within
		// two seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_title);
		assertEquals(3, tabs.getChildCount());
		assertEquals(main.getString(R.string.main_tab_favorites), ((TextView) tabs.getChildAt(0)).getText());
		MyViewPager pager = main.getViewPager();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// the current tab stands out in the theme's colours
		int fresh = main.getResources().getColor(R.color.style_fresh_text);
		// Tab 0 is not current, so its text is the theme text colour; the current tab 1 takes the
		// button back colour as its text, the swap that markTab makes.
		assertEquals(fresh, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.style_fresh_btn_back),
				((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		View root = main.getWindow().getDecorView();
		// the update action's view sits in the action bar
		assertTrue(root.findViewById(R.id.progress_stop).isShown());
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream(new File("target", "main_screen.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The third title's listener moves the pager to page 2.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void settingsStoreTheChoicesAndAThemeRestartsTheMainScreen() {
		A_Main main = launch();
		DataInfo info = main.getInfo();
		// Stored directly, without the switch, before settings open.
		info.setAutoQuickTool(true);
		// Item 2 opens the settings fragment, and the idle runs its transaction.
		assertTrue(shadowOf(main).clickMenuItem(2));
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.set_reboot_auto_start_cb).performClick();
		main.findViewById(R.id.set_exit_when_copy_text).performClick();
		// A new DataInfo reads only what was committed.
		assertTrue(new DataInfo(main).getBootStart());
		assertTrue(new DataInfo(main).getIsExitWhenCopy());

		main.findViewById(R.id.set_quick_tool_notibar).performClick();
		assertEquals(1, new DataInfo(main).getQuickToolType());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// 79979 is also the id that A_Main.closeQuickTool cancels.
		assertNotNull(shadowOf(nm).getNotification(79979));
		main.findViewById(R.id.set_quick_tool_floatbar).performClick();
		assertEquals(0, new DataInfo(main).getQuickToolType());
		// Choosing the floating button cancels the notification and starts S_QuickToolPop.
		assertNull(shadowOf(nm).getNotification(79979));
		assertEquals(S_QuickToolPop.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());

		Spinner themes = (Spinner) main.findViewById(R.id.set_theme_infalte_lay);
		// Thirteen choices, matching theme indexes 0 to 12.
		assertEquals(13, themes.getCount());
		themes.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, new DataInfo(main).getInfoTheme());
		// A new theme finishes this activity and starts A_Main again, so its onCreate applies the
		// theme before any view is made.
		assertTrue(main.isFinishing());
		assertEquals(A_Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpShowsTheHelpPage() {
		A_Main main = launch();
		assertTrue(shadowOf(main).clickMenuItem(3));
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(A_FunctionNavigation.class.getName(), help.getComponent().getClassName());
		A_FunctionNavigation page = Robolectric.buildActivity(A_FunctionNavigation.class, help).setup().get();
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		// The help text view is the first child of the content's first child.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(page.getString(R.string.main_help_text), text.getText().toString());
	}

	@Test
	public void addGivesABlankCustomRowAndBackClosesTheSettingsFirst() {
		A_Main main = launch();
		ViewGroup customList = (ViewGroup) main.findViewById(R.id.frag_custom_infalteLay);
		// One row before Add is pressed.
		assertEquals(1, customList.getChildCount());
		assertTrue(shadowOf(main).clickMenuItem(1));
		assertEquals(2, main.getViewPager().getCurrentItem());
		// Add moved to page 2 and added a row with empty text.
		assertEquals(2, customList.getChildCount());
		assertEquals("", ((TextView) customList.getChildAt(1).findViewById(R.id.custom_textview)).getText().toString());

		shadowOf(main).clickMenuItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.set_theme_infalte_lay));
		// First back: the settings fragment is on the back stack, so it is popped and the activity
		// stays.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.findViewById(R.id.set_theme_infalte_lay));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// Second back: there is no back stack and both page states are at their starting values,
		// so super finishes the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void quickToolSwitchStartsTheChosenToolAndStopsIt() {
		A_Main main = launch();
		CompoundButton quickTool = (CompoundButton) main.findViewById(R.id.main_quick_tool_switch);
		// The click turns the switch on; the kind defaults to 0, so the floating button service
		// starts.
		quickTool.performClick();
		assertTrue(new DataInfo(main).isAutoQuickTool());
		assertEquals(S_QuickToolPop.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		quickTool.performClick();
		assertFalse(new DataInfo(main).isAutoQuickTool());
		// Turning the switch off sends the stop broadcast.
		Intent stop = shadowOf(main).getBroadcastIntents().get(0);
		assertEquals(S_QuickToolPop.FILTER_STOP, stop.getAction());
	}

	@Test
	public void aSwipeTurnsThePageOnlyWhilePagingIsEnabled() {
		A_Main main = launch();
		MyViewPager pager = main.getViewPager();
		main.getViewPager().setPagingEnabled(false);
		swipeLeft(pager);
		// With paging off, the pager ignores the touches and stays on page 1.
		assertEquals(1, pager.getCurrentItem());
		pager.setPagingEnabled(true);
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
	}

	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		// For w = 1000, the finger goes down at x 900, moves through 800, 700 and on down to 100
		// in steps 10 ms apart, and lifts at 100 at 100 ms; the second of idling lets the page
		// settle.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
