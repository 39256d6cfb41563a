/*
 * Shows an information screen. It builds a small HTML page from the installed package's version
 * name and several string resources, then renders it in a WebView. The font size comes from the
 * default shared preferences, and the toolbar's Up button leads back to SlovnikActivity.
 */
package ru.raltalio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.preference.PreferenceManager;

public class AboutActivity extends MyActivity {


    WebView myWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("О приложении");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // Stays empty if the package lookup fails, so the page shows a blank version instead of
        // the screen failing to open.
        String version="";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The stylesheet link is relative, so it resolves only against the asset-folder base URL
        // passed to loadDataWithBaseURL below.
        String css="<!Doctype html><html><head><meta charset=utf-8><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><body>";
        String htmlContent="<p>Cайт: <b><a href=\"http://app-site.example\">app-site.example</a></b></p>"+
                "<p>Версия: "+version+
                "<br />Актуальность: "+getResources().getString(R.string.app_date)+
                "<br />Статей: "+getResources().getString(R.string.count_articles)+
                "<br />Иллюстраций: "+getResources().getString(R.string.count_pictures)+
                "<br />Разработка: Петров С.В.</p>";

        myWebView = findViewById(R.id.webView);
        // Matching the WebView background to the site colour avoids a differently coloured area
        // around or behind the page content.
        myWebView.setBackgroundColor(getResources().getColor(R.color.siteBackground));

        myWebView.getSettings().setDefaultTextEncodingName("utf-8");

        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setSupportZoom(false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses 18 when no "fontSize" value has been stored yet.
        int fontSize = prefs.getInt("fontSize", 18);
        myWebView.getSettings().setDefaultFontSize(fontSize);
        // Joins the head, body content and closing tags into one document and loads it with the
        // assets folder as base, so style.css is read from the app's assets.
        myWebView.loadDataWithBaseURL("file:///android_asset/", css+htmlContent+"</body></html>", "text/html", "utf-8", "");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the Up arrow enabled in onCreate; navigateUpTo opens SlovnikActivity as
        // the parent.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, SlovnikActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
