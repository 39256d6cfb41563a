package ru.raltalio.objects;

/**
 * What the word list shows: a topic (0 for all articles) and a search text ("" for none).
 */
public class SlovnikFilter {
    private int topic = 0;
    private String search = "";

    public int getTopic() {
        return topic;
    }

    public void setTopic(int topic) {
        this.topic = topic;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
