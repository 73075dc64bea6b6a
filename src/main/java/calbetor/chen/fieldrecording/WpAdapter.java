/*
 * Fills each row from one Wp record. On every bind, onBindViewHolder picks English or Chinese
 * labels from the device locale. It then writes the dip as a compass word when the direction is
 * exactly 0, 90, 180 or 270. Any other direction is built from the three strings that
 * Edit.dipDirectionToStrike returns.
 */
package calbetor.chen.fieldrecording;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Lists attitude records (Wp rows) with id, point name, category and the dip written as direction
 * and angle.
 */
public class WpAdapter extends RecyclerView.Adapter<WpAdapter.ViewHolder> {

    /**
     * Read on each bind and count, so whoever changes this list must notify the adapter.
     */
    private List<Wp> items;
    private Context context;
    private int lastPosition = -1;


    public WpAdapter(List<Wp> items, Context  context){
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wp_dataset_list_items, viewGroup, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        String wp_word = "point:";
        String showNorth = "North";
        String showEast = "East";
        String showSouth = "South";
        String showWest = "West";
        String showN = "N";
        String showDegree = "°";

        // Read on every bind, so rows bound after a locale change use the new labels.
        Locale lc = Locale.getDefault();
        String language = lc.getLanguage();
        String country = lc.getCountry();

        // zh-TW and zh-HK get identical labels; every other locale, including other Chinese
        // regions, keeps the English defaults.
        if(language.equals("zh") && country.equals("TW")){

            wp_word = "調查點:";
            showNorth = "正北";
            showEast = "正東";
            showSouth = "正南";
            showWest = "正西";
            showN = "北";
            showDegree = "度";

        }
        else if(language.equals("zh") && country.equals("HK")){

            wp_word = "調查點:";
            showNorth = "正北";
            showEast = "正東";
            showSouth = "正南";
            showWest = "正西";
            showN = "北";
            showDegree = "度";

        }

        Wp wp = items.get(i);
        int dip_direction = wp.getDipDir();
        int dip_angle = wp.getDipAngle();
        String showContent;

        List<String> strikeList = Edit.dipDirectionToStrike(dip_direction);

        wp_word = wp_word + wp.getName();

        // Only exact cardinal values take the short form: direction 90 with angle 30 shows
        // "East30°" under English labels.
        switch(dip_direction){

            case 0:
                showContent = showNorth + String.valueOf(dip_angle) + showDegree;
                break;

            case 90:
                showContent = showEast + String.valueOf(dip_angle) + showDegree;
                break;

            case 180:
                showContent = showSouth + String.valueOf(dip_angle) + showDegree;
                break;

            case 270:
                showContent = showWest + String.valueOf(dip_angle) + showDegree;
                break;

            default:
                // Reads elements 0, 1 and 2, so dipDirectionToStrike must return at least three
                // strings for these directions.
                showContent = showN + strikeList.get(0) + strikeList.get(1) +
                        " / " + String.valueOf(dip_angle) + showDegree + strikeList.get(2);

        }

        viewHolder.id_text.setText(String.valueOf(wp.getId()));
        viewHolder.wp_text.setText(wp_word);
        viewHolder.ca_text.setText(wp.getCa());
        viewHolder.content_text.setText(showContent);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView id_text;
        protected TextView wp_text;
        protected TextView ca_text;
        protected TextView content_text;
        /**
         * The whole inflated row, kept so that callers can attach a click listener to the entire
         * item.
         */
        protected  View rootView;

        public ViewHolder(View v) {
            super(v);

            this.rootView = v;

            id_text = (TextView)v.findViewById(R.id.id_text);
            wp_text = (TextView)v.findViewById(R.id.wp_text);
            ca_text = (TextView)v.findViewById(R.id.ca_text);
            content_text = (TextView)v.findViewById(R.id.content_text);
        }
    }


}
