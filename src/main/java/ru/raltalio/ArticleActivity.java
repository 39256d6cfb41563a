package ru.raltalio;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

public class ArticleActivity extends MyActivity {

    ArticleFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Forwards item_id from the launching intent; the value is null if the extra is
            // missing.
            arguments.putString(ArticleFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(ArticleFragment.ARG_ITEM_ID));
            fragment = new ArticleFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.article_detail_container, fragment)
                    .commit();
        }
        else {
            // After recreation the framework re-adds the fragment, so only the reference is
            // recovered here. It can be null, which the key handlers check.
            fragment = (ArticleFragment) getSupportFragmentManager().findFragmentById(R.id.article_detail_container);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the fragment's own page history. Only when canBack() is
        // false does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.canBack()) {
            fragment.backPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Get the key code of the event
        int currentKeyCode = event.getKeyCode();

        // If the volume buttons are pressed
        if (currentKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN && fragment != null && !fragment.volumeKeys.isEmpty()) {
            // The volume keys are taken over only while fragment.volumeKeys is non-empty. The
            // action fires on ACTION_DOWN alone, so one press triggers once, but the key-up is
            // still consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.volumeDownPressed();
            }
            // This return closes the Android volume control
            return true;
        }
        if (currentKeyCode == KeyEvent.KEYCODE_VOLUME_UP && fragment != null && !fragment.volumeKeys.isEmpty()) {
            // Same rule as volume down: act on ACTION_DOWN only, and consume both events.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.volumeUpPressed();
            }
            // This return closes the Android volume control
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, SlovnikActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
