/*
 * Binds AddressModel search results to list rows, choosing which fields form each row's title and
 * subtitle from the current geocoder mode. Callers refresh the list through
 * notifyDataSetChanged(mode, pattern), which stores the mode and a lowercased search pattern
 * before the list redraws. getView then highlights the first match of the pattern in the title,
 * matching against a normalized copy of the name so that accented letters match plain ones. The
 * first row is drawn with the selection highlight colour.
 */
package mm.android.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import java.text.Normalizer;
import java.util.List;

import mm.android.utils.Utils;
import mm.natives.NativeLocationManager;

public class AddressAdapter extends BaseAdapter {

    private static final String TAG = Utils.getLogTag(AddressAdapter.class);

    private final Context mContext;
    private final List<AddressModel> mAddressList;
    /**
     * Starts at GBNONE, for which getName and getSummary both return empty strings, until a mode
     * is set.
     */
    private NativeLocationManager.GeocoderMode mode = NativeLocationManager.GeocoderMode.GBNONE;
    /**
     * Kept lowercased by notifyDataSetChanged, so it can be compared with the lowercased,
     * normalized name.
     */
    private String searchPattern = "";

    public AddressAdapter(Context context, List<AddressModel> searchList) {
        mContext = context;
        mAddressList = searchList;
    }

    @Override
    public int getCount() {
        return mAddressList != null ? mAddressList.size() : -1;
    }

    @Override
    public AddressModel getItem(int position) {
        // Positions past the end give null instead of throwing.
        return mAddressList != null && mAddressList.size() > position ? mAddressList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressAdapter.ViewHolder viewHolder;
        // Rows are recycled: a new view and holder are made only when convertView is null;
        // otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.address_item, parent, false);

            viewHolder = new AddressAdapter.ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.summary);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressAdapter.ViewHolder) convertView.getTag();
        }

        AddressModel item = mAddressList.get(position);
        if (item != null) {
            String name = getName(item);
            Spannable searchText = new SpannableString(name);
            if (Build.VERSION.SDK_INT >= 9) {
                // Zip-zone rows, titled "postal code + city", get no highlighting.
                if (!mode.equals(NativeLocationManager.GeocoderMode.GBZIPZONEMODE)) {
                    // Folds the name for matching. NFD splits accented letters into a base letter
                    // plus a combining mark, and the explicit replaces handle letters that NFD
                    // does not split. Hyphens become spaces, and the final regex strips everything
                    // except letters, digits and spaces, which removes those marks. Example:
                    // "Łódź-Wschód" becomes "lodz wschod".
                    String normalizedName = Normalizer.normalize(name.toLowerCase(), Normalizer.Form.NFD)
                            .replace("ł", "l")
                            .replace("ø", "o")
                            .replace("ß", "s")
                            .replace("æ", "ae")
                            .replace("-", " ")
                            .replaceAll("[^\\p{L}\\d ]", "");
                    if (!TextUtils.isEmpty(searchPattern) && normalizedName.contains(searchPattern)) {
                        // Offsets come from the normalized name and are applied to the displayed
                        // name, with the end capped at the displayed length. Example: pattern
                        // "wsch" in "lodz wschod" gives a span from 5 to 9.
                        int selectionStart = normalizedName.indexOf(searchPattern);
                        int selectionEnd = normalizedName.indexOf(searchPattern) + searchPattern.length() > searchText.length() ?
                                searchText.length() :
                                normalizedName.indexOf(searchPattern) + searchPattern.length();
                        // When the displayed name contains a dot, the span is extended by one
                        // character.
                        selectionEnd = searchText.toString().contains(".") ? selectionEnd + 1 : selectionEnd;
                        searchText.setSpan(
                                new ForegroundColorSpan(mContext.getResources().getColor(R.color.mapamap_orange)),
                                selectionStart,
                                selectionEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            viewHolder.name.setText(searchText);

            String summary = getSummary(item);
            // An empty subtitle hides the summary view, so it takes no space in the row.
            if (TextUtils.isEmpty(summary)) {
                viewHolder.summary.setVisibility(View.GONE);
            } else {

                viewHolder.summary.setVisibility(View.VISIBLE);
                viewHolder.summary.setText(summary);
            }

            // Both branches set a background, because a recycled view would otherwise keep the
            // highlight from an earlier first row.
            if (position == 0) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.mapamap_selection_highlight));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return convertView;
    }

    /**
     * Builds the subtitle for the current mode; history, favourites and GBNONE fall to the default
     * branch and get an empty subtitle, which getView hides.
     */
    private String getSummary(AddressModel item) {
        StringBuilder builder = new StringBuilder();
        switch (mode) {
            case GBCITYMODE:
            case GBZIPZONEMODE:
                builder.append(item.getDistrict());
                builder.append(", ");
                builder.append(item.getDescription());
                break;
            case GBSTREETMODE:
                builder.append(item.getCityName());
                break;
            case GBNUMBERMODE:
                builder.append(item.getDescription());
                break;
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * Picks the row title for the current mode; modes without a case, such as GBNONE, give an
     * empty title.
     */
    private String getName(AddressModel addressModel) {
        String ret = "";
        switch (mode) {
            case GBCITYMODE:
                ret = addressModel.getCityName();
                break;
            case GBZIPZONEMODE:
                ret = addressModel.getPostalCode() + " " + addressModel.getCityName();
                break;
            case GBSTREETMODE:
                ret = addressModel.getStreetName();
                break;
            case GBNUMBERMODE:
                ret = addressModel.getStreetNumber();
                break;
            case GBHISTORYMODE:
            case GBFAVOURITESMODE:
                ret = addressModel.getName();
                break;
        }
        return ret;
    }

    @Override
    public void notifyDataSetChanged() {
        // The no-argument refresh resets to street mode with no pattern, which drops any
        // highlight.
        notifyDataSetChanged(NativeLocationManager.GeocoderMode.GBSTREETMODE, "");
    }

    public void notifyDataSetChanged(NativeLocationManager.GeocoderMode mode, String pattern) {
        this.mode = mode;
        // A null or empty pattern becomes "", which turns off highlighting in getView.
        this.searchPattern = TextUtils.isEmpty(pattern) ? "" : pattern.toLowerCase();
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView summary;
        TextView name;
    }

}
