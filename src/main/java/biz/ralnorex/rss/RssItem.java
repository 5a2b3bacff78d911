package biz.ralnorex.rss;

import java.util.Date;

/**
 * One entry of a feed (an Atom entry or an RSS 2.0 item). The logo is not in the feed: the column
 * list takes it from the first image of the content.
 */
public class RssItem {

    private String title;
    private String link;
    private Date pubDate;
    private String content = "";
    private String logo;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
