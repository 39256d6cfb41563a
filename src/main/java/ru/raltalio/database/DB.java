/*
 * Opens three SQLite databases and reads dictionary articles from them: a main and a patch
 * expansion file in the external obb folder, plus a writable bookmarks database. open() must
 * succeed before getArticle or getId are called. getArticle takes the title from the patch file,
 * then builds the text from the patch alone or by applying the patch text to the main file's text.
 * The database handles, the bookmarks-mode flag, the refresh flag and the current filter are
 * static, so DbProvider reads them without a DB instance, and each new DB replaces the filter.
 */
package ru.raltalio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.Helpers;
import com.nothome.delta.text.TextPatcher;

import ru.raltalio.R;
import ru.raltalio.objects.Article;
import ru.raltalio.objects.SlovnikFilter;
import ru.raltalio.routines.MyUtils;

public class DB {

    public static final String T_ARTICLES = "tblSlovnik";
    public static final String T_TOPICS = "tblTopics";
    public static final String T_TEXTS = "tblTexts";
    public static final String TOPICS_TOPIC = "topic";
    public static final String TOPICS_ARTICLEID = "article_id";
    public static final String ARTICLES_TITLE = "title";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TEXT = "ziptext";
    public static final String COLUMN_ISFULL = "isfulltext";
    /**
     * Every constructor call replaces this with a fresh filter, and DbProvider reads it on each
     * query.
     */
    public static SlovnikFilter currentSlovnikFilter;

    /**
     * These handles are static so DbProvider can choose between bmDB and patchDB, and every open()
     * call overwrites them for all DB instances.
     */
    public static SQLiteDatabase bmDB;
    public static SQLiteDatabase mainDB;
    public static SQLiteDatabase patchDB;

    /**** Флаг обновления курсора словника ****/
    private static Boolean needRefreshCursor = false;
    private BookmarksDbHelper bmHelper;
    private DBHelper mDBHelper;

    final String LOG_TAG = "myLogs";
    private final Context mCtx;
    private final String DB_PATH;
    public final String MAIN_NAME;
    public final String PATCH_NAME;
    private static final int DB_VERSION = 1;

    /*** Режим словника обычный или закладки ***/
    private static Boolean bookmarksMode = false;

    public DB(Context ctx) {
        mCtx = ctx;
        currentSlovnikFilter = new SlovnikFilter();
        // Expansion files are looked up in <external storage>/Android/obb/<package name>.
        DB_PATH = Environment.getExternalStorageDirectory() +
                "/Android/obb/" + mCtx.getPackageName();

        // The version numbers come from string resources, so Integer.valueOf throws if a resource
        // is not a plain integer; true asks for the main expansion file name and false for the
        // patch one.
        MAIN_NAME = Helpers.getExpansionAPKFileName(
                mCtx, true, Integer.valueOf(mCtx.getString(R.string.baseVersion)));
        PATCH_NAME = Helpers.getExpansionAPKFileName(
                mCtx, false, Integer.valueOf(mCtx.getString(R.string.patchVersion)));
    }

