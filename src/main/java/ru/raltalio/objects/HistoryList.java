/*
 * Keeps a navigation history whose entries have the form "pageId#scroll", read and written by
 * index. toString and fromString store the whole list as one comma-joined string, so entries
 * round-trip only if none contains a comma.
 */
package ru.raltalio.objects;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

public class HistoryList {
    private ArrayList<String> urls = new ArrayList<>();

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        // Copies into the existing list, so later changes to the argument don't affect the
        // history.
        this.urls.clear();
        this.urls.addAll(urls);
    }

    public String get(int n) {
        return urls.get(n);
    }

    public String getPageId(int n) {
        if (urls.get(n) == null) return null;
        // Example: "p7#120.5" gives "p7"; text after a second "#" is dropped.
        return urls.get(n).split("#")[0];
    }

    public float getScroll(int n) {
        if (urls.get(n) == null) return 0;
        try {
            // An entry without "#" ("p7"), or with a non-numeric scroll part, throws here and
            // yields 0.
            return Float.parseFloat(urls.get(n).split("#")[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return 0f;
        }
    }

    public void setScroll(int n, float scrollValue) {
        // Keeps the page id and rewrites only the scroll part.
        String url = getPageId(n) + "#" + scrollValue;
        urls.set(n, url);
    }

    public void add(int n, String url) {
        urls.add(n, url);
    }

    public void add(int n, String url, float scrollValue) {
        urls.add(n, url + "#" + scrollValue);
    }

    public void remove(int n) {
        urls.remove(n);
    }

    public void clear() {
        urls.clear();
    }

    public int size() {
        return urls.size();
    }

    @NonNull
    @Override
    public String toString() {
        return TextUtils.join(",", urls);
    }

    public void fromString(String s) {
        // Replaces the list object, so a list obtained earlier from getUrls no longer follows the
        // history; an empty string gives an empty history.
        this.urls = new ArrayList<>(Arrays.asList(TextUtils.split(s, ",")));
    }
}
