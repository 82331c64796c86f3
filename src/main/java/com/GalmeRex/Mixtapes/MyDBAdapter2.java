/*
 * Stores favourite tracks in one SQLite table with an autoincrement key and five required text
 * columns, converting rows to and from TrackItem. open must be called before any other method,
 * since every read and write uses the db field it sets, and close releases it. The nested
 * myDbHelper creates the table on first open and drops and rebuilds it when DATABASE_VERSION
 * rises. Each query returns the same six-column projection, which the *_COLUMN indexes read.
 */
package com.GalmeRex.Mixtapes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;

//Purpose of this class is to build a Data base to store each track item that is saved as a favorite to a list.
//For this class to run it requires the context of the application.

public class MyDBAdapter2  {

	public static final String KEY_ITEM_ALBUM			= "album";
	public static final String KEY_ITEM_IMG_LINK 		= "imgLink";
	public static final String KEY_ITEM_ARTIST 		    = "artist";
	public static final String KEY_ITEM_LINK		    = "link";
	public static final String KEY_ITEM_SONG    		= "song";
	public static final String KEY_ID  					= "_id";


	/**
	 * Positions in the query projection: 0 key, 1 song, 2 artist, 3 album, 4 imgLink, 5 link; each
	 * query here lists its columns in this order.
	 */
	public static final int KEYID_COLUMN = 0;
	public static final int SONG_COLUMN = KEYID_COLUMN + 1;
	public static final int ARTIST_COLUMN = SONG_COLUMN + 1;
	public static final int ALBUM_COLUMN = ARTIST_COLUMN + 1;
	public static final int IMG_LINK_COLUMN = ALBUM_COLUMN +1;
	public static final int LINK_COLUMN = IMG_LINK_COLUMN + 1;



	static final String TAG 			        = "DataBaseHelper";
	private static final String DATABASE_NAME 	= "fav_tracks.db";
	private static final String DATABASE_TABLE 	= "fav_tracks_table";
	private static final int DATABASE_VERSION 	= 1;

	/**
	 * Each text column is not null, so a TrackItem with any null text field can't be inserted.
	 */
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE 	+ " ("
					+ KEY_ID + " integer primary key autoincrement, "
					+ KEY_ITEM_SONG 			+ " text not null, "
					+ KEY_ITEM_ARTIST 			+ " text not null, "
					+ KEY_ITEM_ALBUM 			+ " text not null, "
					+ KEY_ITEM_IMG_LINK 		+ " text not null, "
                    + KEY_ITEM_LINK             + " text not null);";

	private final Context context;
	private myDbHelper dbHelper;
	private SQLiteDatabase db;


