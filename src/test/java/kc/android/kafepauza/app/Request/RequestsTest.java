/*
 * Runs each request's doInBackground directly on the test thread against the local site from
 * Site.serve, then inspects the fields it fills, without executing the tasks or delivering results
 * on the main thread.
 */
package kc.android.kafepauza.app.Request;

import kc.android.kafepauza.app.Activity.MainActivity;
import kc.android.kafepauza.app.Fragment.MainFragment;
import kc.android.kafepauza.app.R;
import kc.android.kafepauza.app.Rss.RssItem;
import kc.android.kafepauza.app.Site;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the two requests read from the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @Before
    public void serve() throws Exception {
        Site.serve();
    }

    @Test
    public void pageKeepsThePostBodyAndStripsItsChrome() {
        // A null first argument is enough, since only doInBackground runs; the page comes from the
        // item's link.
        WebViewRequest request = new WebViewRequest(null, new RssItem("t", "http://localhost:8765/coffee.html", ""));
        request.doInBackground();
        String body = request.postElements.outerHtml();
        assertTrue(body.contains("Text of the post") && body.contains("coffee.jpg"));
        // Markers of the site's title, social bars, author box, related and adjacent posts,
        // comments, clearing divs, menu and footer; none may survive.
        for (String chrome : new String[] {"blog-title", "fsb-social-bar", "blog-info-wrapper", "gdl-related-portfolio",
                "about-author-wrapper", "social-shares", "adjacent-post", "comment-wrapper", "gdl-related-post",
                "\"clear\"", "Site menu", "Footer"}) {
            assertFalse(chrome, body.contains(chrome));
        }
    }

    @Test
    public void feedIsReadIntoItems() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The task reads the feed URL through the list fragment that setup placed in the
        // container, so it needs that attached fragment.
        RssRequest request = new RssRequest((MainFragment) activity.getFragmentManager().findFragmentById(R.id.container));
        request.doInBackground();
        assertEquals(3, request.rssItems.size());
        RssItem first = request.rssItems.get(0);
        assertEquals("http://localhost:8765/coffee.html", first.getLink());
        assertTrue(first.getDescription().startsWith("<img width=\"150\" height=\"150\" src=\""));
        // The third item's description has no img and comes through as plain markup.
        assertEquals("<p>Пост без слика.</p>", request.rssItems.get(2).getDescription());
    }
}
