/*
 * Robolectric tests of the settings and about screens, built on AppTestBase's start, idle, prefs
 * and app. The settings tests start SettingsActivity, find its SettingsFragment in the
 * R.id.settings container and drive preferences directly. They call idle so that posted work, such
 * as the recreate or the dialog's fragment transaction, runs before the asserts. The font-size
 * test also checks that a dialog left open survives controller.recreate() and still saves from the
 * new fragment, and the about test reads the HTML its WebView last loaded through
 * loadDataWithBaseURL.
 */
package ru.raltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Looked up fresh on each call because the old fragment is gone after a recreate, so callers
     * fetch it again after recreating.
     */
    private SettingsFragment settings(ActivityController<SettingsActivity> controller) {
        return (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void choosingAThemeRecreatesTheActivityInThatTheme() {
        ActivityController<SettingsActivity> controller = start(SettingsActivity.class, null);
        SettingsActivity before = controller.get();
        ListPreference theme = settings(controller).findPreference("theme");
        theme.setValue("black");
        idle();

        // After the posted recreate the controller is expected to hand back a new instance, whose
        // currentTheme is the chosen value.
        SettingsActivity after = controller.get();
        assertNotSame(before, after);
        assertEquals("black", after.currentTheme);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        TypedValue background = new TypedValue();
        after.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // Resolving with resolveRefs true gives the colour itself, and 0xFF000000 is opaque black.
        assertEquals(0xFF000000, background.data);
    }

    private AlertDialog openFontSize(SettingsFragment settings) {
        settings.findPreference("fontSize").performClick();
        idle();
        return fontSizeDialog(settings);
    }

    /**
     * Finds the dialog by the tag the app shows it under, in the fragment's parent manager; if no
     * fragment has that tag, findFragmentByTag gives null and getDialog throws.
     */
    private AlertDialog fontSizeDialog(SettingsFragment settings) {
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.TextSizeDialog");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void fontSizeDialogPreviewsTheSizeAndSavesItOnOkOnly() {
        prefs().edit().putInt("fontSize", 20).commit();
        ActivityController<SettingsActivity> controller = start(SettingsActivity.class, null);
        SettingsFragment settings = settings(controller);
        AlertDialog dialog = openFontSize(settings);
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        // The seek bar counts from 8: a saved 20 sits at progress 12, and progress 14 below means
        // 22.
        assertEquals(20 - 8, bar.getProgress());
        bar.setProgress(14);
        assertEquals("22", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        // The preview follows the bar before anything is saved, so the label and the sample
        // WebView's default font size already read 22.
        assertEquals(22, ((WebView) dialog.findViewById(R.id.webViewTest)).getSettings().getDefaultFontSize());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(22, prefs().getInt("fontSize", 0));
        assertEquals("22", settings.findPreference("fontSize").getSummary().toString());

        dialog = openFontSize(settings);
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(0);
        // Progress 0 would mean 8, but Cancel leaves the saved 22.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(22, prefs().getInt("fontSize", 0));

        // An open dialog comes back when the activity is recreated, and still saves.
        openFontSize(settings);
        controller.recreate();
        idle();
        settings = settings(controller);
        dialog = fontSizeDialog(settings);
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(2);
        // Progress 2 means 10, and OK on the restored dialog saves it and updates the summary in
        // the new fragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(10, prefs().getInt("fontSize", 0));
        assertEquals("10", settings.findPreference("fontSize").getSummary().toString());
    }

    @Test
    public void aboutPageShowsTheVersionTheCountsAndTheSavedFontSize() {
        prefs().edit().putInt("fontSize", 21).commit();
        WebView page = start(AboutActivity.class, null).get().findViewById(R.id.webView);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Версия: 1.2"));
        assertTrue(html.contains("Актуальность: " + app.getString(R.string.app_date)));
        // The counts of the sample expansion files, which hold five articles and no pictures.
        assertTrue(html.contains("Статей: 5<"));
        // Here and in the article count above, the "<" after the number stops a longer number
        // passing: "Иллюстраций: 0" alone would also match "Иллюстраций: 05".
        assertTrue(html.contains("Иллюстраций: 0<"));
        // The page takes its font size from the saved preference, 21 here.
        assertEquals(21, page.getSettings().getDefaultFontSize());
    }
}