    // открыть подключение
    public Boolean open() {
        try {
            // If the main file opens but the patch file fails, mainDB is closed again and false is
            // returned. isOpened() then reports false.
            mainDB = SQLiteDatabase.openDatabase(DB_PATH + "/" + MAIN_NAME, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            patchDB = SQLiteDatabase.openDatabase(DB_PATH + "/" + PATCH_NAME, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Open error: " + DB_PATH + "/" + MAIN_NAME + " - " + PATCH_NAME);
            if (mainDB != null && mainDB.isOpen()) mainDB.close();
            return false;
        }

        // Открываем БД закладок или создаем, если нет
        bmHelper = new BookmarksDbHelper(mCtx);
        // A failure here only shows a toast: open() still returns true and bmDB keeps its previous
        // value, so the bookmark methods check bmDB before using it.
        try {
            bmDB = bmHelper.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(mCtx, "Ошибка доступа к базе закладок!", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**** Проверка корректности БД ****/
    public Boolean isValidDb(String fname) {
        try {
            // Opening and closing the file is the whole check, and any exception from openDatabase
            // gives false.
            SQLiteDatabase db=SQLiteDatabase.openDatabase(
                    fname,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    public void closeBookmarks() {
            if (bmDB != null && bmDB.isOpen()) bmDB.close();
    }

    public void openBookmarks() {
        // bmHelper exists only after open() has run, so this must not be called before it.
        bmDB = bmHelper.getWritableDatabase();
    }

    public void clearBookmarks () {
        // Deletes every bookmark row, and like openBookmarks it requires a prior open().
        bmHelper.clearDatabase();
    }
    // закрыть подключение
    public void close() {
        if (mainDB != null && mainDB.isOpen()) mainDB.close();
        if (patchDB != null && patchDB.isOpen()) patchDB.close();

        if (bmDB != null && bmDB.isOpen()) bmDB.close();

        if (mDBHelper!=null) mDBHelper.close();
    }

    public boolean isOpened () {
        // Only the main and patch handles count, so this can be true while the bookmarks database
        // is closed or was never opened.
        return mainDB != null && mainDB.isOpen() && patchDB != null && patchDB.isOpen();
    }

    public static void setBookmarksMode(boolean mode) {
        // Because the flag is static, switching it redirects getSlovnikDb and DbProvider queries
        // for every DB instance at once.
        bookmarksMode = mode;
    }

    public static boolean isBookmarksMode() {
        return (bookmarksMode);
    }

    public SQLiteDatabase getSlovnikDb() {
        // DbProvider makes the same choice in getCurDB; both databases name their article table
        // tblSlovnik, so a dictionary query runs against either one.
        return isBookmarksMode() ? bmDB : patchDB;
    }


    //возвращает null в случае ошибки открытия БД
    public Article getArticle(String articleId) {
        Cursor cursor;
        // Returns null before touching any database if either expansion file is closed.
        if (! isOpened()) return null;
        Article article = new Article();
        article.setId(articleId);

        Log.d(LOG_TAG, "getArticle patchDB.query title");
        cursor = patchDB.query(T_ARTICLES,
                new String[]{DB.ARTICLES_TITLE},
                "_id = ?", nulls2strings(new String[]{articleId}),
                null, null, null);
        // This default text stays when the patch file has no title row for the id.
        String text = mCtx.getString(R.string.notfindArticle);
        if (cursor.moveToFirst()) {
            article.setTitle(cursor.getString(0));

            Log.d(LOG_TAG, "getArticle patchDB.query text");
            Cursor textCursor = patchDB.query(DB.T_TEXTS,
                    new String[]{DB.COLUMN_TEXT, DB.COLUMN_ISFULL},
                    "_id = ?", nulls2strings(new String[]{articleId}),
                    null, null, null);
            byte[] blobzip;
            boolean fullcheck = false;
            // Trace: a patch row with isfulltext "1" is used as is and the main file is never
            // read; a row with any other isfulltext value is applied to the main text; with no row
            // at all, the main text is used unchanged.
            if (textCursor.moveToFirst()) {
                blobzip = textCursor.getBlob(0);
                Log.d(LOG_TAG, "getArticle start unzip patch " + blobzip.length);
                text=MyUtils.myunzip(blobzip);
                String s=textCursor.getString(1);
                fullcheck = s.equals("1");
            } else {
                // A null text sends the code to the main file below, just as a null result from
                // myunzip would.
                text = null;
            }
            textCursor.close();
            // В патче нет полного текста: берем текст из основной БД
            if (text==null || !fullcheck) {
                Log.d(LOG_TAG, "getArticle mainDB.query");
                String mainText = null;
                Cursor mainCursor = mainDB.query(DB.T_TEXTS,
                        new String[]{DB.COLUMN_TEXT},
                        "_id = ?", nulls2strings(new String[]{articleId}),
                        null, null, null);
                if (mainCursor.moveToFirst()) {
                    blobzip = mainCursor.getBlob(0);
                    Log.d(LOG_TAG, "getArticle start unzip main " + blobzip.length);
                    mainText = MyUtils.myunzip(blobzip);
                }
                mainCursor.close();

                // If the main file has no text row, patchError replaces the article text even when
                // partial patch text exists; otherwise TextPatcher applies the patch text to the
                // main text.
                if (mainText == null) mainText = mCtx.getString(R.string.patchError);
                else   {
                    if (text != null) {
                        Log.d(LOG_TAG, "getArticle patching");
                        // применяем патч
                        final TextPatcher patcher = new TextPatcher(mainText);
                        mainText = patcher.patch(text);
                    }
                }
                text = mainText;
            }
        } else {
            // This title is a fixed literal rather than a resource string, and the text stays as
            // notfindArticle.
            article.setTitle("Статья не найдена");
        }
        cursor.close();

        // The text is one of: notfindArticle, patchError, the full patch text, the unpatched main
        // text, or the patched result.
        article.setText(text);
        return article;
    }

    public String getId(String title) {
        // Unlike getArticle, this does not check isOpened, so patchDB must already be open; it
        // returns the first matching id, or null when no title matches.
        String s = null;
        Cursor cursor = patchDB.query(T_ARTICLES,
                new String[]{COLUMN_ID},
                ARTICLES_TITLE + " = ?", nulls2strings(new String[]{title}),
                null, null, null);
        if (cursor.moveToFirst()) {
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    // Заменяет null в аргументах запроса пустыми строками
    private String[] nulls2strings(String[] aarr) {
        // Works in place, changing and also returning the caller's array so that no bind argument
        // is null; for example, {"12", null} becomes {"12", ""}.
        for (int i = 0; i < aarr.length; i++) {
            aarr[i] = (aarr[i] != null) ? aarr[i] : "";
        }
        return aarr;
    }

    // класс по созданию и управлению БД
    private class DBHelper extends SQLiteOpenHelper {


        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Toggles a bookmark. Returns the negated count of deleted rows, the new row id, or -1 if the
     * insert fails. Returns 0 when the title is the notfindArticle string or the bookmarks
     * database is not open. Example: removing one
     * row returns -1.
     */
    public long addBookmark(String id, String title) {
        long ret = 0;
        if (bmDB == null || !bmDB.isOpen()) return ret;
        // The match is on id OR title, so a row sharing either value counts as bookmarked, and the
        // delete removes every such row.
        if (isBookmarked(id, title)) {
            // Артикль уже в закладках, удаляем
            ret = -bmDB.delete(bmHelper.TABLE_NAME, bmHelper.ID+" = ? OR "+bmHelper.TITLE+
                    "= ?", nulls2strings(new String[]{id, title}));
        } else {
            // A title equal to notfindArticle is never stored, and in that case 0 is returned.
            if (! title.contentEquals(mCtx.getString(R.string.notfindArticle))) {
                // Добавляем артикль в закладки
                ContentValues cv = new ContentValues();
                // The id goes into the INTEGER PRIMARY KEY column, so the bookmark row reuses the
                // article id; for example, a new bookmark for id "42" returns rowid 42, and a
                // clash on id or title makes insert return -1.
                cv.put(bmHelper.ID, id);
                cv.put(bmHelper.TITLE, title);

                ret = bmDB.insert(bmHelper.TABLE_NAME, bmHelper.TITLE, cv);
            }
        }
        return ret;
    }

    public Boolean isBookmarked(String id, String title) {
        try {
            // A missing or closed bookmarks database counts as not bookmarked.
            if (bmDB == null || (bmDB != null && !bmDB.isOpen())) return false;
        } catch (Exception e) {
            return false;
        }
        Cursor c = bmDB.query(bmHelper.TABLE_NAME, new String[]{bmHelper.ID},
                bmHelper.ID + " = ? OR " + bmHelper.TITLE + "= ?",
                nulls2strings(new String[]{id, title}), null, null, null);
        // Returns true as soon as one row matches the id or the title.
        boolean res = c.moveToFirst();
        c.close();
        return res;
    }

    public static Boolean isNeedRefreshCursor() {
        // A static flag shared by all callers; in this class only setNeedRefreshCursor changes it,
        // and whoever reads it decides whether to re-query the list.
        return needRefreshCursor;
    }

    public static void setNeedRefreshCursor(Boolean aNeedRefreshCursor) {
        needRefreshCursor = aNeedRefreshCursor;
    }
}
