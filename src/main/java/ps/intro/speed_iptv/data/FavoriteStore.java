/*
 * Keeps favorite channels in one SQLite table whose key is the pair of channel id and type,
 * through SQLiteOpenHelper. Each public method opens the database, runs one query, insert or
 * delete, and calls close in a finally block, so the connection is released even when the
 * statement throws. ChannelRepository.loadFavorites reads the list through getFavorites on its
 * worker thread. Rows are returned in insertion order because getFavorites sorts on SQLite's
 * rowid.
 */
package ps.intro.speed_iptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ps.intro.speed_iptv.data.model.FavoriteItem;

/**
 * Favorite channels, kept in SQLite so that they outlast the activity. Each call opens the
 * database and closes it again, since callers make a store for every use.
 */
public class FavoriteStore extends SQLiteOpenHelper
{
    /**
     * Both values are bound as strings, built with + "" at each use.
     */
    private static final String WHERE_ID_AND_TYPE = "id = ? AND type = ?";

    public FavoriteStore(Context context)
    {
        // Opens or creates favorites.db at schema version 1; onCreate runs only when the file does
        // not exist yet.
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // With the pair (id, type) as the key, one channel can be a favorite under several types
        // but only once under each.
        database.execSQL("CREATE TABLE favorites (id INTEGER NOT NULL, type INTEGER NOT NULL, name TEXT, logo TEXT, category_id INTEGER, PRIMARY KEY (id, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }

    public boolean isFavorite(int id, int type)
    {
        try
        {
            Cursor cursor = getReadableDatabase().query("favorites", new String[]{"id"}, WHERE_ID_AND_TYPE, new String[]{id + "", type + ""}, null, null, null);
            // moveToFirst is false on an empty cursor, so no matching row gives false.
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        }
        finally
        {
            close();
        }
    }

    public void add(FavoriteItem item)
    {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("type", item.type);
        values.put("name", item.name);
        values.put("logo", item.logo);
        values.put("category_id", item.categoryId);

        try
        {
            // On a repeated (id, type), REPLACE deletes the old row and inserts the new values, so
            // name, logo and category are refreshed, and the row can take a new rowid and move to
            // the end of getFavorites.
            getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally
        {
            close();
        }
    }

    public void remove(int id, int type)
    {
        try
        {
            // Deleting a pair that is not stored changes nothing and throws nothing.
            getWritableDatabase().delete("favorites", WHERE_ID_AND_TYPE, new String[]{id + "", type + ""});
        }
        finally
        {
            close();
        }
    }

    /**
     * The favorites of one type, oldest first.
     */
    public List<FavoriteItem> getFavorites(int type)
    {
        List<FavoriteItem> favorites = new ArrayList<>();

        try
        {
            // Sorting by rowid yields insertion order, oldest first.
            Cursor cursor = getReadableDatabase().query("favorites", new String[]{"id", "name", "logo", "category_id"}, "type = ?", new String[]{type + ""}, null, null, "rowid");

            while (cursor.moveToNext())
            {
                FavoriteItem item = new FavoriteItem();
                item.id = cursor.getInt(0);
                item.name = cursor.getString(1);
                item.logo = cursor.getString(2);
                // The type is not selected from the table, so it is taken from the argument.
                item.type = type;
                item.categoryId = cursor.getInt(3);
                favorites.add(item);
            }
            cursor.close();
            return favorites;
        }
        finally
        {
            close();
        }
    }
}
