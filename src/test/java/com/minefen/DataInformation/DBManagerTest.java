/*
 * Runs DBManager against a database built from the starter asset on first open. The tests check
 * the starting categories, duplicate handling in insertNewContent, and the custom entry cycle of
 * insert, update by old text, favourite and delete. They also check that each editor category of
 * DBManager_Custom has symbols. Each test closes the connection it opens.
 */
package com.minefen.DataInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	// the content column of a cursor, which it closes; the app's tests share it
	public static List<String> contents(Cursor cursor) {
		List<String> list = new ArrayList<String>();
		// Walks from the first row until it is past the last; an empty cursor adds nothing.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			list.add(cursor.getString(cursor.getColumnIndex("content")));
		cursor.close();
		return list;
	}

	@Test
	public void everyCategoryStartsWithEntriesAndAnUpdateEntryIsStoredOncePerCategory() {
		DBManager db = new DBManager(context);
		for (int category = 1; category <= 43; category++)
			assertFalse(contents(db.getCategoryResult(category)).isEmpty());
		assertTrue(contents(db.getCategoryResult(0)).isEmpty());

		// The trailing line break is stripped, so the stored text is "(-_-)zzZ new", as the check
		// below expects.
		assertTrue(db.insertNewContent(5, "(-_-)zzZ new\n"));
		assertFalse(db.insertNewContent(5, "(-_-)zzZ new\n"));
		// The same text in another category counts as a new entry.
		assertTrue(db.insertNewContent(6, "(-_-)zzZ new\n"));
		assertTrue(contents(db.getCategoryResult(5)).contains("(-_-)zzZ new"));
		db.GC();
	}

	@Test
	public void customEntriesAreUpdatedByTheirOldTextFavouredAndDeleted() {
		DBManager db = new DBManager(context);
		// No category 0 row holds the empty text, so the update matches nothing and the text is
		// inserted.
		db.insertOrUpdateCustom("", "(o_o)", false);
		db.insertOrUpdateCustom("(o_o)", "(O_O) a long custom face", true);
		assertEquals(List.of("(O_O) a long custom face"), contents(db.getCategoryResult(0)));

		Cursor favorites = db.getFavoritesResult();
		favorites.moveToFirst();
		assertEquals(1, favorites.getCount());
		// Length counts code points: "(O_O)" is 5, and " a long custom face" adds 19, giving 24.
		assertEquals(24, favorites.getInt(favorites.getColumnIndex("length")));
		favorites.close();
		db.setFavorites("(O_O) a long custom face", false);
		assertTrue(contents(db.getFavoritesResult()).isEmpty());

		// The category does not match, so nothing is deleted and the custom row stays.
		db.deleteContent("(O_O) a long custom face", 1);
		assertEquals(1, contents(db.getCategoryResult(0)).size());
		db.deleteContent("(O_O) a long custom face", 0);
		assertTrue(contents(db.getCategoryResult(0)).isEmpty());
		db.GC();
	}

	@Test
	public void eachSymbolCategoryOfTheEditorHasSymbols() {
		DBManager_Custom symbols = new DBManager_Custom(context);
		// The category count comes from the editor's array, so categories 1 up to that length are
		// checked.
		int categories = context.getResources().getStringArray(com.minefen.emoticon.R.array.custom_ex_list_view).length;
		for (int category = 1; category <= categories; category++)
			assertFalse(contents(symbols.getCategoryResult(category)).isEmpty());
		symbols.close();
	}
}
