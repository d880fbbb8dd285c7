package com.zalnorio.tabs;

import java.io.Serializable;

/**
 * An open browser tab. Equality is identity: ad placeholders are empty Tabs too, and each must stay
 * distinct from the real tabs.
 */
public class Tab implements Serializable {

    /**
     * The page title; empty for a new tab.
     */
    private final String title;

    /**
     * The page url; empty for a new tab.
     */
    private final String url;

    /**
     * An empty tab, used both for a new tab and for an ad placeholder; identity equality keeps
     * these apart.
     */
    public Tab() {
        this("", "");
    }

    public Tab(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
