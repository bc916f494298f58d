/*
 * Supplies country names from a fixed String array to a widget with a drop-down. The closed view
 * uses one layout with the default text color. Each drop-down row uses another layout and is
 * tinted: the name matching the value given to setSelected, compared case-insensitively, turns
 * orange, and every other name turns white. Both paths build a fresh view through getCustomView.
 */
package mm.android.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimedor.mapamap.R;

public class CountryAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mCountries;
    /**
     * Name to highlight in the drop-down; while it is null no row is highlighted, because
     * equalsIgnoreCase returns false for null.
     */
    private String mSelected;

    public CountryAdapter(Context context, String[] arr) {
        mContext = context;
        mCountries = arr;
    }

    @Override
    public int getCount() {
        return mCountries != null ? mCountries.length : -1;
    }

    @Override
    public Object getItem(int i) {
        return mCountries != null ? mCountries[i] : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setSelected(String s) {
        mSelected = s;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, R.layout.country_item_selected, false);
    }

    private View getCustomView(int position, int resId, boolean colorize) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so layout params from the root of the XML are not applied.
        View selected = inflater.inflate(resId, null);
        TextView countryName = (TextView) selected.findViewById(R.id.country_name);
        countryName.setText(mCountries[position]);
        if (colorize) {
            countryName.setTextColor(mCountries[position].equalsIgnoreCase(mSelected) ? mContext.getResources().getColor(R.color.mapamap_orange) : Color.WHITE);
        }
        return selected;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, R.layout.country_item, true);
    }
}
