/*
 * Shows one news item: its title, an image cut from its description, and the article page fetched
 * by WebViewRequest and rendered in a WebView. onCreateView calls setUI, which reads the item from
 * MainActivity and starts loadPage, and then wires the share and open-in-browser buttons. imageUrl
 * is set in setUI and read again in onPostExecuteWebViewRequest to hide that picture in the page.
 * activeTask holds the running request so onDestroy can cancel it. When there is no connection, or
 * the result is null, a placeholder is shown, and a tap on it retries.
 */
package kc.android.kafepauza.app.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import kc.android.kafepauza.app.Activity.MainActivity;
import kc.android.kafepauza.app.R;
import kc.android.kafepauza.app.Request.WebViewRequest;
import kc.android.kafepauza.app.Rss.RssItem;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DetailFragment extends Fragment {

    /**
     * Taken from MainActivity in setUI and must not be null, because its title and description are
     * read at once.
     */
    RssItem rssItem;

    TextView detailTitle;

    ImageView detailImage;

    Button openWebSite;
    Button share;

    WebView webview;

    String imageUrl;
    RelativeLayout relativeLayoutDetail;

    /**
     * Holds only the latest request; each retry through loadPage overwrites it, so onDestroy
     * cancels just that one.
     */
    public AsyncTask<String, Void, String> activeTask;

    int width;

    LinearLayout noInternetConnectionDetail;

    RotateAnimation animation;

    ImageView progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail, container,
                false);

        setUI(rootView);
        setOnClickListeners();
        setTypefaces();

        return rootView;
    }

    /** Прерываем загрузку, если фрагмент уничтожен*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        if( activeTask != null ) {
            activeTask.cancel(true);
        }
    }

    //настройка интерфейса общая
    private void setUI(View root) {

        // Requires the hosting activity to be a MainActivity, otherwise this cast throws.
        rssItem = ((MainActivity)getActivity()).getItemToShow();

        relativeLayoutDetail = (RelativeLayout) root.findViewById(R.id.relativeLayoutDetail);

        detailImage = (ImageView) root.findViewById(R.id.detailImage);
        detailTitle = (TextView) root.findViewById(R.id.detailTitle);
        webview = (WebView) root.findViewById(R.id.webView);
        share = (Button) root.findViewById(R.id.shareButton);
        openWebSite = (Button) root.findViewById(R.id.openButton);
        progress = (ImageView) root.findViewById(R.id.logoProgress);

        noInternetConnectionDetail = (LinearLayout)root.findViewById(R.id.noInternetConnectionDetail);

        // One full turn around the view's centre every 700 ms, with linear speed and endless
        // repeats, so the logo acts as a loading spinner.
        animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(700);

        //настройка webview с новостью
        webview.getSettings();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;

        //логотип загрузки
        progress.startAnimation(animation);

        //заголовок
        detailTitle.setText(rssItem.getTitle());

        //картинка из описания, если есть
        int start = rssItem.getDescription().indexOf( "src=" );
        int end = rssItem.getDescription().indexOf( ".jpg", start );

        // Same URL cut as the list row; imageUrl is kept so onPostExecuteWebViewRequest can hide this
        // same picture inside the page. It stays null when no branch matches.
        if( start > 0 && end > 0) {

            imageUrl = rssItem.getDescription().substring( start + 5, end + 4 );

            // Only this .jpg branch also shows the error drawable as a placeholder while the image
            // loads; the .png and .jpeg branches show it only on failure.
            Picasso.with( getActivity() ).load( imageUrl ).placeholder(R.drawable.error).error(R.drawable.error).into( detailImage );
         } else if( start > 0 && rssItem.getDescription().indexOf( ".png", start ) > 0 ) {

            end = rssItem.getDescription().indexOf( ".png", start );

            imageUrl = rssItem.getDescription().substring( start + 5, end + 4 );

            Picasso.with( getActivity() ).load( imageUrl ).error(R.drawable.error).into( detailImage );

        } else if (start > 0 && rssItem.getDescription().indexOf( ".jpeg", start ) > 0 ) {

            end = rssItem.getDescription().indexOf( ".jpeg", start );

            imageUrl = rssItem.getDescription().substring( start + 5, end + 5 );

            Picasso.with( getActivity() ).load( imageUrl ).error(R.drawable.error).into( detailImage );
        }

        //загружаем новости
        loadPage();

    }

    //задаём обработчики нажатий
    private void setOnClickListeners() {

        //открываем android диалог для шаринга
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // With this flag, the chosen share activity is cleared from the task when the task
                // is reset.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                // The share sends the item's title as the subject and its link as the body text,
                // through a system chooser titled with the given string.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, rssItem.getTitle());

                shareIntent.putExtra(Intent.EXTRA_TEXT, rssItem.getLink());

                startActivity( Intent.createChooser( shareIntent, "Сподели" ) );

            }
        });

        //открываем новость в браузере
        openWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = rssItem.getLink();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Hands the item's link to whatever app handles ACTION_VIEW for that URI, usually
                // a browser.
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

    }

    //настройка шрифтов
    private void setTypefaces() {
    }

    //загрузка webview
    private void loadPage() {

        //если интернет подключен
        if( isNetworkAvailable() ) {

            // The task calls back onPostExecuteWebViewRequest with the parsed elements; the reference
            // is kept so onDestroy can cancel it.
            activeTask = new WebViewRequest( this, rssItem ).execute();

            // Online, the placeholder is hidden and the spinner is shown until onPageFinished
            // hides it.
            noInternetConnectionDetail.setVisibility(View.GONE);

            progress.setVisibility(View.VISIBLE);

        //если нет, вывод, заглушка, клик по которой приведёт к перезагрузке еще раз
        } else {

            // Offline: the spinner is hidden and a tap on the placeholder runs loadPage again,
            // which can start a new task.
            noInternetConnectionDetail.setVisibility(View.VISIBLE);

            progress.setVisibility(View.GONE);

            noInternetConnectionDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                }
            });

        }

    }

    //настройка webview после загрузки с ним работать
    public void onPostExecuteWebViewRequest( Elements elements ) {

        //страница не загрузилась: заглушка, клик по которой приведёт к перезагрузке еще раз
        if( elements == null ) {
            // A null result means the page was not obtained: the spinner stops, the placeholder
            // returns with a retry tap, and the WebView is not loaded.
            noInternetConnectionDetail.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            noInternetConnectionDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                }
            });
            return;
        }

        String text = "";

        // An XML declaration naming UTF-8 is put in front of the joined HTML before loading.
        String myUTF8HtmlHead = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

        //берём не только html но и все нужные нам теги для стилей например
        for (Element element : elements) {

            // Each element's full HTML, tags included, is appended with a line break after it;
            // with no elements the text stays empty and only the declaration is loaded.
            text += element.outerHtml();

            text += "<br/>";
        }

        //слушатель нового webview чтоб показать его когда загрузка закончится
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden and the buttons and WebView are shown only once the
                // WebView reports that the page has finished loading.
                progress.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
                openWebSite.setVisibility( View.VISIBLE );
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        // String.replace changes every exact occurrence, so only these literal attribute values
        // are rewritten. For example, width="585" height="417" becomes width="100%" height="222",
        // while any other value, or the same number written with single quotes, is left as it is.
        text = text.replace("width=\"585\"", "width=\"100%\"")
                .replace("height=\"585\"", "height=\"222\"")
                .replace("height=\"417\"", "height=\"222\"")
                .replace("height=\"418\"", "height=\"222\"")
                .replace("height=\"397\"", "height=\"222\"")
                .replace("width=\"595\"", "width=\"100%\"")
                .replace("height=\"396\"", "height=\"222\"");

        //скрываем главную картинку в webview поскольку она уже есть.
        text = text.replace("src=\"" + imageUrl + "\"", "src=\"" + imageUrl + "\" style=\" display:none; \"" );

        // A null base URL gives relative links in the fetched HTML no site to resolve against; the
        // HTML is given as UTF-8 text/html.
        webview.loadDataWithBaseURL(null, myUTF8HtmlHead + text, "text/html", "UTF-8" , null );

    }

    private boolean isNetworkAvailable() {

        //состояние подключения к интернету через андроид менеджер
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // True only when a default network exists and is connected; getActivity() must be
        // non-null, so the fragment has to be attached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

}
