package ru.raltalio.objects;

import java.util.LinkedHashMap;
import java.util.Map;

public class Article {
    private String id;
    private String text;
    private String title;
    private String viewtext;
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

    /**
     * Text before the first "<drevo>" is a contents list of "#"-separated "key|value" entries, and
     * text after it is shown. With no marker the whole text is shown and content becomes null.
     */
    public void setText(String text1) {
        this.text = text1;
        String[] text2 = text1.split("<drevo>", 2);
        if (text2.length > 1) {
            setViewtext(text2[1]);

            String[] text3 = text2[0].trim().split("#");
            Map<String, String> map1 = new LinkedHashMap<>();
            for (int i=0; i<text3.length; i++) {
                String[] text4 = text3[i].trim().split("\\|");
                if (text4.length == 2) {
                    String key = text4[0].trim();
                    String value = text4[1].trim();
                    // This needs the title already set, so call setTitle before setText.
                    if (value.equals("Начало статьи")) value = getTitle();
                    if (key.indexOf("_") !=-1) {
                        // For example, "_a_1" becomes key "a1" and its label gets a two-space
                        // indent.
                        key = key.replace("_", "");
                        value = "  " + value;
                    }
                    // The map is keyed by label, so a repeated label keeps only its last key.
                    map1.put(value, key);
                }
            }
            setContent(map1);
        } else {
            setViewtext(text2[0]);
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
