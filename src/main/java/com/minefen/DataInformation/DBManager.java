package com.minefen.DataInformation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon database: one row per entry in table emoticon, with its text, its character count,
 * its favourite flag (0 or 1) and its category (1 to 43, or 0 for the user's own entries). Each
 * instance holds its own connection, so every thread makes its own and calls GC when done.
 */
public class DBManager {

	private static final String DB_NAME = "emoticon.db";
	private static final String TABLE = "emoticon";
	private static final String BACKUP_DIR = "shaun_z_emoticon";

	private Context context;
	private SQLiteOpenHelper helper;

	public DBManager(Context _context) {
		context = _context.getApplicationContext();
		// Version 1 with an empty onUpgrade: onCreate runs only when emoticon.db does not exist
		// yet, so changed starter data reaches only a fresh or cleared database.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " content TEXT NOT NULL, length INTEGER NOT NULL,"
						+ " favorites INTEGER NOT NULL DEFAULT 0, category INTEGER NOT NULL)");
				loadStarterData(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// only one version so far
			}
		};
	}

	/**
	 * Opens lazily, and again after GC or a restore closed it. The class lock keeps two threads
	 * from running onCreate at once on first start.
	 */
	private SQLiteDatabase db() {
		// The lock is on the class, so it covers every instance, not just this one.
		synchronized (DBManager.class) {
			return helper.getWritableDatabase();
		}
	}

	// onCreate runs inside the helper's transaction.
	private void loadStarterData(SQLiteDatabase db) {
		// A category that is not a number makes parseInt throw, which rolls back the whole starter
		// load just like an unreadable asset.
		for (String[] entry : readAsset(context, "emoticons.txt"))
			db.insert(TABLE, null, row(Integer.parseInt(entry[0]), entry[1], false));
	}

	/**
	 * The "<category>\t<content>" lines of an asset file; a literal \n in the content stands for a
	 * line break. Thrown on when unreadable, so the transaction rolls back and the next open tries
	 * again.
	 */
	static List<String[]> readAsset(Context context, String name) {
		List<String[]> entries = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int tab = line.indexOf('\t');
				// Lines without a tab, or starting with one (no category), are skipped; only the
				// first tab splits. Example: "5\t(^_^)" gives {"5", "(^_^)"}.
				if (tab > 0)
					entries.add(new String[] { line.substring(0, tab).trim(),
							line.substring(tab + 1).replace("\\n", "\n") });
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("cannot read assets/" + name, e);
		}
		return entries;
	}

	private static ContentValues row(int category, String content, boolean favorite) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		// Counted in code points, so a character outside the BMP counts once; "(O_O) a long custom
		// face" stores 24.
		values.put("length", content.codePointCount(0, content.length()));
		values.put("favorites", favorite ? 1 : 0);
		values.put("category", category);
		return values;
	}

	/**
	 * Entries of one category (0 is the user's own), oldest first, with columns content and
	 * favorites.
	 */
	public Cursor getCategoryResult(int category) {
		return db().query(TABLE, new String[] { "content", "favorites" }, "category = ?",
				new String[] { String.valueOf(category) }, null, null, "_id");
	}

	/**
	 * Favourite entries with columns content and length. A text stored in several categories
	 * shows once.
	 */
	public Cursor getFavoritesResult() {
		// Rows with equal text have equal length, since both come from row(), so any row of a
		// group gives the right length. Groups are ordered by their first stored copy.
		return db().rawQuery("SELECT content, length FROM " + TABLE
				+ " WHERE favorites = ? GROUP BY content ORDER BY MIN(_id)", new String[] { "1" });
	}

	/**
	 * Sets the flag on every entry with this text, whatever its category.
	 */
	public void setFavorites(String content, boolean favorite) {
		ContentValues values = new ContentValues();
		values.put("favorites", favorite ? 1 : 0);
		db().update(TABLE, values, "content = ?", new String[] { content });
	}

	/**
	 * Adds an entry from the update page, without the line break the page reader leaves at its
	 * end. Returns false for a text already stored in that category.
	 */
	public Boolean insertNewContent(int category, String content) {
		// Only one trailing line break is dropped: "a\n" becomes "a", and "a\n\n" becomes "a\n".
		if (content.endsWith("\n"))
			content = content.substring(0, content.length() - 1);
		SQLiteDatabase db = db();
		// Only whether a row exists matters, hence the limit of 1.
		Cursor cursor = db.query(TABLE, new String[] { "_id" }, "category = ? AND content = ?",
				new String[] { String.valueOf(category), content }, null, null, null, "1");
		try {
			if (cursor.getCount() > 0)
				return false;
		} finally {
			cursor.close();
		}
		// insert returns -1 when the row could not be stored.
		return db.insert(TABLE, null, row(category, content, false)) != -1;
	}

	/**
	 * Saves an edit of the user's own entries: the first category 0 entry holding the original
	 * text takes the new text and flag; with none (a blank row), the new text is added.
	 */
	public void insertOrUpdateCustom(String original, String changed, Boolean favorite) {
		SQLiteDatabase db = db();
		// The subquery picks the lowest _id, so of several own entries with the same text only the
		// first changes. row() also recomputes length from the new text.
		int updated = db.update(TABLE, row(0, changed, favorite), "_id = (SELECT _id FROM " + TABLE
				+ " WHERE category = 0 AND content = ? ORDER BY _id LIMIT 1)", new String[] { original });
		if (updated == 0)
			db.insert(TABLE, null, row(0, changed, favorite));
	}

	public void deleteContent(String content, int category) {
		db().delete(TABLE, "content = ? AND category = ?",
				new String[] { content, String.valueOf(category) });
	}

	/**
	 * Copies the database file to <external storage>/shaun_z_emoticon/emoticon.db. The database is
	 * opened (so the file exists) and closed first, which leaves everything in the main file.
	 */
	public boolean exportDb2SD() {
		db();
		helper.close();
		File dir = new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
		// Its result is ignored. A missing folder shows up as an IOException in copy and a false
		// return.
		dir.mkdirs();
		return copy(context.getDatabasePath(DB_NAME), new File(dir, DB_NAME));
	}

	/**
	 * Puts the backup back over the database file; false when there is no backup. Stale journal
	 * files of the old database are removed so they are not applied to the restored one.
	 */
	public boolean recoverDataFromSD() {
		File backup = new File(new File(Environment.getExternalStorageDirectory(), BACKUP_DIR), DB_NAME);
		if (!backup.isFile())
			return false;
		// Closed before the file is replaced, so the next db() reopens on the restored copy.
		helper.close();
		File target = context.getDatabasePath(DB_NAME);
		for (String suffix : new String[] { "-wal", "-shm", "-journal" })
			new File(target.getPath() + suffix).delete();
		// The databases folder may not exist yet if the app has never opened a database.
		target.getParentFile().mkdirs();
		return copy(backup, target);
	}

	private static boolean copy(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				// Any IOException, including one from opening either file, ends in false. Both
				// streams are closed either way.
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Closes the connection; a later call on this instance would open it again.
	 */
	public void GC() {
		helper.close();
	}
}
