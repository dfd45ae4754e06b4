/*
 * Runs A_Main's three pager tabs under Robolectric: favorites (page 0), the category grid (page 1)
 * and the custom list (page 2), along with the settings backup. Tests seed the database through
 * DBManager before start(), then click views and compare what the views show with what the
 * database holds. Writes made by clicks may land later, so checks on them poll with waitFor, which
 * keeps idling the main looper. Helpers find pager fragments by the FragmentPagerAdapter tag, read
 * categories and favorites with a fresh DBManager closed by GC, and flatten view trees into their
 * texts. The controller field is kept so tests can pause and resume the activity.
 */
package com.minefen.emoticon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minefen.DataInformation.DBManager;
import com.minefen.DataInformation.DBManagerTest;
import com.minefen.DataInformation.DBManager_Custom;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {

	// ---- helpers ----
	private ActivityController<A_Main> controller;

	/**
	 * The 1300 ms sleep lets startup work that does not run on the main thread finish before the
	 * looper is idled, so the tabs are filled when the test begins.
	 */
	private A_Main start() throws Exception {
		controller = Robolectric.buildActivity(A_Main.class).setup();
		Thread.sleep(1300);
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Uses the tag FragmentPagerAdapter gives a page, "android:switcher:<pager id>:<position>",
	 * which returns null for a page that was never created.
	 */
	private static Fragment page(A_Main m, int p) {
		return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + p);
	}

	private static DBManager db() {
		return new DBManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Package-visible so ServicesTest can check update results; in these tests category 0 holds
	 * the custom entries and 1 onward the built-in ones.
	 */
	static List<String> category(int cat) {
		DBManager d = db();
		List<String> l = DBManagerTest.contents(d.getCategoryResult(cat));
		d.GC();
		return l;
	}

	private static List<String> favorites() {
		DBManager d = db();
		List<String> l = DBManagerTest.contents(d.getFavoritesResult());
		d.GC();
		return l;
	}

	/**
	 * The condition is checked before each sleep, and every 20 ms pass idles the main looper so
	 * posted callbacks run; the test fails after 5 s.
	 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * Depth-first, in child order; any TextView, including an EditText or a CheckBox, counts as a
	 * leaf and its children are not visited.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// opens the category's list from the grid and returns it
	private static ListView openSub(A_Main main, int major, String name) {
		View root = page(main, 1).getView();
		((ViewGroup) root.findViewById(R.id.list_major_detail_linlay)).getChildAt(major).performClick();
		ViewGroup grid = (ViewGroup) root.findViewById(R.id.category_tab_lay);
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++)
				if (((TextView) row.getChildAt(i)).getText().toString().equals(name)) {
					row.getChildAt(i).performClick();
					return (ListView) root.findViewById(R.id.active_phiz_list);
				}
		}
		throw new AssertionError("no subcategory " + name);
	}

	// ---- job 2 ----
	@Test
	public void categoryTabsShowSubcategoriesThatOpenTheirListsAndBackReturns() throws Exception {
		A_Main main = start();
		// An entry's position in class_titles plus one is its database category, so index 0 is
		// category 1.
		List<String> all = Arrays.asList(main.getResources().getStringArray(R.array.class_titles));
		int[] arrays = { R.array.class_titles_mind, R.array.class_titles_action, R.array.class_titles_animal,
				R.array.class_titles_other };
		View root = page(main, 1).getView();
		// The four major tabs map in order to the four per-tab title arrays.
		for (int major = 0; major < 4; major++) {
			((ViewGroup) root.findViewById(R.id.list_major_detail_linlay)).getChildAt(major).performClick();
			List<String> names = texts(root.findViewById(R.id.category_tab_lay));
			assertEquals(Arrays.asList(main.getResources().getStringArray(arrays[major])), names);
			for (String name : names) {
				ListView list = openSub(main, major, name);
				assertEquals(name, ((TextView) root.findViewById(R.id.active_phiz_list_title)).getText().toString());
				List<String> shown = new ArrayList<String>();
				for (int i = 0; i < list.getAdapter().getCount(); i++)
					shown.add(texts(list.getAdapter().getView(i, null, list)).get(0));
				assertEquals(name, category(all.indexOf(name) + 1), shown);
				// Back must restore the grid and drop the list from the fragment's view.
				main.onBackPressed();
				assertNotNull(root.findViewById(R.id.category_tab_lay));
				assertNull(root.findViewById(R.id.active_phiz_list));
			}
		}
		Fragment cat = page(main, 1);
		// Detaching and reattaching rebuilds the fragment's view, which must come back showing the
		// grid.
		main.getSupportFragmentManager().beginTransaction().detach(cat).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(cat).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(cat.getView().findViewById(R.id.category_tab_lay));
	}

	// ---- job 3 ----
	@Test
	public void tapCopiesExitOnCopySendsTaskBackLongPressShowsText() throws Exception {
		A_Main main = start();
		// "Happy" sits under major tab 0 and is category 1.
		ListView list = openSub(main, 0, "Happy");
		View row = list.getAdapter().getView(0, null, list);
		TextView entry = (TextView) row.findViewById(R.id.ada_btn);
		String text = category(1).get(0);
		entry.performClick();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(text, clip.getText().toString());
		// The exit-on-copy setting is off at first, so a copy keeps the task in front.
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.getInfo().setIsExitWhenCopy(true);
		entry.performClick();
		assertTrue(shadowOf(main).isTaskMovedToBack());
		// The long press must be consumed and opens a dialog showing the full entry.
		assertTrue(entry.performLongClick());
		assertEquals(text, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// ---- job 4 ----
	@Test
	public void starInCategoryListStoresFavouriteShownOnFavoritesTab() throws Exception {
		A_Main main = start();
		// "Cat" sits under major tab 2 and is category 11.
		ListView list = openSub(main, 2, "Cat");
		final String text = category(11).get(1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.ada_cb).performClick();
		waitFor(() -> favorites().contains(text));
		((ViewGroup) main.findViewById(R.id.main_tab_title)).getChildAt(0).performClick();
		idle();
		assertEquals(0, main.getViewPager().getCurrentItem());
		assertTrue(texts(page(main, 0).getView()).contains(text));
	}

	// ---- job 5 ----
	@Test
	public void favoritesTabLaysShortTwoToARowLongOneAndLongPressRemoves() throws Exception {
		// Lengths 20, 14, 5, 15 and 2. Entries up to 14 characters pair up two per row (14 with
		// 5), the odd one out (":)") sits alone, and entries of 15 or more each take a row, after
		// the short ones.
		DBManager d = db();
		for (String t : new String[] { "aaaaaaaaaaaaaaaaaaaa", "abcdefghijklmn", "(^_^)", "abcdefghijklmno", ":)" })
			d.insertOrUpdateCustom("", t, true);
		d.GC();
		A_Main main = start();
		ViewGroup rows = (ViewGroup) page(main, 0).getView().findViewById(R.id.favorites_lin_lay);
		List<List<String>> shown = new ArrayList<List<String>>();
		for (int i = 0; i < rows.getChildCount(); i++)
			shown.add(texts(rows.getChildAt(i)));
		assertEquals(Arrays.asList(Arrays.asList("abcdefghijklmn", "(^_^)"), Arrays.asList(":)"),
				Arrays.asList("aaaaaaaaaaaaaaaaaaaa"), Arrays.asList("abcdefghijklmno")), shown);
		ViewGroup first = (ViewGroup) rows.getChildAt(0);
		// Child 1 of the first row wraps the "(^_^)" view; the negative button confirms removal,
		// and the row then keeps only its other entry.
		assertTrue(((ViewGroup) first.getChildAt(1)).getChildAt(0).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(favorites().contains("(^_^)"));
		assertEquals(Arrays.asList("abcdefghijklmn"), texts(first));
	}

	// ---- job 6 ----
	@Test
	public void customTabListsEntriesBlankRowHintAndLongPressDeletes() throws Exception {
		A_Main main = start();
		// On an empty custom table the tab shows one blank row, and tapping it only gives a hint
		// toast.
		ViewGroup rows = (ViewGroup) page(main, 2).getView().findViewById(R.id.frag_custom_infalteLay);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.custom_textview).performClick();
		assertEquals(str(R.string.custom_never_edit), ShadowToast.getTextOfLatestToast());

		String starter = category(1).get(0);
		DBManager d = db();
		// A custom copy of a built-in entry, to show that deleting it leaves the original in
		// category 1.
		d.insertOrUpdateCustom("", starter, false);
		d.insertOrUpdateCustom("", "mine", false);
		d.GC();
		// Pause and resume make the tab reload its rows from the database.
		controller.pause().resume();
		idle();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.custom_textview)).getText().toString());
		assertEquals(Arrays.asList(starter, "mine"), shown);
		assertTrue(rows.getChildAt(0).findViewById(R.id.custom_textview).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("mine"), category(0));
		assertTrue(category(1).contains(starter));
		// The deleted row is hidden as GONE rather than removed, so child 0 is still there.
		assertEquals(View.GONE, rows.getChildAt(0).getVisibility());
	}

	/**
	 * Reads the fragment's private mPopupWindow, which can be null before a symbol category has
	 * first been opened.
	 */
	private static PopupWindow popup(Fragment custom) throws Exception {
		Field f = custom.getClass().getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		return (PopupWindow) f.get(custom);
	}

	/**
	 * Sends an ACTION_DOWN at (10, 10) to the pager; a false return is taken as paging being off.
	 */
	private static boolean pagingOn(A_Main main) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
		return main.getViewPager().onTouchEvent(down);
	}

	// ---- job 7 ----
	@Test
	public void editButtonEditsWithSymbolPopupAndOkOrBackSaves() throws Exception {
		A_Main main = start();
		final Fragment custom = page(main, 2);
		View root = custom.getView();
		View row = ((ViewGroup) root.findViewById(R.id.frag_custom_infalteLay)).getChildAt(0);
		// Entering edit mode turns paging off and hides the tab titles and the quick tool switch.
		row.findViewById(R.id.custom_edit).performClick();
		assertFalse(pagingOn(main));
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_title).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_quick_tool_switch).getVisibility());

		((ViewGroup) root.findViewById(R.id.custom_block_category_list)).getChildAt(0).performClick();
		waitFor(() -> popup(custom) != null && popup(custom).isShowing());
		TextView symbol = (TextView) ((ViewGroup) ((ViewGroup) popup(custom).getContentView()
				.findViewById(R.id.custom_block_category_content_lin)).getChildAt(0)).getChildAt(0);
		String s = symbol.getText().toString();
		EditText edit = (EditText) root.findViewById(R.id.custom_block_edit);
		// With "ab" and the caret at 1, the symbol goes in at the caret, giving "a"+s+"b", and the
		// caret moves to just after it at 1+s.length().
		edit.setText("ab");
		edit.setSelection(1);
		symbol.performClick();
		assertEquals("a" + s + "b", edit.getText().toString());
		assertEquals(1 + s.length(), edit.getSelectionEnd());

		// OK saves into category 0, turns paging and the hidden bars back on, and closes the
		// popup.
		root.findViewById(R.id.custom_edit_ok).performClick();
		waitFor(() -> category(0).equals(Arrays.asList("a" + s + "b")));
		assertTrue(pagingOn(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_title).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_quick_tool_switch).getVisibility());
		assertFalse(popup(custom).isShowing());

		row.findViewById(R.id.custom_edit).performClick();
		edit.setText("changed");
		// Back while editing also saves the text, and the row shows the new value.
		main.onBackPressed();
		waitFor(() -> category(0).equals(Arrays.asList("changed")));
		assertEquals("changed", ((TextView) row.findViewById(R.id.custom_textview)).getText().toString());
	}

	// ---- job 9 ----
	@Test
	public void backupThenRestoreBringsBackDeletedCustomEntry() throws Exception {
		DBManager d = db();
		d.insertOrUpdateCustom("", "keep me", false);
		d.GC();
		A_Main main = start();
		// Menu item 2 opens the settings view holding the backup and recover buttons.
		shadowOf(main).clickMenuItem(2);
		idle();
		View recover = main.findViewById(R.id.set_backup_recover);
		// Recovering before any backup exists reports that there is no file.
		recover.performClick();
		waitFor(() -> str(R.string.set_recovery_no_file).equals(ShadowToast.getTextOfLatestToast()));
		// A plain file at the backup folder's path keeps the folder from being made; deleting it
		// lets the next backup succeed.
		File blocker = new File(Environment.getExternalStorageDirectory(), "shaun_z_emoticon");
		blocker.getParentFile().mkdirs();
		assertTrue(blocker.createNewFile()); // no folder can be made: the backup fails
		main.findViewById(R.id.set_backup_backup).performClick();
		waitFor(() -> str(R.string.set_backup_fail).equals(ShadowToast.getTextOfLatestToast()));
		blocker.delete();
		main.findViewById(R.id.set_backup_backup).performClick();
		waitFor(() -> str(R.string.set_backup_ok).equals(ShadowToast.getTextOfLatestToast()));
		d = db();
		// Removes the custom entry so that only the restore can bring it back.
		d.deleteContent("keep me", 0);
		d.GC();
		assertEquals(0, category(0).size());
		recover.performClick();
		waitFor(() -> str(R.string.set_recovery_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("keep me"), category(0));
	}

	// ---- rules the jobs rest on ----

	// EmoAdapter: the star shows the stored flag and a recycled row acts on its own entry
	@Test
	public void categoryListStarShowsStoredFlagAndRecycledRowsActOnTheirEntry() throws Exception {
		// Read before start so the list order is known; entry 0 is starred in the database.
		final List<String> happy = category(1);
		DBManager d = db();
		d.setFavorites(happy.get(0), true);
		d.GC();
		A_Main main = start();
		ListView list = openSub(main, 0, "Happy");
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((CheckBox) row.findViewById(R.id.ada_cb)).isChecked());
		// Passing the row back as convertView must rebind that same view to entry 1, including
		// clearing the star.
		assertSame(row, list.getAdapter().getView(1, row, list));
		assertEquals(happy.get(1), ((TextView) row.findViewById(R.id.ada_btn)).getText().toString());
		assertFalse(((CheckBox) row.findViewById(R.id.ada_cb)).isChecked());
		row.findViewById(R.id.ada_cb).performClick();
		// Starring through the reused row marks entry 1, so favorites hold entries 0 and 1.
		waitFor(() -> favorites().equals(happy.subList(0, 2)));
		// Binding the row back to entry 0 and tapping it unstars entry 0, leaving only entry 1.
		list.getAdapter().getView(0, row, list);
		row.findViewById(R.id.ada_cb).performClick();
		waitFor(() -> favorites().equals(happy.subList(1, 2)));
	}

	// copy from the other lists: Custom follows the exit setting, Favorites always sends the task back
	@Test
	public void customCopyKeepsTaskFavoritesCopySendsItBack() throws Exception {
		DBManager d = db();
		// Both entries are starred, so "mine" and "fav" share the first favorites row, with "fav"
		// in position 1.
		d.insertOrUpdateCustom("", "mine", true);
		d.insertOrUpdateCustom("", "fav", true);
		d.GC();
		A_Main main = start();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		ViewGroup rows = (ViewGroup) page(main, 2).getView().findViewById(R.id.frag_custom_infalteLay);
		rows.getChildAt(0).findViewById(R.id.custom_textview).performClick();
		assertEquals("mine", clip.getText().toString());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		ViewGroup favs = (ViewGroup) page(main, 0).getView().findViewById(R.id.favorites_lin_lay);
		((ViewGroup) ((ViewGroup) favs.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		assertEquals("fav", clip.getText().toString());
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	// Custom rows: the star stores the flag, and an edit keeps it and stores ' as `
	@Test
	public void customRowStarStoresFlagAndEditKeepsItWithQuoteAsBacktick() throws Exception {
		DBManager d = db();
		d.insertOrUpdateCustom("", "x", false);
		d.GC();
		A_Main main = start();
		View root = page(main, 2).getView();
		View row = ((ViewGroup) root.findViewById(R.id.frag_custom_infalteLay)).getChildAt(0);
		// The row's star button sets the flag on the stored entry.
		row.findViewById(R.id.custom_set_favorites).performClick();
		waitFor(() -> favorites().equals(Arrays.asList("x")));
		row.findViewById(R.id.custom_edit).performClick();
		// The edit must still save after the activity was paused and resumed mid-edit.
		controller.pause().resume(); // left and resumed mid-edit
		idle();
		((EditText) root.findViewById(R.id.custom_block_edit)).setText("it's");
		root.findViewById(R.id.custom_edit_ok).performClick();
		// The apostrophe is stored as a backtick, and the entry keeps its favorite flag.
		waitFor(() -> favorites().equals(Arrays.asList("it`s")) && category(0).equals(Arrays.asList("it`s")));
		row = ((ViewGroup) root.findViewById(R.id.frag_custom_infalteLay)).getChildAt(0);
		assertEquals("it`s", ((TextView) row.findViewById(R.id.custom_textview)).getText().toString());
	}

	// a long multi-line entry takes the smallest text size as pixels, also on a dense screen
	@Test
	public void longMultiLineEntryGetsSmallestSizeOnDenseScreen() throws Exception {
		// Dense-screen qualifiers are set before the activity is built; the expected size is the
		// dimension in pixels, so any further scaling would change it.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		DBManager d = db();
		d.insertOrUpdateCustom("", "0123456789\n0123456789\n0123456789", true);
		d.GC();
		A_Main main = start();
		float px = main.getResources().getDimension(R.dimen.text_size_over10);
		ViewGroup favs = (ViewGroup) page(main, 0).getView().findViewById(R.id.favorites_lin_lay);
		TextView fav = (TextView) ((ViewGroup) ((ViewGroup) favs.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(px, fav.getTextSize(), 0.01f);
		ViewGroup rows = (ViewGroup) page(main, 2).getView().findViewById(R.id.frag_custom_infalteLay);
		assertEquals(px, ((TextView) rows.getChildAt(0).findViewById(R.id.custom_textview)).getTextSize(), 0.01f);
	}

	// symbol popup: each editor category shows its own symbols, five to a row; the close icon
	// dismisses it; after the app was left and resumed a symbol still reaches the open editor
	@Test
	public void symbolPopupShowsEachCategoryAndFeedsTheOpenEditor() throws Exception {
		// Editor category c shows DBManager_Custom category c+1.
		DBManager_Custom symbols = new DBManager_Custom(RuntimeEnvironment.getApplication());
		A_Main main = start();
		final Fragment custom = page(main, 2);
		View root = custom.getView();
		View row = ((ViewGroup) root.findViewById(R.id.frag_custom_infalteLay)).getChildAt(0);
		row.findViewById(R.id.custom_edit).performClick();
		ViewGroup cats = (ViewGroup) root.findViewById(R.id.custom_block_category_list);
		assertEquals(6, cats.getChildCount());
		for (int c = 0; c < 6; c++) {
			cats.getChildAt(c).performClick();
			final List<String> expected = DBManagerTest.contents(symbols.getCategoryResult(c + 1));
			waitFor(() -> popup(custom) != null && popup(custom).isShowing()
					&& texts(popup(custom).getContentView().findViewById(R.id.custom_block_category_content_lin)).equals(expected));
			ViewGroup table = (ViewGroup) popup(custom).getContentView().findViewById(R.id.custom_block_category_content_lin);
			for (int r = 0; r < table.getChildCount(); r++)
				assertTrue(((ViewGroup) table.getChildAt(r)).getChildCount() <= 5);
		}
		// The close icon must dismiss the popup.
		popup(custom).getContentView().findViewById(R.id.custom_pop_list_exit).performClick();
		assertFalse(popup(custom).isShowing());
		((EditText) root.findViewById(R.id.custom_block_edit)).setText("a");
		// Saves "a" so that after resume the editor opens with that text.
		root.findViewById(R.id.custom_edit_ok).performClick();

		controller.pause().resume();
		idle();
		((ViewGroup) root.findViewById(R.id.frag_custom_infalteLay)).getChildAt(0).findViewById(R.id.custom_edit).performClick();
		ViewGroup frame = (ViewGroup) ((ViewGroup) root).getChildAt(0);
		View editor = frame.getChildAt(frame.getChildCount() - 1); // the edit block on screen
		assertEquals(View.VISIBLE, editor.getVisibility());
		assertSame(editor, frame.findViewById(R.id.custom_edit_block)); // the earlier block is gone
		// A long press on the category is consumed and must not break the click that follows.
		assertTrue(((ViewGroup) editor.findViewById(R.id.custom_block_category_list)).getChildAt(0).performLongClick());
		((EditText) editor.findViewById(R.id.custom_block_edit)).setSelection(1);
		((ViewGroup) editor.findViewById(R.id.custom_block_category_list)).getChildAt(0).performClick();
		waitFor(() -> popup(custom) != null && popup(custom).isShowing());
		TextView symbol = (TextView) ((ViewGroup) ((ViewGroup) popup(custom).getContentView()
				.findViewById(R.id.custom_block_category_content_lin)).getChildAt(0)).getChildAt(0);
		symbol.performClick();
		final String s = symbol.getText().toString();
		main.onBackPressed();
		waitFor(() -> category(0).equals(Arrays.asList("a" + s)));
	}
}
