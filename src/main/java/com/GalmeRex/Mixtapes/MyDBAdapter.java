/*
 * Stores favourite mixtapes in one SQLite table with an autoincrement key and four required text
 * columns, and converts rows to and from MixtapeItem. The constructor only builds the helper; open
 * must run before any other call, because every query and write goes through the db field it sets,
 * and close releases it. myDbHelper creates the table on first open and drops and rebuilds it when
 * DATABASE_VERSION rises. All queries use the same five-column projection, which the *_COLUMN
 * indexes read.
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

//Purpose of this class is to build a Data base to store each mix tape item that is saved as a favorite to a list.
//For this class to run it requires the context of the application.

public class MyDBAdapter  {

	public static final String KEY_ITEM_TITLE			= "title";
	public static final String KEY_ITEM_IMG_LINK 		= "imgLink";
	public static final String KEY_ITEM_DJ 		 		= "dj";
	public static final String KEY_ITEM_MIX_LINK		= "mixLink";
	public static final String KEY_ID  					= "_id";


	/**
	 * Indexes into the query projection, not the table: 0 key, 1 title, 2 dj, 3 imgLink, 4
	 * mixLink, matching the column order every query here lists.
	 */
	public static final int KEYID_COLUMN = 0;
	public static final int TITLE_COLUMN = KEYID_COLUMN + 1;
	public static final int DJ_COLUMN = TITLE_COLUMN + 1;
	public static final int IMG_LINK_COLUMN = DJ_COLUMN + 1;
	public static final int MIX_LINK_COLUMN = IMG_LINK_COLUMN +1;




	static final String TAG 			   = "DataBaseHelper";
	private static final String DATABASE_NAME 	= "fav_mixes.db";
	private static final String DATABASE_TABLE 	= "fav_mixes_table";
	private static final int DATABASE_VERSION 	= 1;

	/**
	 * Every text column is not null, so an insert whose MixtapeItem has a null text field is
	 * rejected.
	 */
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE 	+ " ("
					+ KEY_ID + " integer primary key autoincrement, "
					+ KEY_ITEM_TITLE 			+ " text not null, "
					+ KEY_ITEM_DJ 				+ " text not null, "
					+ KEY_ITEM_IMG_LINK 		+ " text not null, "
					+ KEY_ITEM_MIX_LINK 		+ " text not null);";

	private final Context context;
	private myDbHelper dbHelper;
	private SQLiteDatabase db;


	public MyDBAdapter(Context _context){
		context = _context; 	
		dbHelper = new myDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * If the file can't be opened for writing it falls back to read-only, where inserts and
	 * deletes fail. Returns this so calls chain, as in new MyDBAdapter(ctx).open().
	 */
	public MyDBAdapter open() throws SQLiteException{

		try{
			db = dbHelper.getWritableDatabase();
			Log.i(TAG, "open writable");
		} catch (SQLiteException ex ){
			db = dbHelper.getReadableDatabase();
			Log.i(TAG, "open readable");
		}
		return this;
	}

	public void close(){
		db.close();
	}

    /**
     * Removes the whole database file rather than its rows; returns true when the file was
     * deleted.
     */
    public boolean deleteDB() {
        return context.deleteDatabase(DATABASE_NAME);
    }

	/**
	 * Copies only the four text fields; the key comes from autoincrement, and the item's IDs and
	 * status are ignored. Returns the new row ID, or -1 when the insert fails, for example on a
	 * null field.
	 */
	public long insertEntry(MixtapeItem _item){
		ContentValues newItem = new ContentValues(); 
		newItem.put(KEY_ITEM_DJ,		    				_item.get_Dj());
		newItem.put(KEY_ITEM_TITLE,			    			_item.get_title());
		newItem.put(KEY_ITEM_IMG_LINK, 						_item.get_Image_Link());
		newItem.put(KEY_ITEM_MIX_LINK, 						_item.get_mix_Link());

		return db.insert(DATABASE_TABLE, null, newItem);
	}

	/**
	 * True only when a row with that key existed and was deleted.
	 */
	public boolean removeEntry(long _rowIndex){
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0; 
	}

	/**
	 * Returns false when the table was already empty, though nothing failed.
	 */
	public boolean removeAllEntries(){
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}

	public Cursor getAllEntries(){
		return db.query(DATABASE_TABLE, 
				new String[]{KEY_ID, KEY_ITEM_TITLE, KEY_ITEM_DJ, KEY_ITEM_IMG_LINK, KEY_ITEM_MIX_LINK},
				null, null, null, null, null);
	}

    /**
     * True when one row (column 0, the key ID) is in both query results; closes both cursors.
     * MyDBAdapter2's queries are read the same way.
     */
    public static boolean sameRowInBoth(Cursor a, Cursor b){
        // Rewinding b to before its first row on each pass compares every row of a with every row
        // of b, so 3 and 4 rows give 12 key comparisons; scanning continues after a match.
        boolean found = false;
        while (a.moveToNext())
            for (b.moveToPosition(-1); b.moveToNext(); )
                if (a.getLong(0) == b.getLong(0)) found = true;
        a.close();
        b.close();
        return found;
    }

    /**
     * where is bound to the ? placeholder and matched exactly, while column becomes part of the
     * WHERE text and should be a KEY_ name; query("x", KEY_ITEM_DJ) returns rows whose dj is x.
     */
    public Cursor query(String where, String column){
        return db.query(DATABASE_TABLE,
        new String[]{KEY_ID, KEY_ITEM_TITLE, KEY_ITEM_DJ, KEY_ITEM_IMG_LINK, KEY_ITEM_MIX_LINK},
                column + "= ?", new String[]{String.valueOf(where)}, null, null, null);
    }

    /**
     * column is used as the ORDER BY clause, so it can carry a direction, for example
     * KEY_ITEM_TITLE + " DESC".
     */
    public Cursor sort(String column){
        return db.query(DATABASE_TABLE,
                new String[]{KEY_ID, KEY_ITEM_TITLE, KEY_ITEM_DJ, KEY_ITEM_IMG_LINK, KEY_ITEM_MIX_LINK},
                null, null, null, null, column);
    }


	/**
	 * Returns a cursor already on the matching row, and the caller must close it. A key with no
	 * row closes the cursor and throws the checked java.sql.SQLException.
	 */
	public Cursor setCursor(long _rowIndex) throws SQLException{ 
		Cursor result = db.query(DATABASE_TABLE, 
				new String[]{KEY_ID, KEY_ITEM_TITLE, KEY_ITEM_DJ, KEY_ITEM_IMG_LINK, KEY_ITEM_MIX_LINK},
				KEY_ID+ "=" + _rowIndex, null, null, null, null, null);

		if((result.getCount() == 0) || !result.moveToFirst()){
			result.close();
			throw new SQLException("No item found for the row: " + _rowIndex); 
		}
		return result;

	} 

	/**
	 * Builds a new MixtapeItem from the row's text columns and closes the cursor; throws like
	 * setCursor when no row matches.
	 */
	public MixtapeItem getEntry(long _rowIndex) throws SQLException{ 
		Cursor cursor = db.query(DATABASE_TABLE, 
				new String[]{KEY_ID, KEY_ITEM_TITLE, 
								KEY_ITEM_DJ, KEY_ITEM_IMG_LINK, KEY_ITEM_MIX_LINK},
				KEY_ID+ "=" + _rowIndex, null, null, null, null, null);

		if((cursor.getCount() == 0) || !cursor.moveToFirst()){
			cursor.close();
			throw new SQLException("No item found for the row: " + _rowIndex); 
		}

		MixtapeItem result = new MixtapeItem();
		
		String mixTitle   =          cursor.getString(TITLE_COLUMN);
		String mixDJ	  =		     cursor.getString(DJ_COLUMN);		
		String mixImgLink = 		 cursor.getString(IMG_LINK_COLUMN);
		String mixLink    =			 cursor.getString(MIX_LINK_COLUMN);
		cursor.close();

		result.set_title(mixTitle);
		result.set_Dj(mixDJ);
		result.set_Image_Link(mixImgLink);
		result.set_mix_Link(mixLink);

		return result;
	}

	/**
	 * Static, so it keeps no link to an adapter instance and reads only the outer class's static
	 * constants.
	 */
	private static class myDbHelper extends SQLiteOpenHelper{

		public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			// A failed create is logged and swallowed, so open still returns and later queries
			// meet no table.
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
