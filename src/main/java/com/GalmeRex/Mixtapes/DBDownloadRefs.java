package com.GalmeRex.Mixtapes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//Purpose of this class is to keep each track handed to the system DownloadManager, by its download id, until
//DownloadCompleteReceiver has tagged the finished file.

public class DBDownloadRefs  {

	public static final String KEY_REF_ID				= "refID";
	public static final String KEY_ALBUM				= "album";
	public static final String KEY_SONG					= "song";
	public static final String KEY_ARTIST				= "artist";
	public static final String KEY_TRACK_NUM			= "track_num";
	public static final String KEY_ALBUM_CODE			= "album_code";

	/**
	 * DownloadCompleteReceiver reads the columns by these indexes, so every projection lists them in this order.
	 */
	private static final String[] COLUMNS = {KEY_REF_ID, KEY_ALBUM, KEY_SONG, KEY_ARTIST, KEY_TRACK_NUM, KEY_ALBUM_CODE};

	static final String TAG 			   = "DBDownloadRefs";
	private static final String DATABASE_NAME 	= "download_refs.db";
	private static final String DATABASE_TABLE 	= "download_refs_table";
	private static final int DATABASE_VERSION 	= 1;

	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE 	+ " ("
					+ KEY_REF_ID 				+ " text not null, "
					+ KEY_ALBUM 				+ " text, "
					+ KEY_SONG 					+ " text, "
					+ KEY_ARTIST 				+ " text, "
					+ KEY_TRACK_NUM 			+ " text, "
					+ KEY_ALBUM_CODE 			+ " text);";

	private myDbHelper dbHelper;
	private SQLiteDatabase db;


	public DBDownloadRefs(Context _context){
		dbHelper = new myDbHelper(_context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBDownloadRefs open() throws SQLiteException{

		try{
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex ){
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}

	public boolean isOpen(){
		return db != null && db.isOpen();
	}

	public void close(){
		db.close();
	}

	/**
	 * _info holds refID, album, song, artist, track number and album code at 0-5; later entries are ignored.
	 */
	public long insertEntry(String[] _info){
		ContentValues newItem = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			newItem.put(COLUMNS[i], _info[i]);
		}
		return db.insert(DATABASE_TABLE, null, newItem);
	}

	public boolean removeEntry(String _ref){
		return db.delete(DATABASE_TABLE, KEY_REF_ID + "= ?", new String[]{_ref}) > 0;
	}

	/**
	 * The value in where is bound as a parameter; column is one of the KEY_ constants.
	 */
	public Cursor query(String where, String column){
		return db.query(DATABASE_TABLE, COLUMNS, column + "= ?", new String[]{String.valueOf(where)}, null, null, null);
	}

	private static class myDbHelper extends SQLiteOpenHelper{

		public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_CREATE);
			Log.i(TAG, "database created");
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
