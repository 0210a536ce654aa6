/*
 * Builds one news-list row per RssItem. Each call inflates the rss_item layout and shows the
 * item's title. It also cuts an image URL out of the HTML description and hands it to Picasso. A
 * tap on the row makes MainActivity open the detail screen for that item.
 */
package kc.android.kafepauza.app.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import kc.android.kafepauza.app.Activity.MainActivity;
import kc.android.kafepauza.app.R;
import kc.android.kafepauza.app.Rss.RssItem;

/*
Adapter для списка новостей
 */

public class ItemAdapter extends ArrayAdapter<RssItem> {

    private final List<RssItem> rssItems;
    /**
     * Must be a MainActivity, since the row tap handler casts it to one.
     */
    private final Activity context;

    public ItemAdapter(Activity context, List<RssItem> rssItems) {
        super(context, R.layout.rss_item, rssItems);
        this.context = context;
        this.rssItems = rssItems;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        final RssItem item = rssItems.get(position);

        String imageUrl;
        int start;
        int end;

        View rowView = inflater.inflate(R.layout.rss_item, null, true);

        ImageView image = (ImageView) rowView.findViewById(R.id.image);
        TextView title = (TextView) rowView.findViewById(R.id.title);

        //вытаскиваем url картинки с новости
        start = item.getDescription().indexOf("src=");
        end = item.getDescription().indexOf(".jpg", start);

        // Each branch needs "src=" past index 0 and looks for the extension only after it.
        if (start > 0 && end > 0) {

            // start + 5 skips the five characters of src=" and end + 4 keeps the four of .jpg; for
            // <img src="a/b.jpg"> start is 5 and end is 13, giving substring(10, 17) = a/b.jpg.
            imageUrl = item.getDescription().substring(start + 5, end + 4);

            // A failed load shows the error drawable; when no branch matches, no image is
            // requested at all.
            Picasso.with(context).load(imageUrl).error(R.drawable.error).into(image);

        } else if (start > 0 && item.getDescription().indexOf(".png", start) > 0) {

            end = item.getDescription().indexOf(".png", start);

            imageUrl = item.getDescription().substring(start + 5, end + 4);

            Picasso.with(context).load(imageUrl).error(R.drawable.error).into(image);

        } else if (start > 0 && item.getDescription().indexOf(".jpeg", start) > 0) {

            end = item.getDescription().indexOf(".jpeg", start);

            // .jpeg is five characters long, hence end + 5 here instead of end + 4.
            imageUrl = item.getDescription().substring(start + 5, end + 5);

            Picasso.with(context).load(imageUrl).error(R.drawable.error).into(image);

        }

        title.setText(item.getTitle());

        //открываем новость при нажатии на неё
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).setLoadAnimation(1);
                ((MainActivity) context).displayView(1);
                ((MainActivity) context).setItemToShow(item);
            }
        });

        return rowView;
    }
}
