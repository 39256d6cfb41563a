/*
 * Parses a raw article text into a display body and a table of contents. setText splits the text
 * at the first "<drevo>" marker. The part after the marker becomes viewtext. The part before it is
 * a "#"-separated list of "anchor|label" pairs and becomes an ordered content map from label to
 * anchor. Text without the marker is shown whole and gets no content map.
 */
package ru.raltalio.objects;

import java.util.LinkedHashMap;
import java.util.Map;

public class Article {
    private String id;
    private String text;
    private String title;
    private String viewtext;
    /**
     * Null when the article has no contents header; otherwise an insertion-ordered map from shown
     * label to anchor key.
     */
    private Map<String, String> content = null;

    public Map<String, String> getContent() {
        return content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }

    public String getViewtext() {
        return viewtext;
    }

    public void setViewtext(String viewtext) {
        this.viewtext = viewtext;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // The limit of 2 splits only at the first marker, so any later markers stay in the body.
        String[] parts = text.split("<drevo>", 2);
        if (parts.length > 1) {
            setViewtext(parts[1]);

            // Example: "a1|Intro#_b2|Sub<drevo>body" gives viewtext "body" and the map
            // {"Intro"→"a1", "  Sub"→"b2"}.
            String[] entries = parts[0].trim().split("#");
            Map<String, String> contents = new LinkedHashMap<>();
            for (int i=0; i<entries.length; i++) {
                String[] pair = entries[i].trim().split("\\|");
                // Entries without exactly one "|" are skipped silently.
                if (pair.length == 2) {
                    String key = pair[0].trim();
                    String value = pair[1].trim();
                    // The fixed marker label is replaced by the current title, so setTitle must
                    // run before setText for this label to be non-null.
                    if (value.equals("Начало статьи")) value = getTitle();
                    // An underscore in the key marks a sub-entry: underscores are removed from the
                    // key and the label is indented by two spaces.
                    if (key.indexOf("_") !=-1) {
                        key = key.replace("_", "");
                        value = "  " + value;
                    }
                    // The label is the map key, so a repeated label keeps its first position but
                    // takes the last anchor.
                    contents.put(value, key);
                }
            }
            setContent(contents);
        } else {
            setViewtext(parts[0]);
            setContent(null);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
