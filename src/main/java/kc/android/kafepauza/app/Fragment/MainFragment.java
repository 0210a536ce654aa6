/*
 * Shows the news feed in a pull-to-refresh list. onCreateView calls setUI, which calls loadFeed.
 * When online, loadFeed starts an RssRequest and keeps it in activeTask, and the loaded items
 * arrive in onPostExecuteRssRequest, which puts them into an ItemAdapter. When offline, it shows a
 * placeholder whose tap runs loadFeed again, and a pull on the list does the same once the list is
 * shown.
 */
package kc.android.kafepauza.app.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import kc.android.kafepauza.app.Adapter.ItemAdapter;
import kc.android.kafepauza.app.R;
import kc.android.kafepauza.app.Request.RssRequest;
import kc.android.kafepauza.app.Rss.RssItem;

public class MainFragment extends Fragment {

    PullToRefreshListView listView;

    /**
     * Holds only the latest RssRequest; every online loadFeed replaces it, so onDestroy cancels
     * just that one.
     */
    public AsyncTask<String, Void, String> activeTask;

    LinearLayout noInternetConnection;

    public MainFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        setUI(rootView);
        setOnClickListeners();
        setTypefaces();

        return rootView;
    }

    /** Прерываем загрузку новостей, если фрагмент уничтожен*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        if( activeTask != null ) {
            activeTask.cancel(true);
        }
    }

    //настройка интерфейса общая
    private void setUI(View root) {

        noInternetConnection = (LinearLayout)root.findViewById( R.id.noInternetConnectionFeed );

        listView = (PullToRefreshListView) root.findViewById(R.id.listview);
        // Hides the library's pull indicator; pulling still triggers the refresh listener set in
        // loadFeed.
        listView.setShowIndicator(false);

        loadFeed();

    }

    //задаём обработчики нажатий
    private void setOnClickListeners() {

    }

    //настройка шрифтов
    private void setTypefaces() {

    }

    //загружаем список новостей или заглушка если инета нет
    private void loadFeed() {

        //если интернет подключен
        if( isNetworkAvailable() ) {

            // Each online call, including every pull-to-refresh, starts a new request and
            // reinstalls the same refresh listener.
            activeTask = new RssRequest( this ).execute();

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh(PullToRefreshBase refreshView) {
                    loadFeed();
                }
            });

            noInternetConnection.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            //если нет, вывод, заглушка, клик по которой приведёт к перезагрузке еще раз
        } else {

            // Offline, the list is hidden, so it cannot be pulled; only a tap on the placeholder
            // retries.
            noInternetConnection.setVisibility(View.VISIBLE);
            listView.setVisibility( View.GONE );

            noInternetConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFeed();
                }
            });

        }
    }

    //все данные загружены, дальше работу ведём на главной ветке
    public void onPostExecuteRssRequest(ArrayList<RssItem> rssItems) {

        // Every result replaces the list's adapter with a new one over the given items.
        // onRefreshComplete then ends the library's refreshing state, whether or not a pull
        // started it.
        listView.setAdapter(new ItemAdapter(getActivity(), rssItems));
        listView.onRefreshComplete();

    }

    private boolean isNetworkAvailable() {

        //состояние подключения к интернету через андроид менеджер
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Same check as in DetailFragment: true only for an existing, connected active network,
        // and it needs the fragment to be attached for getActivity().
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }
}
