package com.minefen.DataInformation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The symbol editor's symbols, in their own database (table symbol, categories 1 to 6 in the order
 * of the custom_ex_list arrays), filled from assets/symbols.txt on first open. Read only, so the
 * editor keeps one instance open.
 */
public class DBManager_Custom extends SQLiteOpenHelper {

	private static final String TABLE = "symbol";

	private Context context;

	public DBManager_Custom(Context _context) {
		// A file of its own, so its version and onCreate are independent of emoticon.db.
		super(_context.getApplicationContext(), "emoticon_symbols.db", null, 1);
		context = _context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " content TEXT NOT NULL, category INTEGER NOT NULL)");
		// Same line format as the emoticon asset. An unreadable file or a bad category throws, and
		// the table creation rolls back.
		for (String[] entry : DBManager.readAsset(context, "symbols.txt")) {
			ContentValues values = new ContentValues();
			values.put("category", Integer.parseInt(entry[0]));
			values.put("content", entry[1]);
			db.insert(TABLE, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one version so far
	}

	/**
	 * Symbols of one editor category, in file order, with column content.
	 */
	public Cursor getCategoryResult(int category) {
		// The first call creates and fills the database.
		return getReadableDatabase().query(TABLE, new String[] { "content" }, "category = ?",
				new String[] { String.valueOf(category) }, null, null, "_id");
	}
}
