/*
 * Hosts the news list and a single post in one container and switches between them through
 * displayView. The post to show is kept in itemToShow, which a caller sets before displayView(1).
 * A one-shot loadAnimation flag adds an open transition to the next switch only.
 */
package kc.android.kafepauza.app.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import kc.android.kafepauza.app.Fragment.DetailFragment;
import kc.android.kafepauza.app.Fragment.MainFragment;
import kc.android.kafepauza.app.R;
import kc.android.kafepauza.app.Rss.RssItem;

public class MainActivity extends Activity {

    /**
     * Null until a post is chosen; it stays set across fragment switches.
     */
    RssItem itemToShow;

    /**
     * 1 asks for the open transition on the next displayView; any other value means none.
     */
    int loadAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //список новостей
        displayView(0);
    }

    //0 - список новостей, 1 - новость; новость кладём в back stack, чтобы "назад" вернул к списку
    public void displayView(int position) {

        // Any position other than 1, not just 0, gives the list.
        Fragment fragment = position == 1 ? new DetailFragment() : new MainFragment();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if( loadAnimation == 1 ) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // Reset after every switch, so setLoadAnimation(1) affects one transaction only.
        loadAnimation = 0;

        transaction.replace(R.id.container, fragment);

        if( position == 1 ) {
            transaction.addToBackStack(null);
        }

        // Plain commit runs after the row's click handler has called setItemToShow.
        transaction.commit();

    }

    public void setLoadAnimation(int loadAnimation) {
        this.loadAnimation = loadAnimation;
    }

    public RssItem getItemToShow() {
        return itemToShow;
    }

    public void setItemToShow(RssItem itemToShow) {
        this.itemToShow = itemToShow;
    }
}
