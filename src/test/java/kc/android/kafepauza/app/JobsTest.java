/*
 * Drives the whole app through MainActivity under Robolectric against the local site from
 * Site.serve, one test per user-facing job: the list with pictures, pull to refresh, the offline
 * views and their retry taps, opening, sharing and browsing a post, and going back. Connectivity
 * is switched by setting the shadow ConnectivityManager's active network to null and back to the
 * saved one. Helpers read rows from the pull-to-refresh list and wait with idleUntil, which
 * advances the main looper and real time together until a condition holds.
 */
package kc.android.kafepauza.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kc.android.kafepauza.app.Activity.MainActivity;
import kc.android.kafepauza.app.Rss.RssItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import static kc.android.kafepauza.app.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each job of the app, run through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Titles in feed order; the third post's description has no picture.
     */
    static final List<String> TITLES = Arrays.asList("Кафе со цимет", "Зелен чај", "Без слика");

    MainActivity activity;
    ShadowConnectivityManager network;
    /**
     * The default active network, saved before any test nulls it, so tests can restore it.
     */
    NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        // Starts the server only on the first call; later calls reuse it.
        Site.serve();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        online = manager.getActiveNetworkInfo();
        network = shadowOf(manager);
    }

    void launch() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three rows means the whole feed is laid out; if that never happens the wait ends at its
        // limit and the test's assertions fail instead.
        idleUntil(() -> rows().size() == 3);
    }

    ListView list() {
        return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
    }

    List<View> rows() {
        List<View> rows = new ArrayList<>();
        // The listview check yields an empty list once the detail has replaced the list, instead
        // of failing on a missing view.
        for (int i = 0; activity.findViewById(R.id.listview) != null && i < list().getChildCount(); i++) {
            // Only children with a title view count as post rows; others, such as headers, are
            // skipped.
            if (list().getChildAt(i).findViewById(R.id.title) != null) rows.add(list().getChildAt(i));
        }
        return rows;
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        return titles;
    }

    WebView open(int row) throws InterruptedException {
        rows().get(row).performClick();
        // The click commits a fragment transaction; the WebView exists only after it has run.
        idleUntil(() -> activity.findViewById(R.id.webView) != null);
        return activity.findViewById(R.id.webView);
    }

    String page(WebView webView) throws InterruptedException {
        // Waits until the detail has loaded HTML into the WebView with loadDataWithBaseURL.
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTheFeedsPostsWithTheirPictures() throws Exception {
        launch();
        assertEquals(TITLES, titles());
        // Pictures arrive after the titles, so wait for the first two before comparing; the third
        // row, whose description has no img, keeps a 64-pixel-wide drawable.
        idleUntil(() -> picture(0) == 120 && picture(1) == 120);
        assertEquals(Arrays.asList(120, 120, 64), Arrays.asList(picture(0), picture(1), picture(2)));
    }

    int picture(int row) {
        Drawable picture = ((ImageView) rows().get(row).findViewById(R.id.image)).getDrawable();
        // 0 stands for no drawable at all.
        return picture == null ? 0 : picture.getIntrinsicWidth();
    }

    @Test
    public void pullLoadsTheFeedAgain() throws Exception {
        launch();
        // Kept to prove a refresh installs a new adapter rather than reusing this one.
        Object before = list().getAdapter();
        View pull = activity.findViewById(R.id.listview);
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            // Each event is at x 100 and the given y, so the list is dragged down from 10 to 600
            // and released, far enough to start a refresh.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
        }
        idleUntil(() -> list().getAdapter() != before && rows().size() == 3);
        assertNotSame(before, list().getAdapter());
        assertEquals(TITLES, titles());
    }

    @Test
    public void offlineListShowsNoConnectionAndATapTriesAgain() throws Exception {
        // Set before launch so the very first load sees no connection; launch's wait then runs to
        // its limit, as no rows appear.
        network.setActiveNetworkInfo(null);
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.noInternetConnectionFeed));
        assertEquals(View.GONE, visibility(R.id.listview));
        network.setActiveNetworkInfo(online);
        // Tapping the no-connection view with the network back reloads the feed.
        activity.findViewById(R.id.noInternetConnectionFeed).performClick();
        idleUntil(() -> rows().size() == 3);
        assertEquals(View.GONE, visibility(R.id.noInternetConnectionFeed));
        assertEquals(TITLES, titles());
    }

    @Test
    public void tapOnARowOpensThatPost() throws Exception {
        launch();
        open(1);
        assertEquals(TITLES.get(1), ((TextView) activity.findViewById(R.id.detailTitle)).getText().toString());
    }

    @Test
    public void detailShowsThePostsStrippedPageOnceRendered() throws Exception {
        launch();
        WebView webView = open(0);
        String page = page(webView);
        assertTrue(page.contains("Text of the post"));
        assertFalse(page.contains("Comments"));
        // Until the page has finished rendering, the progress logo stays up and the share button
        // stays hidden.
        assertEquals(View.VISIBLE, visibility(R.id.logoProgress));
        assertEquals(View.GONE, visibility(R.id.shareButton));
        // Simulates the end of rendering by calling the client's onPageFinished directly.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        assertEquals(View.GONE, visibility(R.id.logoProgress));
        for (int id : new int[] {R.id.shareButton, R.id.openButton, R.id.webView}) assertEquals(View.VISIBLE, visibility(id));
    }

    @Test
    public void shareOffersThePostsTitleAndLink() throws Exception {
        launch();
        open(0);
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TITLES.get(0), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the post's link as given in the feed.
        assertEquals("http://localhost:8765/coffee.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openShowsThePostInTheBrowser() throws Exception {
        launch();
        open(2);
        activity.findViewById(R.id.openButton).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The browser intent carries the third post's link as its data.
        assertEquals("http://localhost:8765/plain.html", view.getDataString());
    }

    @Test
    public void offlineDetailShowsNoConnectionAndATapTriesAgain() throws Exception {
        launch();
        // Cut after launch, so the list loads but the post's page cannot.
        network.setActiveNetworkInfo(null);
        WebView webView = open(0);
        assertEquals(View.VISIBLE, visibility(R.id.noInternetConnectionDetail));
        assertEquals(View.GONE, visibility(R.id.logoProgress));
        network.setActiveNetworkInfo(online);
        activity.findViewById(R.id.noInternetConnectionDetail).performClick();
        // page() waits until the retried load reaches the WebView.
        assertTrue(page(webView).contains("Text of the post"));
        assertEquals(View.GONE, visibility(R.id.noInternetConnectionDetail));
        // A link the site has no file for also ends in the no-connection view, with the progress
        // logo hidden.
        activity.setItemToShow(new RssItem("t", "http://localhost:8765/missing.html", ""));
        activity.displayView(1);
        idleUntil(() -> visibility(R.id.noInternetConnectionDetail) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.logoProgress));
    }

    @Test
    public void backFromAPostReturnsToTheList() throws Exception {
        launch();
        open(0);
        // What Activity.onBackPressed does first; Robolectric's shadow of it only finishes.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // The list's view is built again after the pop, so wait for its three rows.
        idleUntil(() -> rows().size() == 3);
        assertNull(activity.findViewById(R.id.detailTitle));
        assertEquals(TITLES, titles());
    }
}
