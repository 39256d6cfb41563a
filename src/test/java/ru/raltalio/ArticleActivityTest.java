/*
 * Robolectric tests of the article screen, driven through its WebView, toolbar menu, key events
 * and the page's JavaScript interface. Helpers start the activity with an item_id extra as the
 * word list does, and read the HTML last loaded into the WebView. They also call the interface
 * methods the page's script would call, click toolbar items, and follow links through the
 * WebViewClient. Each helper that acts idles the main looper, so posted work has run before the
 * assertions. The tests cover rendering, missing ids, the calendar article, the contents menu,
 * links, history across recreation, bookmarks, volume keys and the hiding app bar.
 */
package ru.raltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import ru.raltalio.database.DB;
import ru.raltalio.objects.HistoryList;
import ru.raltalio.sample.SampleExpansionFiles;

public class ArticleActivityTest extends AppTestBase {

    /**
     * Reassigned by each open; after recreate, the activity and WebView must be looked up again
     * with found().
     */
    private ActivityController<ArticleActivity> controller;
    private ArticleActivity activity;
    private MyWebView web;

    /** Starts the article screen as the word list does. */
    private void open(String id) {
        controller = start(ArticleActivity.class,
                new Intent(app, ArticleActivity.class).putExtra("item_id", id));
        found();
    }

    private void found() {
        activity = controller.get();
        // Looked up anew because recreation builds a new view tree and a new WebView.
        web = activity.findViewById(R.id.wvArticle);
    }

