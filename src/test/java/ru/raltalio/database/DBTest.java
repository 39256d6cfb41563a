/*
 * Checks DB lookups that no screen test reaches: getId by title, isValidDb on the patch file and
 * on a missing path, clearBookmarks, and MyUtils.getDayTitle for every offset from -1 to 365 days.
 */
package ru.raltalio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import ru.raltalio.AppDrevo;
import ru.raltalio.AppTestBase;
import ru.raltalio.routines.MyUtils;

public class DBTest extends AppTestBase {

    @Test
    public void lookupsThatNoScreenMakesAnswerFromTheFilesAndTheCalendar() {
        DB db = ((AppDrevo) app).getDb();
        assertTrue(db.open());
        assertEquals("4", db.getId("ДРЕВО"));
        // A title that is not in the list gives null.
        assertNull(db.getId("ЯТЬ"));

        File dir = new File(Helpers.getSaveFilePath(app));
        assertTrue(db.isValidDb(new File(dir, db.PATCH_NAME).getPath()));
        assertFalse(db.isValidDb(new File(dir, "missing.obb").getPath()));

        db.addBookmark("3", "ВЕДЫ");
        db.addBookmark("1", "АЗБУКА");
        db.clearBookmarks();
        assertFalse(db.isBookmarked("3", "ВЕДЫ"));
        assertFalse(db.isBookmarked("1", "АЗБУКА"));

        // Java's Russian "d MMMM" gives the month in the genitive, as "17 декабря".
        Locale ru = new Locale("ru");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("d MMMM", ru);
        for (int n = -1; n < 366; n++) {
            // getDayTitle(n) must equal the date n days from today in Russian, upper-cased, so n =
            // 0 is today and n = -1 is yesterday.
            assertEquals(LocalDate.now().plusDays(n).format(format).toUpperCase(ru), MyUtils.getDayTitle(n));
        }
    }
}
