/*
 * Robolectric tests of the article list, SlovnikActivity, run against the sample expansion files.
 * Each test calls startList first, which fills the controller and activity fields, and then reads
 * the list back through titles() from the RecyclerView's cursor adapter. Preferences changed with
 * setPref take effect on the next query, so the tests search or select a topic after setting them.
 * The expected lists follow the sample data: five titles, topic 2 holding articles 3 and 4, and
 * topic 99 holding articles 5 and 1.
 */
package ru.raltalio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.raltalio.database.DB;
import ru.raltalio.database.RecyclerViewCursorAdapter;

public class SlovnikActivityTest extends AppTestBase {

    private ActivityController<SlovnikActivity> controller;
    private SlovnikActivity activity;

    private void startList() {
        controller = start(SlovnikActivity.class, null);
        activity = controller.get();
    }

    private List<String> titles() {
        RecyclerView list = activity.findViewById(R.id.rvSlovnik);
        RecyclerViewCursorAdapter<?> adapter = (RecyclerViewCursorAdapter<?>) list.getAdapter();
        List<String> titles = new ArrayList<>();
        // Column 1 of each cursor row holds the title.
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getItem(i).getString(1));
        return titles;
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Sets the query without submitting it, so the filtering comes from the view reacting to the
     * text change.
     */
    private void search(String text) {
        ((SearchView) menu().findItem(R.id.mSearch).getActionView()).setQuery(text, false);
    }

    @Test
    public void startListsTheTitlesClearsOldFilesAndATapOpensTheArticle() throws Exception {
        // A main file of version code 0, which starting the list must delete while it keeps the
        // current files.
        File old = new File(Helpers.getSaveFilePath(app), "main.0.ru.raltalio.obb");
        assertTrue(old.createNewFile());
        startList();
        assertEquals(asList("АЗБУКА", "БУКВА", "ВЕДЫ", "ДРЕВО", "КАЛЕНДАРЬ"), titles());
        assertFalse(old.exists());

        RecyclerView list = activity.findViewById(R.id.rvSlovnik);
        // Child 3 is ДРЕВО, the fourth row, and its article id is "4" because positions count from
        // 0 and ids from 1; the child index matches the position only while all rows fit
        // unscrolled.
        list.getChildAt(3).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("4", article.getStringExtra("item_id"));
    }

    @Test
    public void missingExpansionFilesShowTheAlert() {
        // assertTrue fails unless the main file existed, so the alert comes from this deletion.
        assertTrue(new File(Helpers.getSaveFilePath(app), ((AppDrevo) app).getDb().MAIN_NAME).delete());
        startList();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Нет файлов справочника", shadowOf(alert).getTitle().toString());
        assertTrue(titles().isEmpty());
    }

    @Test
    public void searchMatchesAnywhereOrAsAPrefixAndThePortionLimitsTheList() {
        startList();
        search("в");
        // The default type matches anywhere and ignores case: the lowercase "в" finds the capital
        // В inside БУКВА and ДРЕВО.
        assertEquals(asList("БУКВА", "ВЕДЫ", "ДРЕВО"), titles());
        setPref("searchType", "1");
        // The empty query in between makes "в" a fresh entry under the new setting, which matches
        // only at the start.
        search("");
        search("в");
        assertEquals(asList("ВЕДЫ"), titles());
        // A portion of 2 cuts the full list to its first two titles.
        setPref("slovnikPortion", "2");
        search("");
        assertEquals(asList("АЗБУКА", "БУКВА"), titles());
    }

    @Test
    public void topicsFilterTheListAndTopic99DropsItsFilterForASearch() {
        startList();
        activity.onSlovnikSelected(2);
        assertEquals(asList("ВЕДЫ", "ДРЕВО"), titles());
        setPref("slovnikMode", "2");
        // In slovnikMode 2, topic 99 lists its articles 5 and 1.
        activity.onSlovnikSelected(99);
        assertEquals(asList("АЗБУКА", "КАЛЕНДАРЬ"), titles());
        // The search drops the topic filter: ВЕДЫ and ДРЕВО, which topic 99 lacks, come back along
        // with КАЛЕНДАРЬ.
        search("д");
        assertEquals(asList("ВЕДЫ", "ДРЕВО", "КАЛЕНДАРЬ"), titles());
    }

    @Test
    public void bookmarksModeListsTheBookmarksAndRefreshesOnResumeWhenFlagged() {
        startList();
        DB db = ((AppDrevo) app).getDb();
        db.addBookmark("3", "ВЕДЫ");
        menu().performIdentifierAction(R.id.mBookmarks, 0);
        assertTrue(menu().findItem(R.id.mBookmarks).isChecked());
        assertEquals(asList("ВЕДЫ"), titles());

        // A bookmark added while the list is showing appears only after the flag is set and
        // onResume runs, and onResume also clears the flag.
        db.addBookmark("1", "АЗБУКА");
        DB.setNeedRefreshCursor(true);
        controller.pause().resume();
        assertEquals(asList("АЗБУКА", "ВЕДЫ"), titles());
        assertFalse(DB.isNeedRefreshCursor());

        menu().performIdentifierAction(R.id.mBookmarks, 0);
        // Toggling the item again returns the list to all five articles.
        assertEquals(5, titles().size());
    }
}
