/*
 * Supplies a list of map scale values to a list widget, one row per value, each row inflated from
 * the given layout and labelled with the value formatted in metres or kilometres.
 */
package mm.android.views.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.loader.R;

import java.util.ArrayList;
import java.util.List;

import mm.android.utils.Utils;

class MapScaleLevelsAdapter extends BaseAdapter {

    private static final String TAG = Utils.getLogTag(MapScaleLevelsAdapter.class);

    private int itemLayoutId;
    private List<Integer> scaleLevels = new ArrayList<>();

    private Context context;

    public MapScaleLevelsAdapter(Context context, int layoutId, ArrayList<Integer> scaleLevels) {
        this.context = context;
        // The list is kept as given and may be null; getCount and getItem then act as if it were
        // empty.
        this.scaleLevels = scaleLevels;
        this.itemLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return scaleLevels == null ? 0 : scaleLevels.size();
    }

    @Override
    public Object getItem(int position) {
        return scaleLevels == null ? null : scaleLevels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and its title TextView is what gets returned.
        View v = inflater.inflate(itemLayoutId, parent, false);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(formatZoom(scaleLevels.get(position)));
        return title;
    }

    /**
     * Same rules as the presenter's zoom label: 800 gives "800m", 1500 gives "1.5km", 7200 gives
     * "7km".
     */
    private String formatZoom(int zoom) {
        String newZoom;
        if (zoom < 1000) {
            newZoom = String.valueOf(zoom) + "m";
        } else if (zoom <= 5000) {
            newZoom = String.format("%.1f", zoom / 1000d).replace(',', '.') + "km";
        } else {
            newZoom = String.valueOf(zoom / 1000) + "km";
        }

        return newZoom;
    }

}
