/*
 * Shows a route's ordered AddressModel list in a RecyclerView: the first item is the start, the
 * last is the end, and everything between is a numbered via point with a delete button. The list
 * is shared by reference with whoever creates the adapter. During a drag, onItemMove swaps entries
 * in that list live, and onDragEnd reports the overall from/to pair so the listener can apply the
 * reorder. Row clicks, deletes and drag results all go to the OnRouteListActionListener.
 * RoutePointHolder binds its views with ButterKnife and changes its background when the touch
 * callback selects or clears it.
 */
package mm.android.route;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.Collections;
import java.util.List;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.views.RecyclerItemTouchCallback;

class RoutePointsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemTouchCallback.DragAdapter {

    /**
     * getItemViewType returns this for every row, so one layout and holder class serve start, end
     * and via rows. Recycled holders therefore need every visibility and listener reset on each
     * bind.
     */
    private static final int HEADER_TYPE = 0;
    private List<AddressModel> mRoute;
    private OnRouteListActionListener mListener;
    /**
     * Set in onDragStart and read in onDragEnd, where it is paired with mDragEndPos for the
     * listener.
     */
    private int mDragStartPos;
    private int mDragEndPos;

    interface OnRouteListActionListener {
        void onSelectStart();

        void onSelectEnd();

        void onRemoveVia(int position);

        void reorderRoutePoint(int fromPos, int toPos);
    }


    /**
     * The list is stored, not copied, so onItemMove's swaps change the caller's list. Changes made
     * by the caller need notify calls to show.
     */
    RoutePointsAdapter(List<AddressModel> route, OnRouteListActionListener listener) {
        mRoute = route;
        mListener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoutePointHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.route_point, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the start and size-1 is the end. With a single point, position 0 is both
        // and is drawn as the start, because setHeaderFooter tests position 0 first.
        if (position == 0 || (position == mRoute.size() - 1))
            setHeaderFooter((RoutePointHolder) holder, position);
        else
            setRouteViaItem((RoutePointHolder) holder, position);

    }

    private void setHeaderFooter(RoutePointHolder holder, int position) {

        AddressModel modelData = mRoute.get(position);
        int icon;
        // Title and summary are filled first so that the empty-end case below can overwrite them.
        setTitleAndSummary(holder.title, holder.summary, modelData);

        // A recycled holder may have been a via row, so the number and delete button are hidden
        // explicitly.
        holder.id.setVisibility(View.GONE);
        holder.deleteBtn.setVisibility(View.GONE);
        if (position == 0) {
            icon = R.drawable.ic_pin_drop_white_24dp;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelectStart();
                }
            });
        } else {
            icon = R.drawable.ic_go_to;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelectEnd();
                }
            });

            // An empty end point shows the add-end prompt instead of an address and hides the
            // summary.
            if (modelData.isEmpty()) {
                holder.title.setText(R.string.add_route_end_btn_label);
                holder.summary.setVisibility(View.GONE);
            }
        }

        holder.icon.setImageResource(icon);
        holder.icon.setVisibility(View.VISIBLE);

    }

    /**
     * Title and summary come from the address type. For an ADDRESS with street "Main", number "5"
     * and city "X", the title is "Main 5" and the summary is "X". With an empty street, both title
     * and summary are "X". POI and FAVOURITE use the name as title and give the summary "X, Main
     * 5". Types not listed keep an empty title and the city summary.
     */
    private void setTitleAndSummary(TextView titleTv, TextView summaryTv, AddressModel modelData) {
        String title = "";
        String summary = modelData.getCityName();
        switch (modelData.getType()) {
            case ADDRESS:
                title = modelData.getStreetName().isEmpty() ? modelData.getCityName() : modelData.getStreetName() + " " + modelData.getStreetNumber();
                break;
            case POI:
            case FAVOURITE:
                title = modelData.getName();
                if (!modelData.getStreetName().isEmpty())
                    summary += ", " + modelData.getStreetName() + " " + modelData.getStreetNumber();
                break;
            case MAP:
                title = modelData.getName();
                break;
            case TRAFFIC_EVENT:
                // Traffic events show formatted coordinates as the title and replace the city
                // summary with the event description.
                title = MapaMapApp.getMapaMapAppContext().getResources().getString(R.string.coordinates, modelData.getXdouble(), modelData.getYdouble());
                summary = modelData.getDescription();
                break;
            case GPS:
                title = MapaMapApp.getMapaMapAppContext().getResources().getString(R.string.gps_route_label);
                break;
        }
        titleTv.setText(title);
        // A null or empty summary hides the view rather than leaving a blank line.
        if (TextUtils.isEmpty(summary))
            summaryTv.setVisibility(View.GONE);
        else {
            summaryTv.setText(summary);
            summaryTv.setVisibility(View.VISIBLE);
        }
    }

    private void setRouteViaItem(final RoutePointHolder holder, final int position) {
        setTitleAndSummary(holder.title, holder.summary, mRoute.get(position));
        // Clears the start/end click listener this holder may carry from an earlier bind.
        holder.itemView.setOnClickListener(null);
        // The shown number equals the adapter position, so the first via point (position 1) reads
        // "1".
        holder.id.setText(String.valueOf(position));
        holder.id.setVisibility(View.VISIBLE);
        holder.deleteBtn.setVisibility(View.VISIBLE);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. The listener receives the adapter
                // position, which the presenter turns into a via index.
                mListener.onRemoveVia(position);
            }
        });
        holder.icon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view instead of a NullPointerException.
        return mRoute == null ? 0 : mRoute.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Moves into or out of the last slot are refused while that slot holds an empty end point.
        // Returning false tells the touch callback the move was not applied.
        if ((toPosition == mRoute.size() - 1 && mRoute.get(toPosition).isEmpty()) || (fromPosition == mRoute.size() - 1 && mRoute.get(fromPosition).isEmpty()))
            return false;

        // Adjacent swaps shift every item in between. Moving 1 to 3 swaps (1,2) and then (2,3):
        // the dragged item lands at 3, and the items formerly at 2 and 3 move to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mRoute, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mRoute, i, i - 1);
            }
        }


        notifyItemMoved(fromPosition, toPosition);
        // Rebinds the row now sitting at the old position so its number and role match its new
        // index.
        notifyItemChanged(fromPosition);

        return true;
    }

    @Override
    public void onDragStart(int selectedPosition) {
        mDragStartPos = selectedPosition;
    }

    @Override
    public void onDragEnd(int selectedPosition) {
        mDragEndPos = selectedPosition;
        // Rebinding all rows refreshes via numbers and start/end roles after the live swaps. The
        // listener then gets the net move from the drag's start to its end.
        notifyDataSetChanged();
        mListener.reorderRoutePoint(mDragStartPos, mDragEndPos);
    }

    /**
     * Row holder whose background changes while the touch callback has it selected.
     */
    class RoutePointHolder extends RecyclerView.ViewHolder implements RecyclerItemTouchCallback.ViewHolderSelectedListner {

        @BindView(R.id.icon)
        ImageView icon;

        @BindView(R.id.list_pos)
        TextView id;

        @BindView(R.id.delete_btn)
        ImageView deleteBtn;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.summary)
        TextView summary;

        @BindColor(R.color.lightly_dimmed_white)
        int selectedBgColor;

        RoutePointHolder(View itemView) {
            super(itemView);
            // Must run before any field is used, since all view fields and selectedBgColor are set
            // only here.
            ButterKnife.bind(this, itemView);

        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(selectedBgColor);
        }

        @Override
        public void ontItemCleared() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return HEADER_TYPE;
    }
}
