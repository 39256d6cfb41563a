/*
 * Serves the dictionary list as a read-only content provider. query builds a distinct select over
 * the articles table, optionally joined to topics and narrowed by a title search, using the static
 * filter in DB and three shared preferences. The query runs against the bookmarks or the patch
 * database, chosen by DB's static mode flag, so DB.open() must already have run in the same
 * process. Insert, delete and update change nothing.
 */
package ru.raltalio.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.preference.PreferenceManager;

public class DbProvider extends ContentProvider {

    private Context context;
    /**
     * These codes come from sURIMatcher and only getType uses them; query ignores the shape of the
     * uri.
     */
    public static final int ARTICLES = 100;
    public static final int ARTICLE_TITLE = 4;
    private static final String AUTHORITY = "ru.raltalio.db";
    private static final String ARTICLES_BASE_PATH = "articles";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ARTICLES_BASE_PATH);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/article";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/article";
    final String LOG_TAG = "myLogs";

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, ARTICLES_BASE_PATH, ARTICLES);
        sURIMatcher.addURI(AUTHORITY, ARTICLES_BASE_PATH + "/#", ARTICLE_TITLE);
    }

    public DbProvider() {
    }

    @Override
    public boolean onCreate() {
        context = getContext().getApplicationContext();
        return true;
    }

    private SQLiteDatabase getCurDB() {
        // Uses DB's static handles and opens nothing itself, so it returns whatever DB last
        // assigned.
        return DB.isBookmarksMode() ? DB.bmDB : DB.patchDB;
    }

    //Возвращает строки для курсора словника
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults are "2" for slovnikMode and searchType and an empty string for
        // slovnikPortion; an empty limit means the query gets no LIMIT clause.
        String slovnikMode = sharedPreferences.getString("slovnikMode", "2");
        String modeSearch = sharedPreferences.getString("searchType", "2");
        String modePortion = sharedPreferences.getString("slovnikPortion", "");

        //По теме/тегу
        if (DB.currentSlovnikFilter.getTopic() != 0) {
            qb.setTables(DB.T_ARTICLES + ',' + DB.T_TOPICS);
            qb.appendWhere(DB.COLUMN_ID + '=' + DB.TOPICS_ARTICLEID);
            // The topic condition is skipped only for topic 99 outside mode "3" when the search is
            // non-empty or the mode is not "2"; for example, topic 99, search "AB", mode "2" keeps
            // the join but allows articles of any topic.
            if (slovnikMode.equals("3") ||
                    ( DB.currentSlovnikFilter.getTopic() != 99) ||
                    (DB.currentSlovnikFilter.getSearch().isEmpty() && slovnikMode.equals("2")))
                qb.appendWhere(" AND " + DB.TOPICS_TOPIC + '='
                        + DB.currentSlovnikFilter.getTopic());
        } else {
        //По всем статьям
            qb.setTables(DB.T_ARTICLES);
            // This always-true condition lets every later appendWhere call begin with " AND ".
            qb.appendWhere("1");
        }

        // Фильтровка по Поиск
        if (!DB.currentSlovnikFilter.getSearch().isEmpty()) {
            String sSelection = DB.ARTICLES_TITLE + " LIKE ";
            StringBuilder sb = new StringBuilder();
            // With searchType "2" the text may match anywhere in the title, and with any other
            // value only at its start; the search is upper-cased and escaped as one SQL literal,
            // so "ab" in mode "2" adds title LIKE '%AB%'.
            if (modeSearch.equals("2")) {
                DatabaseUtils.appendEscapedSQLString(sb,
                        "%" + DB.currentSlovnikFilter.getSearch().toUpperCase() + "%");
            } else {
                DatabaseUtils.appendEscapedSQLString(sb,
                        DB.currentSlovnikFilter.getSearch().toUpperCase() + "%");
            }
            qb.appendWhere(" AND " + sSelection + sb.toString());
        }

        // The topics join can return one row per topic for the same article, and distinct
        // collapses those repeats.
        qb.setDistinct(true);

        // The caller's selection and arguments are combined with the built conditions by AND, and
        // the LIMIT comes from the slovnikPortion preference.
        Cursor cursor = qb.query(getCurDB(), projection, selection, selectionArgs,
                null, null, sort, modePortion);
        // The cursor is registered for change notices on the requested uri, though nothing in this
        // provider sends one.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case ARTICLES:
                return CONTENT_TYPE;
            case ARTICLE_TITLE:
                return CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
