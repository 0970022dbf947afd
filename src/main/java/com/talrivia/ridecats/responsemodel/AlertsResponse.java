package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

/**
 * One item of the alerts RSS feed: title, description (may hold HTML) and the link of its page.
 */
public class AlertsResponse implements Serializable {

    private String title;
    private String description;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
