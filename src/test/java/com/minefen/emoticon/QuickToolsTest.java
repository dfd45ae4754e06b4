/*
 * Drives the quick tools from outside. S_QuickToolPop is started as a service, and its floating
 * window is reached through the shadow window manager. The notification is built by QuickToolNoti
 * and its remote views are inflated for clicking. A_ShowFavorites is opened after favourites are
 * marked through DBManager, and boot is simulated by broadcasting ACTION_BOOT_COMPLETED with
 * settings stored through DataInfo. Started activities and services are read one at a time from
 * the application's shadow, each read taking the next one.
 */
package com.minefen.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minefen.DataInformation.DBManager;
import com.minefen.DataInformation.DataInfo;
import com.minefen.DataInformation.QuickToolNoti;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 12 (floating button), 13 (notification), 14 (favourites popup), 15 (start at boot). */
@RunWith(RobolectricTestRunner.class)
public class QuickToolsTest {

	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String startedClass(Intent i) {
		// Returns null when nothing was started, so assertNull can use the result.
		return i == null ? null : i.getComponent().getClassName();
	}

	S_QuickToolPop startPop() {
		// create and then onStartCommand with flags 0 and start id 1, as a real start would do.
		return Robolectric.buildService(S_QuickToolPop.class, new Intent(app, S_QuickToolPop.class))
				.create().startCommand(0, 1).get();
	}

	static List<View> views(S_QuickToolPop svc) {
		Object wm = svc.getSystemService(Context.WINDOW_SERVICE);
		// The views the service has added to the window manager.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	// x and y are screen points; the button moves with its window, so the finger stays on it
	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		// obtain sets x and y as the raw screen point; setLocation moves only the view-relative
		// point, to (1, 1) inside the button.
		e.setLocation(1, 1);
		v.dispatchTouchEvent(e);
	}

