/*
 * Shows a list of POI search results in a RecyclerView, one inflated row per result, with an icon,
 * title, summary, distance and an info button. onBindViewHolder fills each row from the result's
 * location and distance and wires both clickable areas. A click stores the row position in
 * selectedPos and rebinds every row, so only that one is drawn selected. The info button also
 * hands the location to the optional InfoActionCallback. getSelectedItem and clearSelection let
 * the owner read or reset the selection without touching the list.
 */
package mm.android.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.List;

import mm.android.data.AddressModel;
import mm.android.data.PoiModel;
import mm.android.data.PoiSearchResult;
import mm.android.utils.Utils;
import mm.natives.poi.PoiHelper;

public class PoiSearchResultsAdapter extends RecyclerView.Adapter<PoiSearchResultsAdapter.CustomViewHolder> {

    private static final String TAG = Utils.getLogTag(LocationAdapter.class);

    private static final String KM_DISTANCE_FORMAT = "%.1f\nkm";
    private static final String KM_DISTANCE_FORMAT_10KM = "%d\nkm";
    private static final String M_DISTANCE_FORMAT = "%d\nm";

    private final Context context;
    private final List<PoiSearchResult> locations;
    private InfoActionCallback infoActionCallback;

    /**
     * -1 means no row is selected; this value is shared by the click listeners of all rows.
     */
    int selectedPos = -1;

    public PoiSearchResultsAdapter(Context context, List<PoiSearchResult> locations) {
        this.context = context;
        this.locations = locations;
    }

    public void setInfoActionCallback(InfoActionCallback callback) {
        this.infoActionCallback = callback;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.poi_query_result_layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final PoiSearchResult result = locations.get(position);
        loadItemContent(holder, result.getLocation());

        holder.actionBtn.setVisibility(View.VISIBLE);
        holder.descriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                // Rebinding every row is what clears the selected look from the row chosen before.
                notifyDataSetChanged();
            }
        });

        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                notifyDataSetChanged();
                if (infoActionCallback != null) {
                    infoActionCallback.onInfo(result.getLocation());
                }
            }
        });

        // Set on every bind, because recycled holders keep whatever selected state their last row
        // had.
        holder.itemWrapper.setSelected(position == selectedPos);
        holder.distanceLabel.setText(formatDistance(result.getDistance()));
    }

    private void loadItemContent(CustomViewHolder holder, PoiModel location) {
        String title = location.getName();
        String summary = location.getDescription();

        Drawable icon = PoiHelper.loadBrandIconFromDisk(location.getIconFilePath());
        if (icon != null) {
            holder.poiIcon.setImageDrawable(icon);
            holder.poiIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout; without this branch a recycled
            // holder would still show the previous row's icon.
            holder.poiIcon.setVisibility(View.INVISIBLE);
        }

        holder.titleLabel.setText(title);
        holder.summaryLabel.setText(summary);
    }

    /**
     * Turns a distance in metres into a two-line label, number above unit. Below 1000 it uses
     * whole metres (850 gives 850 and m). Below 9999 it uses kilometres with one decimal (2345
     * gives 2.3). Otherwise it uses whole kilometres truncated by integer division (12500 gives
     * 12). String.format uses the default locale, so the decimal mark may be a comma.
     */
    public static String formatDistance(int distance) {
        String result;

        if (distance < 1000) {
            result = String.format(M_DISTANCE_FORMAT, distance);
        } else if (distance < 9999) {
            result = String.format(KM_DISTANCE_FORMAT, (double) distance / 1000);
        } else {
            result = String.format(KM_DISTANCE_FORMAT_10KM, distance / 1000);
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (locations == null) ? 0 : locations.size();
    }

    public AddressModel getSelectedItem() {
        // selectedPos must still be a valid index into the list when this is called after a click.
        return ((locations != null) && (selectedPos != -1)) ? locations.get(selectedPos).getLocation() : null;
    }

    public void clearSelection() {
        selectedPos = -1;
    }

    interface InfoActionCallback {
        void onInfo(PoiModel address);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_wrapper) View itemWrapper;
        @BindView(R.id.description_wrapper) View descriptionContainer;
        @BindView(R.id.poi_icon) ImageView poiIcon;
        @BindView(R.id.poi_title) TextView titleLabel;
        @BindView(R.id.poi_summary) TextView summaryLabel;
        @BindView(R.id.action_btn) ImageView actionBtn;
        @BindView(R.id.distance_label) TextView distanceLabel;

        public CustomViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }


}