    private String page() {
        // Robolectric records the last loadDataWithBaseURL call; its data field is the generated
        // HTML.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The page's side of the "Android" JavaScript interface. */
    private ArticleFragment.WebAppInterface page_js() {
        // Returns the object registered under that name with addJavascriptInterface, so tests can
        // make the calls the page's script would.
        return (ArticleFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    private MenuItem item(int id) {
        return ((Toolbar) activity.findViewById(R.id.detail_toolbar)).getMenu().findItem(id);
    }

    private void click(int id) {
        ((Toolbar) activity.findViewById(R.id.detail_toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void link(String url) {
        // The client is called directly, as if the page had navigated; only what the activity does
        // in response is checked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    private void press(int keyCode) {
        // Both a down and an up event are sent, as a real key press produces both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void openShowsTheTitleTheTextAndTheThemesStyle() {
        open("3");
        // The title sits in h1, followed directly by the article text. The stylesheet follows the
        // theme preference: the default gives style.css and black gives styleblack.css.
        assertTrue(page().contains("<h1>ВЕДЫ</h1>" + SampleExpansionFiles.VEDY));
        assertTrue(page().contains("href=\"style.css?1\""));
        open("2");
        assertTrue(page().contains("<h1>БУКВА</h1>" + SampleExpansionFiles.BUKVA));
        setPref("theme", "black");
        open("1");
        assertTrue(page().contains("<h1>АЗБУКА</h1>" + SampleExpansionFiles.AZBUKA));
        assertTrue(page().contains("href=\"styleblack.css?1\""));
    }

    @Test
    public void unknownIdIsNotFoundAndCannotBeBookmarked() {
        open("77");
        // A missing id renders a fallback page instead of failing, and bookmarking it shows no
        // toast.
        assertTrue(page().contains("<h1>Статья не найдена</h1>Статья не найдена"));
        click(R.id.mBookmark);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void calendarTakesItsYearIntoTheTitleAndMarksToday() {
        open("5");
        // The calendar's title carries the current year, and today's cell gets an id of month and
        // day, for example 0315 for March 15, plus the today class.
        String today = DateFormat.format("MMdd", new Date()).toString();
        assertTrue(page().contains("<h1>КАЛЕНДАРЬ " + Calendar.getInstance().get(Calendar.YEAR) + "</h1>"));
        assertTrue(page().contains("<td id=\"" + today + "\" class=\"day today\">"));
        assertFalse(page().contains("class=\"year\""));
    }

    @Test
    public void pageLoadFillsTheContentsMenuWhoseItemsJumpToTheirAnchors() {
        open("4");
        // onLoad is the call the page makes once loaded; after it, the contents submenu holds the
        // article's headings.
        page_js().onLoad();
        MenuItem titles = item(R.id.mTitles);
        assertTrue(titles.isEnabled());
        SubMenu contents = titles.getSubMenu();
        assertEquals(3, contents.size());
        assertEquals("ДРЕВО", contents.getItem(0).getTitle());
        assertEquals("Корни", contents.getItem(1).getTitle());
        // A nested heading is indented by two spaces in the menu.
        assertEquals("  Ветви", contents.getItem(2).getTitle());
        ((MenuItemImpl) contents.getItem(2)).invoke();
        // Choosing an entry jumps by setting location.hash to that heading's anchor; here the
        // third entry goes to part2.
        assertEquals("javascript:window.location.hash='part2'", shadowOf(web).getLastEvaluatedJavascript());

        open("1");
        page_js().onLoad();
        // Article 1 gives no contents, so the item stays disabled.
        assertFalse(item(R.id.mTitles).isEnabled());
    }

    @Test
    public void linksShowArticlesOpenTheBrowserOrAreIgnored() {
        open("1");
        link("file:///android_asset/4#part2");
        assertTrue(page().contains("<h1>ДРЕВО</h1>"));
        assertTrue(page().contains("window.location.hash = 'part2'"));

        // Web links become an ACTION_VIEW intent instead of loading in the WebView.
        link("http://example.org/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/", browser.getDataString());

        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(web).getLastLoadDataWithBaseURL();
        // The mymarket link neither loads a page nor starts an activity; the same recorded load
        // object shows that no new load happened.
        link("file:///android_asset/mymarket");
        assertSame(shown, shadowOf(web).getLastLoadDataWithBaseURL());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void historyWalksBackAndForwardWithScrollAndSurvivesRecreation() {
        open("4");
        assertFalse(item(R.id.mBack).isEnabled());
        // The scroll is kept as a fraction of document height, here 0.25, and restored with that
        // fraction when going back.
        page_js().onScroll(0.25f);
        link("file:///android_asset/1");
        click(R.id.mBack);
        assertTrue(page().contains("<h1>ДРЕВО</h1>"));
        assertTrue(page().contains("window.scrollTo(0, 0.25 * $(document).height());"));
        assertTrue(item(R.id.mForward).isEnabled());

        // The history must survive recreation, so forward still leads to article 1 afterwards.
        controller.recreate();
        idle();
        found();
        assertTrue(page().contains("<h1>ДРЕВО</h1>"));
        click(R.id.mForward);
        assertTrue(page().contains("<h1>АЗБУКА</h1>"));

        // Back first walks the history and finishes the activity only when no earlier entry
        // remains.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(page().contains("<h1>ДРЕВО</h1>"));
        assertFalse(activity.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());

        // An entry added without a scroll part is shown from the top.
        HistoryList history = new HistoryList();
        // The two-argument add stores a scroll of 0, so the entry is shown from the top.
        history.add(0, "4");
        assertEquals(0f, history.getScroll(0), 0f);
    }

    @Test
    public void bookmarkAddsAndRemovesWithItsToastAndIcon() {
        open("4");
        click(R.id.mBookmark);
        assertEquals("Закладка добавлена!", ShadowToast.getTextOfLatestToast());
        // Bookmarking stores the id together with the title, and the icon switches to the filled
        // bookmark.
        assertTrue(((AppDrevo) app).getDb().isBookmarked("4", "ДРЕВО"));
        assertEquals(R.drawable.icon_bookmark, shadowOf(item(R.id.mBookmark).getIcon()).getCreatedFromResId());

        // In bookmarks mode, removing a bookmark raises the refresh flag that
        // SlovnikActivity.onResume checks.
        DB.setBookmarksMode(true);
        click(R.id.mBookmark);
        assertEquals("Закладка удалена!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_bookmark_border, shadowOf(item(R.id.mBookmark).getIcon()).getCreatedFromResId());
        assertTrue(DB.isNeedRefreshCursor());
    }

    /** Counts the pages WebView turns, which Robolectric's WebView does not. */
    @Implements(WebView.class)
    public static class PagingWebView extends ShadowWebView {
        /**
         * Static so the test can read it; only the volume-key test installs this shadow.
         */
        static int pages;

        @Implementation
        protected boolean pageDown(boolean bottom) {
            // Down counts +1 and up counts -1, so the total is the net number of pages turned.
            pages++;
            return true;
        }

        @Implementation
        protected boolean pageUp(boolean top) {
            pages--;
            return true;
        }
    }

    @Test
    @Config(shadows = PagingWebView.class)
    public void volumeKeysScrollChangeTheFontOrTurnPagesAsSet() {
        open("5");
        // By default volume-down scrolls one screen height less 40 pixels, and volume-up scrolls
        // back by the same amount to 0.
        int screen = web.getMeasuredHeight();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(screen - 40, web.getScrollY());
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, web.getScrollY());

        // Setting 2 makes the keys change the font size by one step from 18 and save it as
        // fontSize. Recreation lets the new activity read the changed setting.
        setPref("volumeKeys", "2");
        controller.recreate();
        found();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(17, web.getSettings().getDefaultFontSize());
        assertEquals(17, prefs().getInt("fontSize", 0));
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(18, web.getSettings().getDefaultFontSize());
        assertEquals(18, prefs().getInt("fontSize", 0));

        // Setting 3 turns pages: down, down, up leaves a net count of 1.
        setPref("volumeKeys", "3");
        controller.recreate();
        found();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, PagingWebView.pages);

        // An empty setting leaves the scroll, font size and page count all as they were.
        setPref("volumeKeys", "");
        controller.recreate();
        found();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, web.getScrollY());
        assertEquals(18, web.getSettings().getDefaultFontSize());
        assertEquals(1, PagingWebView.pages);
    }

    @Test
    public void scrollingDownHidesTheAppBarAndScrollingUpShowsIt() {
        open("5");
        AppBarLayout bar = activity.findViewById(R.id.app_bar);
        // The first report at 0.5 leaves the bar shown, a larger 0.6 hides it, and a smaller 0.1
        // shows it again. idleFor lets the bar's movement finish before its top is checked.
        page_js().onScroll(0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, bar.getTop());
        page_js().onScroll(0.6f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-bar.getHeight(), bar.getTop());
        page_js().onScroll(0.1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, bar.getTop());
    }
}