	@Test
	public void job12_floatingButtonTapDragAndStop() {
		S_QuickToolPop svc = startPop();
		// One window, a layout whose first child is the button.
		assertEquals(1, views(svc).size());
		ViewGroup layout = (ViewGroup) views(svc).get(0);
		View button = layout.getChildAt(0);

		button.performClick();
		Intent fav = shadowOf(app).getNextStartedActivity();
		assertEquals(A_ShowFavorites.class.getName(), startedClass(fav));
		// Started from a service context, so the intent needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((fav.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		DisplayMetrics dm = svc.getResources().getDisplayMetrics();
		int img = (int) svc.getResources().getDimension(R.dimen.my_pop_btn_size);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layout.getLayoutParams();
		assertEquals(dm.widthPixels, lp.width); // widened for the slide, then back after both slides
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds later the window is back to the button's size.
		assertEquals(img, lp.width);

		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// A down and an up at the same point count as a tap, which opens the favourites again.
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		idle();
		assertEquals(A_ShowFavorites.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_MOVE, 10 + 5000, 10 + 5000);
		// A move of 5000 px right and down stops the window at x = widthPixels - img and y =
		// heightPixels / 2 - img.
		assertEquals(dm.widthPixels - img, lp.x);
		assertEquals(dm.heightPixels / 2 - img, lp.y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a pause mid-drag
		touch(button, MotionEvent.ACTION_UP, 10 + 5000, 10 + 5000);
		idle();
		// Releasing after a drag shows no dialog and starts no activity.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The stop broadcast removes the window, and the service stops itself.
		app.sendBroadcast(new Intent(S_QuickToolPop.FILTER_STOP));
		idle();
		assertTrue(views(svc).isEmpty());
		assertTrue(shadowOf(svc).isStoppedBySelf());
	}

	@Test
	public void dragMovesByStepsAndStopsAtTopLeft() {
		S_QuickToolPop svc = startPop();
		ViewGroup layout = (ViewGroup) views(svc).get(0);
		View button = layout.getChildAt(0);
		DisplayMetrics dm = svc.getResources().getDisplayMetrics();
		int img = (int) svc.getResources().getDimension(R.dimen.my_pop_btn_size);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layout.getLayoutParams();
		int y0 = lp.y;
		touch(button, MotionEvent.ACTION_DOWN, 100, 100);
		// Each move shifts the window by the change in the raw point, first (10, 20) and then (5,
		// 10), so x goes 0, 10, 15 and y rises by 30.
		touch(button, MotionEvent.ACTION_MOVE, 110, 120);
		touch(button, MotionEvent.ACTION_MOVE, 115, 130);
		assertEquals(15, lp.x);
		assertEquals(y0 + 30, lp.y);
		// A far move up and to the left stops at x 0 and y -heightPixels / 2 + img.
		touch(button, MotionEvent.ACTION_MOVE, -5000, -5000);
		assertEquals(0, lp.x);
		assertEquals(-dm.heightPixels / 2 + img, lp.y);
	}

	@Test
	public void longPressOffersMainScreenAndClose() {
		S_QuickToolPop svc = startPop();
		View button = ((ViewGroup) views(svc).get(0)).getChildAt(0);
		button.performLongClick();
		// Neutral opens A_Main and keeps the floating window.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(A_Main.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
		assertEquals(1, views(svc).size());

		button.performLongClick();
		// Negative removes the window and stops the service.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(views(svc).isEmpty());
		assertTrue(shadowOf(svc).isStoppedBySelf());
	}

	@Test
	public void job13_notificationTargetsAndClose() {
		new QuickToolNoti(app);
		Notification n = shadowOf(nm).getNotification(79979);
		// The flags are exactly FLAG_NO_CLEAR, so clearing all notifications leaves this one.
		assertEquals(Notification.FLAG_NO_CLEAR, n.flags);
		// apply inflates the remote layout into real views, so its click intents can be fired.
		View remote = n.contentView.apply(app, new FrameLayout(app));
		int[] ids = { R.id.notifi_logo, R.id.notifi_show_favorites, R.id.notifi_close_noti };
		Class<?>[] targets = { A_Main.class, A_ShowFavorites.class, A_CloseNotification.class };
		Intent close = null;
		for (int i = 0; i < ids.length; i++) {
			remote.findViewById(ids[i]).performClick();
			idle();
			// Each click starts one activity, checked in order against targets; the last one, the
			// closing activity, is kept.
			close = shadowOf(app).getNextStartedActivity();
			assertEquals(targets[i].getName(), startedClass(close));
		}
		A_CloseNotification closer = Robolectric.buildActivity(A_CloseNotification.class, close).setup().get();
		// Starting A_CloseNotification cancels the notification and finishes the activity at once.
		assertNull(shadowOf(nm).getNotification(79979));
		assertTrue(closer.isFinishing());
	}

	A_ShowFavorites showFavorites(String... favourites) {
		DBManager db = new DBManager(app);
		for (String f : favourites)
			db.setFavorites(f, true);
		// Closes this connection before the activity reads the favourites.
		db.GC();
		A_ShowFavorites act = Robolectric.buildActivity(A_ShowFavorites.class,
				new Intent(app, A_ShowFavorites.class)).setup().get();
		idle(); // the rows are built in a posted runnable
		return act;
	}

	@Test
	public void job14_favouritesAreCopyButtons() {
		A_ShowFavorites shown = showFavorites("(＾▽＾)");
		LinearLayout lay = (LinearLayout) shown.findViewById(R.id.generic_lay);
		assertEquals(1, lay.getChildCount());
		assertTrue(lay.getChildAt(0).getGlobalVisibleRect(new Rect()));
		ViewGroup cell = (ViewGroup) ((ViewGroup) lay.getChildAt(0)).getChildAt(0);
		cell.getChildAt(0).performClick();
		ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// A tap copies the text to the clipboard and shows this toast.
		assertEquals("(＾▽＾)", cb.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("  \n(＾▽＾)\ncopied to the clipboard", ShadowToast.getTextOfLatestToast());
		// Copying also moves the task to the back.
		assertTrue(shadowOf(shown).isTaskMovedToBack());
	}

	static String text(LinearLayout lay, int row, int col) {
		ViewGroup cell = (ViewGroup) ((ViewGroup) lay.getChildAt(row)).getChildAt(col);
		return ((TextView) cell.getChildAt(0)).getText().toString();
	}

	@Test
	public void shortFavouritesPairUpLongOnesStandAloneAndBackHides() {
		// lengths 5, 14, 15 (long), 5, 20 (long)
		A_ShowFavorites shown = showFavorites("(＾▽＾)", "ヽ(￣д￣;)ノ=3=3=3", "( ・ω・)o-{{[〃]}}", "(≧▽≦)",
				"♪┏(・o･)┛♪┗ ( ･o･) ┓♪");
		LinearLayout lay = (LinearLayout) shown.findViewById(R.id.generic_lay);
		// Five favourites give four rows: two cells in the first row and one in each of the
		// others.
		assertEquals(4, lay.getChildCount());
		int[] perRow = { 2, 1, 1, 1 };
		for (int r = 0; r < 4; r++)
			assertEquals(perRow[r], ((ViewGroup) lay.getChildAt(r)).getChildCount());
		assertEquals("ヽ(￣д￣;)ノ=3=3=3", text(lay, 1, 0));
		assertEquals("( ・ω・)o-{{[〃]}}", text(lay, 3, 0));
		assertFalse(shadowOf(shown).isTaskMovedToBack());
		// The back key moves the task to the back rather than finishing.
		shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(shown).isTaskMovedToBack());
	}

	@Test
	public void job15_bootStartsChosenQuickToolOnlyWhenOn() {
		DataInfo info = new DataInfo(app);
		info.setQuickToolType(0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Boot start is off by default, so boot starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		info.setBootStart(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// With boot start on and kind 0, boot starts the floating button service.
		assertEquals(S_QuickToolPop.class.getName(), startedClass(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void bootWithNotificationKindPostsNotification() {
		DataInfo info = new DataInfo(app);
		info.setBootStart(true);
		info.setQuickToolType(1);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNotNull(shadowOf(nm).getNotification(79979));
		// Kind 1 posts the notification and starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
