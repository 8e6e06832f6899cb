/*
 * Static helpers over a SQLite file with two tables, history and bookmark, both created in
 * DatabaseHelper.onCreate at schema version 1. Each method opens its own writable connection
 * through a new DatabaseHelper and closes it before returning, so calls share no handle. History
 * rows are written with BookBinder and read back with BookMapper, and both must agree with the
 * column order declared here. Bookmarks are looked up by bookId and chapterId, and their position
 * column holds the reader's place as text.
 */
package com.bridatec.karate_tdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.bridatec.karate_tdk.database.binder.BookBinder;
import com.bridatec.karate_tdk.database.mapper.BookMapper;
import com.bridatec.karate_tdk.object.Book;

import java.util.ArrayList;

/**
 * The books opened before (history) and the bookmarked chapters, kept on the device.
 */
public class DatabaseUtility {
	private static final String DATABASE_NAME = "karate_tdk.db";
	private static final String TABLE_HISTORY = "history";
	private static final String TABLE_BOOKMARK = "bookmark";

	public static boolean checkExistsBook(Context context, String bookId) {
		// Counts rows instead of fetching them; any count above zero means the book is already in
		// the history.
		return count(context, "SELECT COUNT(*) FROM " + TABLE_HISTORY + " WHERE bookId = ?", bookId) > 0;
	}

	/**
	 * BookBinder fills the first nine columns; the last chapter's title is the tenth.
	 */
	public static void insertHistory(Context context, Book book) {
		SQLiteDatabase db = open(context);
		// The "last chapter" column name contains a space, so it stays double-quoted in the SQL.
		SQLiteStatement st = db.compileStatement("INSERT INTO " + TABLE_HISTORY
				+ " (bookId, title, author, publisher, image, description, type, attachment, billing_type, \"last chapter\")"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		new BookBinder().bind(st, book);
		// Index 10 is the last placeholder; BookBinder has to bind 1 through 9 in the listed
		// order.
		st.bindString(10, book.getTitleChapter());
		st.executeInsert();
		db.close();
	}

	/**
	 * The history, newest first.
	 */
	public static ArrayList<Book> getListHistory(Context context) {
		ArrayList<Book> books = new ArrayList<Book>();
		SQLiteDatabase db = open(context);
		// _id is AUTOINCREMENT, so the highest id is the most recent insert.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HISTORY + " ORDER BY _id DESC", null);
		BookMapper mapper = new BookMapper();
		while (cursor.moveToNext()) {
			// getPosition passes the zero-based row index to the mapper.
			books.add(mapper.mapRow(cursor, cursor.getPosition()));
		}
		cursor.close();
		db.close();
		return books;
	}

	public static boolean addBookMark(Context context, String bookId, int pageIndex, String chapterId,
			String position, String bookTitle, String chapterTitle, String image) {
		ContentValues values = new ContentValues();
		values.put("bookId", bookId);
		values.put("pageIndex", pageIndex);
		values.put("chapterId", chapterId);
		values.put("position", position);
		values.put("bookTitle", bookTitle);
		values.put("chapterTitle", chapterTitle);
		values.put("image", image);
		SQLiteDatabase db = open(context);
		long id = db.insert(TABLE_BOOKMARK, null, values);
		db.close();
		// insert returns -1 on failure, which becomes false here.
		return id != -1;
	}

	public static boolean removeBookMark(Context context, String bookId, String chapterId) {
		SQLiteDatabase db = open(context);
		// Removes every matching row, including repeats that addBookMark may have inserted;
		// returns false when nothing matched.
		int rows = db.delete(TABLE_BOOKMARK, "bookId = ? AND chapterId = ?", new String[] { bookId, chapterId });
		db.close();
		return rows > 0;
	}

	public static boolean isBookMark(Context context, String bookId, String chapterId) {
		return count(context, "SELECT COUNT(*) FROM " + TABLE_BOOKMARK + " WHERE bookId = ? AND chapterId = ?",
				bookId, chapterId) > 0;
	}

	/**
	 * Keeps the reading position ("index,offset") of a bookmarked chapter.
	 */
	public static void updateCurrentBookMarkIndex(Context context, String chapterId, String position) {
		ContentValues values = new ContentValues();
		values.put("position", position);
		SQLiteDatabase db = open(context);
		// Matches on chapterId alone, so every bookmark row with that chapterId takes the new
		// position.
		db.update(TABLE_BOOKMARK, values, "chapterId = ?", new String[] { chapterId });
		db.close();
	}

	private static long count(Context context, String query, String... args) {
		SQLiteDatabase db = open(context);
		// longForQuery reads the first column of the first row, which is the COUNT(*) value.
		long count = DatabaseUtils.longForQuery(db, query, args);
		db.close();
		return count;
	}

	private static SQLiteDatabase open(Context context) {
		return new DatabaseHelper(context).getWritableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Version 1 with an empty onUpgrade: raising the version without filling onUpgrade
			// leaves the existing tables as they are.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT,"
					+ " title TEXT, author TEXT, publisher TEXT, image TEXT, description TEXT, type INTEGER,"
					+ " attachment TEXT, billing_type INTEGER, \"last chapter\" TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT,"
					+ " pageIndex INTEGER, chapterId TEXT, position TEXT, bookTitle TEXT, chapterTitle TEXT, image TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
