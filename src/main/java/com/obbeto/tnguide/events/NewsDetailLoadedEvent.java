/*
 * Event delivering a loaded news detail with its source URL; both are stored as given and only
 * read through getters.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.NewsDetail;

public class NewsDetailLoadedEvent extends GuideEvent {
    NewsDetail newsDetail;
    String sourceUrl;

    public NewsDetailLoadedEvent(String sourceUrl, NewsDetail newsDetail) {
        this.newsDetail = newsDetail;
        this.sourceUrl = sourceUrl;
    }

    public NewsDetail getNewsDetail() {
        return newsDetail;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
