/*
 * Loads the web page linked by an RSS item with Jsoup on a background thread, keeps the blog post
 * container, strips page chrome from the parsed document, then hands the kept elements to the
 * DetailFragment. doInBackground fills postElements and onPostExecute reads that field on the UI
 * thread, so the field is the only channel between the two steps.
 */
package kc.android.kafepauza.app.Request;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import kc.android.kafepauza.app.Fragment.DetailFragment;
import kc.android.kafepauza.app.Rss.RssItem;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewRequest extends AsyncTask<String, Void, String> {

    DetailFragment fragment;
    RssItem item;
    /**
     * Set only in doInBackground; it stays null if the fetch fails, and it is an empty list when
     * the page has no matching div.
     */
    Elements postElements;

    String[] paragraphs = {};

    public WebViewRequest(DetailFragment fragment, RssItem item){
        super();

        this.fragment = fragment;
        this.item = item;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

        String response = "";

        Document doc = null;
        try {

            // Blocking HTTP GET and parse of the item's link, which is allowed here because
            // doInBackground runs on a worker thread.
            doc = Jsoup.connect(item.getLink()).get();

        } catch (IOException e) {
            e.printStackTrace();
            // No page: postElements stays null, and the fragment shows its placeholder.
            return response;
        }

        // Selected before the removals below; jsoup Elements hold the document's own nodes, so
        // removing descendants afterwards still strips them from these kept containers.
        postElements = doc.select("div.gdl-blog-full");
        // Strip page chrome that should not be shown in the detail view
        for(Element e : doc.select("h1.blog-title")){
            e.remove();
        }
        for(Element e : doc.select("div.fsb-social-bar")){
            e.remove();
        }
        for(Element e : doc.select("div.blog-info-wrapper")){
            e.remove();
        }
        for(Element e : doc.select("div.gdl-related-portfolio")){
            e.remove();
        }
        for(Element e : doc.select("div.about-author-wrapper")){
            e.remove();
        }
        for(Element e : doc.select("div.social-shares")){
            e.remove();
        }
        for(Element e : doc.select("div.adjacent-post")){
            e.remove();
        }
        for(Element e : doc.select("div.comment-wrapper")){
            e.remove();
        }
        for(Element e : doc.select("div.gdl-related-post")){
            e.remove();
        }
        for(Element e : doc.select("div.clear")){
            e.remove();
        }

        Log.w("p", "");

        // Always the empty string, so the result carries no page content.
        return response;
    }

    @Override
    protected void onPostExecute(String contents) {
        super.onPostExecute(contents);

        // Runs on the UI thread, so the fragment can update its views; the returned string is not
        // used, only postElements.
        fragment.onPostExecuteWebViewRequest(postElements);

    }
}
