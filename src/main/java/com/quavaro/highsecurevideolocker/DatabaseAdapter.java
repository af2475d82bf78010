/*
 * Stores file paths of encrypted items in a local SQLite database with two tables: one holds a
 * path plus an integer media type, the other holds only paths of non-media files. A caller builds
 * the adapter, must call open() to get the writable database before any insert, query or delete,
 * and calls close() when finished. Lookups and deletes match rows by exact path text, plus the
 * type for the media table. Inserts add rows without checking for duplicates, so callers can test
 * first with the exists methods.
 */
package com.quavaro.highsecurevideolocker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter {

	// for database Columns
	private static final String DIRECTORY_PATH = "directory_path";
	private static final String MEDIA_TYPE = "media_type";
	private static final String NON_MEDIA_FILE_PATH = "non_media_file_path";

	// table of Image Path
	private static final String TABLE_CRYPTED_PATH_DETAIL = "CryptedPathTable";
	/**
	 * Schema for the media table; SQLite generates image_id, so inserts supply only the path and
	 * type columns.
	 */
	private static final String CREATETABLE_CRYPTED_PATH_DETAILS =
			"create table " + TABLE_CRYPTED_PATH_DETAIL + " (image_id integer primary key autoincrement, directory_path " + "text, media_type integer);";

	// table of non-media file paths
	private static final String TABLE_CRYPTED_NON_MEDIA_PATH_DETAIL = "CryptedNonMediaTable";
	private static final String CREATETABLE_CRYPTED_NON_MEDIA_PATH_DETAILS =
			"create table " + TABLE_CRYPTED_NON_MEDIA_PATH_DETAIL + " (non_media_id integer primary key autoincrement, non_media_file_path text);";

	private final Context context;
	// for database Name
	private static final String DATABASE_NAME = "dbCryptedImages";

	// for Database Version
	private static final int DATABASE_VERSION = 2;

	/**
	 * Owns the database connection; db stays null until open() runs, so any query, insert or
	 * delete made before that throws a NullPointerException.
	 */
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DatabaseAdapter(Context ctx) {
		this.context = ctx;
		this.DBHelper = new DatabaseHelper(context);
	}

	// sub class For Database Operations and Initialization
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATETABLE_CRYPTED_PATH_DETAILS);
			db.execSQL(CREATETABLE_CRYPTED_NON_MEDIA_PATH_DETAILS);
		}

		/**
		 * Any version change drops both tables and recreates them empty, so every stored path is
		 * lost when DATABASE_VERSION changes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS CryptedPathTable");
			db.execSQL("DROP TABLE IF EXISTS CryptedNonMediaTable");
			onCreate(db);
		}
	}

	// open the database
	public DatabaseAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// close the database
	public void close() {
		DBHelper.close();
	}

	/**
	 * Appends a row on each call; calling twice with the same path and type leaves two rows, and
	 * deleteImage later removes both together.
	 */
	public void insertMedia(String _path, int _mediaType) {
		ContentValues values = new ContentValues();
		try {
			values.put(DIRECTORY_PATH, _path);
			values.put(MEDIA_TYPE, _mediaType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.insert(TABLE_CRYPTED_PATH_DETAIL, null, values);
	}

	public void insertNonMedia(String _path) {
		ContentValues values = new ContentValues();
		try {
			values.put(NON_MEDIA_FILE_PATH, _path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.insert(TABLE_CRYPTED_NON_MEDIA_PATH_DETAIL, null, values);
	}

	/**
	 * Returns the path column of every media-table row whose type equals the argument, bound as
	 * text through the parameter; no match gives an empty list, not null.
	 */
	public List<String> getDataMediatype(int IsMediaType) {
		List<String> mediaArray = new ArrayList<String>();
		Cursor crs;
		String selection = "SELECT * FROM " + TABLE_CRYPTED_PATH_DETAIL + " WHERE " + MEDIA_TYPE + "=?";
		crs = db.rawQuery(selection, new String[] {String.valueOf(IsMediaType)});
		if (crs.moveToFirst()) {
			do {
				mediaArray.add(crs.getString(crs.getColumnIndex(DIRECTORY_PATH)));
			} while (crs.moveToNext());
		}
		crs.close();
		return mediaArray;
	}

	public ArrayList<String> getDataNonMediatype() {
		ArrayList<String> mediaArray = new ArrayList<String>();
		Cursor crs;
		String selection = "SELECT * FROM " + TABLE_CRYPTED_NON_MEDIA_PATH_DETAIL;
		crs = db.rawQuery(selection, null);
		if (crs.moveToFirst()) {
			do {
				mediaArray.add(crs.getString(crs.getColumnIndex(NON_MEDIA_FILE_PATH)));
			} while (crs.moveToNext());
		}
		crs.close();
		return mediaArray;
	}

	/**
	 * True when at least one row matches both path and type; String.valueOf binds a null path as
	 * the text "null" rather than as SQL NULL.
	 */
	public boolean isImageExist(String encImagePath, int IsMediaType) {
		boolean result = true;
		String str_Arr[] = {String.valueOf(encImagePath), String.valueOf(IsMediaType)};
		Cursor crs = db.rawQuery("SELECT * FROM " + TABLE_CRYPTED_PATH_DETAIL + " WHERE " + DIRECTORY_PATH + " =? AND " + MEDIA_TYPE + " =? ", str_Arr);
		if (crs.moveToFirst()) {
			crs.close();
		} else {
			crs.close();
			result = false;
		}
		return result;
	}

	/**
	 * Same check as isImageExist against the non-media table, matching on path alone.
	 */
	public boolean isNonMediaExist(String encImagePath) {
		boolean result = true;
		String str_Arr[] = {String.valueOf(encImagePath)};
		Cursor crs = db.rawQuery("SELECT * FROM " + TABLE_CRYPTED_NON_MEDIA_PATH_DETAIL + " WHERE " + NON_MEDIA_FILE_PATH + " =? ", str_Arr);
		if (crs.moveToFirst()) {
			crs.close();
		} else {
			crs.close();
			result = false;
		}
		return result;
	}

	/**
	 * Deletes every row with this exact path and type, duplicates included; the same path stored
	 * under another type is kept.
	 */
	public void deleteImage(String encImagePath, int IsMediaType) {
		String whereClause = DIRECTORY_PATH + " =? AND " + MEDIA_TYPE + " =? ";
		String whereArgs[] = {String.valueOf(encImagePath), String.valueOf(IsMediaType)};
		db.delete(TABLE_CRYPTED_PATH_DETAIL, whereClause, whereArgs);
	}

	public void deleteNonMediaFile(String encImagePath) {
		String whereClause = NON_MEDIA_FILE_PATH + " =? ";
		String whereArgs[] = {String.valueOf(encImagePath)};
		db.delete(TABLE_CRYPTED_NON_MEDIA_PATH_DETAIL, whereClause, whereArgs);
	}

	/**
	 * Clears only the media table; non-media paths need deleteAllNonMediaFile.
	 */
	public void deleteAll() {
		db.delete(TABLE_CRYPTED_PATH_DETAIL, null, null);
	}

	public void deleteAllNonMediaFile() {
		db.delete(TABLE_CRYPTED_NON_MEDIA_PATH_DETAIL, null, null);
	}
}
