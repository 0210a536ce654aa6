/*
 * Launches MainActivity as a JUnit test, waits for the feed, and prints the app name followed by
 * each post's index and title. With the open property set, it taps that post and prints its title
 * and the HTML loaded into its WebView. Its idleUntil is also the wait JobsTest relies on.
 */
package kc.android.kafepauza.app;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kc.android.kafepauza.app.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, with Robolectric as its host: `mvn -q test -Dtest=Start`
 * shows the news list; with -Dopen=N it taps row N and shows that post. The feed's site must be
 * served first (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 2);
        System.out.println("== " + activity.getString(R.string.app_name));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            // Subtracting the header count numbers the posts from 0; children without a title are
            // skipped.
            if (title != null) System.out.println((i - list.getHeaderViewsCount()) + ": " + title.getText());
        }
        String open = System.getProperty("open");
        if (open == null) return;
        // The open index counts posts only, so the headers are added back to find the child; a
        // non-numeric value throws NumberFormatException.
        list.getChildAt(list.getHeaderViewsCount() + Integer.parseInt(open)).performClick();
        idleUntil(() -> activity.findViewById(R.id.webView) != null
                && shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        System.out.println("== " + ((TextView) activity.findViewById(R.id.detailTitle)).getText());
        System.out.println(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Polls up to 200 rounds, each advancing the main looper by 50 ms to run tasks due and then
     * sleeping 50 ms of real time, so background work such as AsyncTask threads and the local
     * server can progress; at most about 10 seconds of sleep. It returns quietly at the limit,
     * leaving the caller's assertions to fail.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
