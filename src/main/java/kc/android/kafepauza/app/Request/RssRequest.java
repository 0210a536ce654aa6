/*
 * The feed URL is read from the fragment's resources when the task is built, so the fragment must
 * be attached then. doInBackground fills rssItems, and onPostExecute hands that same list over on
 * the main thread.
 */
package kc.android.kafepauza.app.Request;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import kc.android.kafepauza.app.Fragment.MainFragment;
import kc.android.kafepauza.app.R;
import kc.android.kafepauza.app.Rss.RssItem;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Downloads the RSS feed off the main thread, reads each item's title, link and description,
 * and passes the posts to the fragment.
 */
public class RssRequest extends AsyncTask<String, Void, String> {

    MainFragment fragment;
    String feedUrl;
    ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public RssRequest(MainFragment fragment){
        super();

        this.fragment = fragment;
        this.feedUrl = fragment.getString(R.string.feed_url);

    }

    @Override
    protected String doInBackground(String... params) {

        try {

            // The XML parser keeps link as an element with its text; Jsoup's HTML parser would
            // treat link as an empty tag.
            Document doc = Jsoup.connect(feedUrl).parser(Parser.xmlParser()).get();

            for(Element item : doc.select("item")){
                rssItems.add(new RssItem(item.select("title").text(),
                        item.select("link").text(), item.select("description").text()));
            }

        } catch (IOException e) {
            // On failure the items read so far, possibly none, still reach the fragment in
            // onPostExecute.
            e.printStackTrace();
        }

        // The returned string is unused; results travel through rssItems.
        return "";
    }

    @Override
    protected void onPostExecute(String contents) {
        super.onPostExecute(contents);

        fragment.onPostExecuteRssRequest(rssItems);

    }
}
