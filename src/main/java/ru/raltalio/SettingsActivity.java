/*
 * Hosts the settings screen. Its layout's toolbar becomes the support action bar with an up arrow,
 * and a SettingsFragment is placed into the settings container on a first start. The up arrow
 * leads back to the word list.
 */
package ru.raltalio;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

public class SettingsActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Настройки");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // After recreation the framework re-adds the fragment itself.
        if (savedInstanceState == null) {
            // replace puts the new fragment in place of whatever the settings container already
            // holds.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // navigateUpTo starts SlovnikActivity with CLEAR_TOP and finishes this screen, so up
            // lands on the word list rather than on whichever screen opened settings.
            NavUtils.navigateUpTo(this, new Intent(this, SlovnikActivity.class));
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
