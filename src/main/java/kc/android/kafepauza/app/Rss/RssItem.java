package kc.android.kafepauza.app.Rss;

/**
 * One post of the RSS feed. The description is the item's HTML, in which the list row and the
 * detail screen look for the post's picture.
 */
public class RssItem {

    private final String title;
    private final String link;
    private final String description;

    /**
     * The fields are final, so a post never changes after the feed is read. Nulls are kept as
     * given.
     */
    public RssItem(String title, String link, String description) {
        this.title = title;
        this.link = link;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
