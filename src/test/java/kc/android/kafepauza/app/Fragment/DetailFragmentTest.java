/*
 * Checks two DetailFragment results under Robolectric: which picture URL it takes from a post's
 * description, and how it rewrites the page's images before loading them into its WebView. Each
 * case opens a fresh activity, shows the post through displayView(1) and reads the fragment back
 * from the container.
 */
package kc.android.kafepauza.app.Fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import kc.android.kafepauza.app.Activity.MainActivity;
import kc.android.kafepauza.app.R;
import kc.android.kafepauza.app.Rss.RssItem;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post screen's rules: the picture cut from the description, and the page fitted to the screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    /** Opens a post offline, so that no page is fetched. */
    DetailFragment open(String description) {
        // A null active network is how the app is made to see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The item must be set before displayView(1), since the transaction it commits creates the
        // fragment that shows it.
        activity.setItemToShow(new RssItem("t", "http://localhost/post", description));
        activity.displayView(1);
        // commit() is asynchronous; idling the main looper runs the transaction, so the container
        // then holds the detail fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (DetailFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void pictureAddressIsCutFromTheDescription() {
        // The src is found whatever attributes come before it, and for jpg, png and jpeg alike; a
        // description with no img gives null.
        assertEquals("http://localhost/a.jpg", open("<img class=\"a\" src=\"http://localhost/a.jpg\" />").imageUrl);
        assertEquals("http://localhost/b.png", open("<img src=\"http://localhost/b.png\" />").imageUrl);
        assertEquals("http://localhost/c.jpeg", open("<img src=\"http://localhost/c.jpeg\" />").imageUrl);
        assertNull(open("<p>no picture</p>").imageUrl);
    }

    @Test
    public void pageIsSizedToTheScreenWithItsMainPictureHidden() {
        DetailFragment fragment = open("<img src=\"http://localhost/a.jpg\" />");
        // Passes the page elements in directly, so no network is needed.
        fragment.onPostExecuteWebViewRequest(Jsoup.parse("<div><img src=\"http://localhost/a.jpg\" width=\"585\" height=\"417\">"
                + "<img src=\"http://localhost/b.jpg\" width=\"595\" height=\"396\"><img width=\"300\" height=\"200\"></div>")
                .select("div"));
        String page = shadowOf(fragment.webview).getLastLoadDataWithBaseURL().data;
        // The image whose src matches the post's picture is hidden, and both sized images get
        // width 100% and height 222 despite their different ratios, 585x417 and 595x396.
        assertTrue(page, page.contains("<img src=\"http://localhost/a.jpg\" style=\" display:none; \" width=\"100%\" height=\"222\">"));
        assertTrue(page, page.contains("<img src=\"http://localhost/b.jpg\" width=\"100%\" height=\"222\">"));
        // An image without src keeps its own size.
        assertTrue(page, page.contains("<img width=\"300\" height=\"200\">"));
    }
}
