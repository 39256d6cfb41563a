/*
 * Creates the bookmarks SQLite file through SQLiteOpenHelper, with one table holding an article id
 * and a unique title, and can empty that table.
 */
package ru.raltalio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class BookmarksDbHelper extends SQLiteOpenHelper implements BaseColumns {

    /**
     * These are instance constants, not static ones, so callers read the table and column names
     * through a helper object, as DB does with bmHelper.TABLE_NAME.
     */
    public final String TABLE_NAME = "tblSlovnik";
    public final String ID = "_id";
    final String LOG_TAG = "myLogs";
    public final String TITLE = "title";

    public static final String DB_BOOKMARKS = "bookmarks2.db";

    private static final int DATABASE_VERSION = 2;

    public BookmarksDbHelper(Context context) {
        // конструктор суперкласса
        super(context, DB_BOOKMARKS, null, DATABASE_VERSION);
    }

    public void clearDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A where clause of "1" matches every row, so all bookmarks are deleted while the table
        // itself remains.
        db.delete(TABLE_NAME, "1", null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, "Create Bookmarks DB");
        // создаем таблицу с полями
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + ID
                + " INTEGER PRIMARY KEY, " + TITLE + " TEXT UNIQUE" + ")");
    }

    /**
     * This method is empty, so raising DATABASE_VERSION leaves the existing table and rows as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }
}
