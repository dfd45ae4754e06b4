package com.minefen.DataInformation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The symbol editor's symbols, in their own database (table symbol, categories 1 to 6 in the order
 * of the custom_ex_list arrays), filled from assets/symbols.txt on first open. Read only, so the
 * editor keeps one instance open.
 */
public class DBManager_Custom extends SQLiteOpenHelper {

	private static final String TABLE = "symbol";

	private Context context;

	public DBManager_Custom(Context _context) {
		super(_context.getApplicationContext(), "emoticon_symbols.db", null, 1);
		context = _context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " content TEXT NOT NULL, category INTEGER NOT NULL)");
		// one "<category>\t<content>" a line
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("symbols.txt"), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int tab = line.indexOf('\t');
					if (tab <= 0)
						continue;
					ContentValues values = new ContentValues();
					values.put("category", Integer.parseInt(line.substring(0, tab).trim()));
					values.put("content", line.substring(tab + 1));
					db.insert(TABLE, null, values);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read assets/symbols.txt", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing of the user's here: a new version simply reloads the symbols
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Symbols of one editor category, in file order, with column content.
	 */
	public Cursor getCategoryResult(int category) {
		return getReadableDatabase().query(TABLE, new String[] { "content" }, "category = ?",
				new String[] { String.valueOf(category) }, null, null, "_id");
	}
}
