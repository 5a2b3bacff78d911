package biz.ralnorex.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one feed, in the feed's order.
 */
public class RssFeed {

    private final List<RssItem> rssItems = new ArrayList<>();

    public List<RssItem> getRssItems() {
        return rssItems;
    }
}
