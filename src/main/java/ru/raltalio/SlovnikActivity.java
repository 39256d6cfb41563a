/*
 * Shows the word list in a RecyclerView whose cursor adapter is filled by querying DbProvider for
 * id and title, sorted by title. Each filter change writes into DB's static state and then calls
 * loadSlovnik, which swaps in a new cursor and closes the old one. The changes are a topic from
 * onSlovnikSelected, search text from the toolbar SearchView, or the bookmarks toggle. Tapping a
 * row opens ArticleActivity with that row's id. Queries run only once db.open() has succeeded in
 * onCreate, and onResume reloads when DB's refresh flag was raised elsewhere.
 */
package ru.raltalio;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.raltalio.database.DB;
import ru.raltalio.database.DbProvider;
import ru.raltalio.database.RecyclerViewCursorAdapter;
import ru.raltalio.routines.MyUtils;

/**
 * The word list: article titles from DbProvider, filtered by DB.currentSlovnikFilter, from the
 * expansion files or, in bookmarks mode, from the bookmarks.
 */
public class SlovnikActivity extends MyActivity {

    /**
     * Taken from AppDrevo; its opened state guards every query made by this screen.
     */
    private DB db;
    private SlovnikAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slovnik);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RecyclerView rvSlovnik = findViewById(R.id.rvSlovnik);
        rvSlovnik.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SlovnikAdapter();
        rvSlovnik.setAdapter(adapter);

        // open() decides the whole start. On success, old expansion files are deleted and the list
        // loads. On failure, only a dialog naming the two expected files is shown and the list
        // stays empty.
        db = ((AppDrevo) getApplication()).getDb();
        if (db.open()) {
            new MyUtils(this).deleteOldObb();
            loadSlovnik();
        } else {
            new MyUtils(this).alertDlg("Нет файлов справочника",
                    "Не найдены файлы расширения " + db.MAIN_NAME + " и " + db.PATCH_NAME +
                    ". Установите приложение из Google Play заново.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by ArticleFragment when a bookmark changed while this screen was hidden.
        if (DB.isNeedRefreshCursor()) {
            // The flag is cleared before reloading, so a later resume with no new change does not
            // query again.
            DB.setNeedRefreshCursor(false);
            loadSlovnik();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the current cursor is still open here, since loadSlovnik closed each earlier one
        // when it was swapped out.
        if (adapter.getCursor() != null) adapter.getCursor().close();
    }

    /**
     * Shows the articles of a topic, 0 for all of them.
     */
    public void onSlovnikSelected(int topic) {
        // The topic is written into the shared static filter, so the search text and bookmarks
        // mode set earlier still apply to the new query.
        DB.currentSlovnikFilter.setTopic(topic);
        loadSlovnik();
    }

    private void loadSlovnik() {
        // Without the expansion files there is nothing to query.
        if (!db.isOpened()) return;
        // The old cursor is taken before the swap and closed only afterwards, so the adapter is
        // never left holding a closed cursor. No selection or arguments are passed, so topic,
        // search and bookmarks mode reach the query only through DB's static state.
        Cursor old = adapter.getCursor();
        adapter.swapCursor(getContentResolver().query(DbProvider.CONTENT_URI,
                new String[]{DB.COLUMN_ID, DB.ARTICLES_TITLE}, null, null, DB.ARTICLES_TITLE));
        if (old != null) old.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.slovnik_menu, menu);
        // The menu is rebuilt for each activity instance, so the checkmark is restored from DB's
        // static mode.
        menu.findItem(R.id.mBookmarks).setChecked(DB.isBookmarksMode());
        SearchView searchView = (SearchView) menu.findItem(R.id.mSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default; the list is already
                // updated on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing to an empty string, updates the filter and runs
                // a fresh query.
                DB.currentSlovnikFilter.setSearch(newText);
                loadSlovnik();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mBookmarks:
                // The check state is flipped here by hand, and the new state then drives DB's mode
                // and the reload.
                item.setChecked(!item.isChecked());
                DB.setBookmarksMode(item.isChecked());
                loadSlovnik();
                return true;
            case R.id.mSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.mPurchase:
                startActivity(new Intent(this, PurchaseActivity.class));
                return true;
            case R.id.mAbout:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds each cursor row to the single TextView of the platform's one-line list item layout.
     */
    class SlovnikAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; the item
            // view itself is the TextView.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            // Column 0 is DB.COLUMN_ID and column 1 the title, following the projection order in
            // loadSlovnik. The id is copied into a local for the click listener because the cursor
            // moves on to other rows after binding.
            final String id = cursor.getString(0);
            ((TextView) holder.itemView).setText(cursor.getString(1));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SlovnikActivity.this, ArticleActivity.class)
                            .putExtra(ArticleFragment.ARG_ITEM_ID, id));
                }
            });
        }
    }
}
