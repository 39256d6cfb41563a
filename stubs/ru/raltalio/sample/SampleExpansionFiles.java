/*
 * Stand-in for the expansion files that Google Play downloads with the app: writes a small main
 * and patch SQLite file in DB's schema where DB looks for them. Used by the start and the tests.
 */
package ru.raltalio.sample;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.nothome.delta.text.Delta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.DeflaterOutputStream;

import ru.raltalio.AppDrevo;
import ru.raltalio.database.DB;

public class SampleExpansionFiles {

    // Every text ends with "\n", as MyUtils.myunzip gives it back.
    public static final String AZBUKA = "<p>Азбука ведёт к <a href=\"4\">древу</a>, к его"
            + " <a href=\"4#part2\">ветвям</a>, на <a href=\"http://example.org/\">сайт</a>"
            + " и в <a href=\"mymarket\">магазин</a>.</p>\n";
    public static final String BUKVA_OLD = "<p>Буква: старый текст.</p>\n";
    public static final String BUKVA = "<p>Буква: полный текст из обновления.</p>\n";
    public static final String VEDY_OLD = "<p>Веды: древние тексты.</p>\n";
    public static final String VEDY = "<p>Веды: древние тексты Индии.</p>\n<p>Дополнено в обновлении.</p>\n";
    public static final String DREVO = "top|Начало статьи#part1|Корни#_part_2|Ветви\n<drevo>\n"
            + "<p>Древо знаний.</p>\n<h2><a name=\"part1\"></a>Корни</h2>\n<p>Корни: <a href=\"1\">азбука</a>.</p>\n"
            + "<h3><a name=\"part2\"></a>Ветви</h3>\n<p>Ветви: <a href=\"3\">веды</a>.</p>\n";

    /** Writes both files for the app's DB, replacing older ones. */
    public static void write(Context context) throws IOException {
        DB db = ((AppDrevo) context.getApplicationContext()).getDb();
        File dir = new File(Helpers.getSaveFilePath(context));
        dir.mkdirs();

        SQLiteDatabase main = create(new File(dir, db.MAIN_NAME),
                "CREATE TABLE tblTexts(_id INTEGER PRIMARY KEY, ziptext BLOB)");
        addText(main, 1, AZBUKA, null);
        addText(main, 2, BUKVA_OLD, null);
        addText(main, 3, VEDY_OLD, null);
        addText(main, 5, calendar(), null);
        main.close();

        SQLiteDatabase patch = create(new File(dir, db.PATCH_NAME),
                "CREATE TABLE tblSlovnik(_id INTEGER PRIMARY KEY, title TEXT)",
                "CREATE TABLE tblTexts(_id INTEGER PRIMARY KEY, ziptext BLOB, isfulltext TEXT)",
                "CREATE TABLE tblTopics(topic INTEGER, article_id INTEGER)");
        String[] titles = {"АЗБУКА", "БУКВА", "ВЕДЫ", "ДРЕВО", "КАЛЕНДАРЬ"};
        for (int i = 0; i < titles.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put(DB.COLUMN_ID, i + 1);
            cv.put(DB.ARTICLES_TITLE, titles[i]);
            patch.insertOrThrow(DB.T_ARTICLES, null, cv);
        }
        addText(patch, 2, BUKVA, "1");
        addText(patch, 3, new Delta().compute(VEDY_OLD, VEDY), "0");
        addText(patch, 4, DREVO, "1");
        // topic, article: 1 letters, 2 knowledge, 99 the day's articles
        int[][] topics = {{1, 1}, {1, 2}, {2, 3}, {2, 4}, {99, 5}, {99, 1}};
        for (int[] topic : topics) {
            ContentValues cv = new ContentValues();
            cv.put(DB.TOPICS_TOPIC, topic[0]);
            cv.put(DB.TOPICS_ARTICLEID, topic[1]);
            patch.insertOrThrow(DB.T_TOPICS, null, cv);
        }
        patch.close();
    }

    /** This year's calendar: the year, then a cell td id="MMdd" class="day" for each day. */
    public static String calendar() {
        GregorianCalendar day = new GregorianCalendar();
        int year = day.get(Calendar.YEAR);
        day.set(year, Calendar.JANUARY, 1);
        StringBuilder sb = new StringBuilder("<div class=\"year\">" + year + "</div>\n<table>\n");
        while (day.get(Calendar.YEAR) == year) {
            if (day.get(Calendar.DAY_OF_MONTH) == 1) sb.append("<tr>");
            sb.append(String.format("<td id=\"%1$tm%1$td\" class=\"day\">%1$te</td>", day));
            day.add(Calendar.DATE, 1);
            if (day.get(Calendar.DAY_OF_MONTH) == 1) sb.append("</tr>\n");
        }
        return sb.append("</table>\n").toString();
    }

    private static SQLiteDatabase create(File file, String... tables) {
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : tables) db.execSQL(table);
        return db;
    }

    private static void addText(SQLiteDatabase db, int id, String text, String isFullText) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        ContentValues cv = new ContentValues();
        cv.put(DB.COLUMN_ID, id);
        cv.put(DB.COLUMN_TEXT, bytes.toByteArray());
        if (isFullText != null) cv.put(DB.COLUMN_ISFULL, isFullText);
        db.insertOrThrow(DB.T_TEXTS, null, cv);
    }
}
