/*
 * Keeps favorites in one SQLite table named Favorite, created on first open and dropped and
 * recreated on any version upgrade. Each write method opens the writable database, changes rows
 * and closes it; the read methods build Favorite objects from cursor columns by index. Rows carry
 * a type text so callers can filter, and the primary key id, not fav_id, is what removeFavorite
 * deletes by.
 */
package com.prisanex.ringtones.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prisanex.ringtones.Entities.Favorite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper implements Serializable {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "Wallering";

	// Favorites table name
	private static final String TABLE_FAVORITES = "Favorite";

	// Favorites Table Columns names
	private static final String KEY_ID = "id";
	/**
	 * Table column order is id, fav_id, name, type, url; getAllFavorits reads SELECT * by these
	 * positions, so reordering the CREATE statement shifts the fields it fills.
	 */
	private static final String KEY_FAV_ID = "fav_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_URL = "url";
	private static final String KEY_TYPE = "type";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_FAV_ID + " INTEGER," + KEY_NAME
                + " TEXT," + KEY_TYPE + " TEXT," + KEY_URL + " TEXT)";
		db.execSQL(CREATE_FAVORITES_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
		// Create tables again
		onCreate(db);
	}

	// Adding new favorite
	public long addFavorites(Favorite favoriteItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FAV_ID, favoriteItem.getFavId());
		values.put(KEY_NAME, favoriteItem.getName());
		values.put(KEY_URL, favoriteItem.getUrl());
		values.put(KEY_TYPE, favoriteItem.getType());

		// Inserting Row
		long id = db.insert(TABLE_FAVORITES, null, values);
		Log.d("Database", "INSERT INTO " + TABLE_FAVORITES
                + " (id,fav_id,name,url,type) VALUES("+id+","+favoriteItem.getFavId()+","+favoriteItem.getName()+","+favoriteItem.getUrl()+","+favoriteItem.getType()+");");
		db.close(); // Closing database connection
        // The id is the new row's primary key, or -1 if the insert failed.
        return id;
	}

    // Forced Adding of favourites
    public void addFavorites(List<Favorite> favorites) {
        // Replaces the whole table: every row is deleted first, then each list item is inserted
        // with its own statement; an empty list leaves the table empty.
        SQLiteDatabase db = this.getWritableDatabase();
        truncateFavorites(db);
        for (Favorite favoriteItem:favorites) {
            // Fills the shared values field, with a fresh instance for each item.
            values = new ContentValues();
            values.put(KEY_FAV_ID, favoriteItem.getFavId());
            values.put(KEY_NAME, favoriteItem.getName());
            values.put(KEY_URL, favoriteItem.getUrl());
            values.put(KEY_TYPE, favoriteItem.getType());

            long id = db.insert(TABLE_FAVORITES, null, values);
            Log.d("Database", "INSERT INTO " + TABLE_FAVORITES
                    + " (id,fav_id,name,url,type) VALUES(" + id + "," + favoriteItem.getFavId() + "," + favoriteItem.getName() + "," + favoriteItem.getUrl() + "," + favoriteItem.getType() + ");");
        }
        db.close(); // Closing database connection
    }

	// Getting single favorite, null when no row has this id
	public Favorite getFavorite(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Projection is id, name, url, type, so cursor indexes 0 to 3 follow it and favId stays
		// unset on the result.
		Cursor cursor = db.query(TABLE_FAVORITES, new String[] { KEY_ID,
                KEY_NAME, KEY_URL, KEY_TYPE }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		Favorite favorite = new Favorite();
		favorite.setId(cursor.getString(0));
		favorite.setName(cursor.getString(1));
		favorite.setUrl(cursor.getString(2));
		favorite.setType(cursor.getString(3));
		cursor.close();

		return favorite;
	}

	// Getting all favorites, optionally of one type
	public List<Favorite> getAllFavorits(String type) {
		List<Favorite> favList = new ArrayList<Favorite>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_FAVORITES;
        // A null type selects every row; otherwise the type is bound as a parameter.
        String[] selectionArgs = null;
        if (type != null) {
            selectQuery += " WHERE type=?";
            selectionArgs = new String[] { type };
        }

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Favorite favorite = new Favorite();
				// Indexes follow the table's column order from SELECT *.
				favorite.setId(cursor.getString(0));
                favorite.setFavId(cursor.getString(1));
				favorite.setName(cursor.getString(2));
                favorite.setType(cursor.getString(3));
				favorite.setUrl(cursor.getString(4));
				// Adding favorite to list
				favList.add(favorite);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return favorite list
		return favList;
	}

	// Deleting single favorite
	public void removeFavorite(String itemId) {
		// Deletes the row whose primary key equals itemId; with no match nothing is deleted.
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete From DB
		db.delete(TABLE_FAVORITES, KEY_ID + " = ?",
				new String[] { itemId });
		db.close();
	}

    // Deleting all favorites
    public void truncateFavorites(SQLiteDatabase db) {
        // Uses the caller's open database and leaves closing it to the caller, as the bulk add
        // does.
        db.execSQL("DELETE FROM " + TABLE_FAVORITES);
    }

	// Getting favorites Count
	public int getFavouritsCount(String type) {
		String countQuery = "SELECT  * FROM " + TABLE_FAVORITES;
        String[] selectionArgs = null;
        if (type != null) {
            countQuery += " WHERE type=?";
            selectionArgs = new String[] { type };
        }
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, selectionArgs);
		// Counts by loading the matching rows and reading the cursor size.
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

    ContentValues values;
}
