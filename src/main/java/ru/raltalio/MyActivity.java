/*
 * Applies the theme chosen in preferences before subclasses build their views, and switches
 * AppCompat night mode to match. currentTheme stays public so fragments such as ArticleFragment
 * can color their content the same way.
 */
package ru.raltalio;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

public class MyActivity extends AppCompatActivity {

    public String currentTheme = "light";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Подключаем тему пользователя
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        currentTheme = sp.getString("theme","light");

        // Any value other than dark or black, including day, uses the light style.
        switch (currentTheme) {
            case "dark":
                setTheme(R.style.AppThemeDark_NoActionBar);
                break;
            case "black":
                setTheme(R.style.AppThemeBlack_NoActionBar);
                break;
            default:
                setTheme(R.style.AppTheme_NoActionBar);
        }

        if (currentTheme.equals("black") || currentTheme.equals("dark")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