	public MyDBAdapter2(Context _context){
		context = _context; 	
		dbHelper = new myDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Falls back to a read-only database when a writable one can't be opened, and in that state
	 * writes fail. Returns this so it can be chained after the constructor.
	 */
	public MyDBAdapter2 open() throws SQLiteException{

		try{
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex ){
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}

	public void close(){
		db.close();
	}

    /**
     * Deletes the database file itself; true when it was removed.
     */
    public boolean deleteDB() {
        return context.deleteDatabase(DATABASE_NAME);
    }

	/**
	 * Writes the five text fields; the row key comes from autoincrement. Returns the new row ID,
	 * or -1 when SQLite rejects the insert, such as when a field is null.
	 */
	public long insertEntry(TrackItem _item){
		ContentValues newItem = new ContentValues();
		newItem.put(KEY_ITEM_SONG,  						 _item.get_song());
		newItem.put(KEY_ITEM_ARTIST,		    			 _item.get_artist());
		newItem.put(KEY_ITEM_ALBUM,			    			 _item.get_album());
		newItem.put(KEY_ITEM_IMG_LINK, 						 _item.get_Image_Link());
		newItem.put(KEY_ITEM_LINK, 						     _item.get_Link());

		return db.insert(DATABASE_TABLE, null, newItem);
	}

	/**
	 * True only if a row with this key was found and deleted.
	 */
	public boolean removeEntry(long _rowIndex){
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0; 
	}

	/**
	 * False on an already empty table even though the call succeeded.
	 */
	public boolean removeAllEntries(){
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}

	public Cursor getAllEntries(){
		return db.query(DATABASE_TABLE, 
				new String[]{KEY_ID, KEY_ITEM_SONG, KEY_ITEM_ARTIST, KEY_ITEM_ALBUM, KEY_ITEM_IMG_LINK, KEY_ITEM_LINK},
				null, null, null, null, null);
	}

    /**
     * where is bound to the placeholder and compared exactly; column goes into the WHERE text and
     * should be a KEY_ name, so query("x", KEY_ITEM_ARTIST) returns tracks whose artist is x.
     */
    public Cursor query(String where, String column){
        return db.query(DATABASE_TABLE,
                new String[]{KEY_ID, KEY_ITEM_SONG, KEY_ITEM_ARTIST, KEY_ITEM_ALBUM, KEY_ITEM_IMG_LINK, KEY_ITEM_LINK},
                column + "= ?", new String[]{String.valueOf(where)}, null, null, null);
    }

    /**
     * column becomes the ORDER BY clause and may include a direction, as in KEY_ITEM_SONG + "
     * DESC".
     */
    public Cursor sort(String column){
        return db.query(DATABASE_TABLE,
                new String[]{KEY_ID, KEY_ITEM_SONG, KEY_ITEM_ARTIST, KEY_ITEM_ALBUM, KEY_ITEM_IMG_LINK, KEY_ITEM_LINK},
                null, null, null, null, column);
    }


	/**
	 * Hands back a cursor positioned on the row, which the caller must close; with no such row it
	 * closes the cursor and throws the checked java.sql.SQLException.
	 */
	public Cursor setCursor(long _rowIndex) throws SQLException{ 
		Cursor result = db.query(DATABASE_TABLE, 
				new String[]{KEY_ID, KEY_ITEM_SONG, KEY_ITEM_ARTIST, KEY_ITEM_ALBUM, KEY_ITEM_IMG_LINK, KEY_ITEM_LINK},
				KEY_ID+ "=" + _rowIndex, null, null, null, null, null);

		if((result.getCount() == 0) || !result.moveToFirst()){
			result.close();
			throw new SQLException("No item found for the row: " + _rowIndex); 
		}
		return result;

	} 

	/**
	 * Reads the row's five text columns into a new TrackItem after closing nothing early; the
	 * cursor is closed once all values are read. Throws like setCursor on a missing key.
	 */
	public TrackItem getEntry(long _rowIndex) throws SQLException{ 
		Cursor cursor = db.query(DATABASE_TABLE, 
				new String[]{KEY_ID, KEY_ITEM_SONG, KEY_ITEM_ARTIST, KEY_ITEM_ALBUM, KEY_ITEM_IMG_LINK, KEY_ITEM_LINK},
				KEY_ID+ "=" + _rowIndex, null, null, null, null, null);

		if((cursor.getCount() == 0) || !cursor.moveToFirst()){
			cursor.close();
			throw new SQLException("No item found for the row: " + _rowIndex); 
		}

		TrackItem result = new TrackItem();
		
		String song       =          cursor.getString(SONG_COLUMN);
		String artist	  =		     cursor.getString(ARTIST_COLUMN);
        String album      =		     cursor.getString(ALBUM_COLUMN);
		String imglink    = 		 cursor.getString(IMG_LINK_COLUMN);
		String link       =			 cursor.getString(LINK_COLUMN);
		cursor.close();

		result.set_song(song);
		result.set_artist(artist);
        result.set_album(album);
		result.set_Image_Link(imglink);
		result.set_Link(link);

		return result;
	}

	/**
	 * Static, holding no reference to an adapter and using only the outer class's static
	 * constants.
	 */
	private static class myDbHelper extends SQLiteOpenHelper{

		public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Any create failure is only logged, so open returns normally and later queries find
			// no table.
			try{
				_db.execSQL(DATABASE_CREATE);
				Log.i(TAG, "database created");
			} catch (Exception ex){
				Log.i(TAG, "database exception");
			}	
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + _oldVersion + " to " + _newVersion + ", which will destroy all old data");
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
	
	
}
