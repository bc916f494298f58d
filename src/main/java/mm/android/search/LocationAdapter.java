/*
 * Lists locations in a RecyclerView and tracks one selected row; each row has an icon chosen by
 * location type, a title, a summary and an action button. Tapping a row's description selects that
 * row and rebinds all rows, so only it shows as selected, and getSelectedItem returns it. The
 * action button depends on which of the delete and edit callbacks are set: with both, it opens a
 * menu offering each; with one, it starts that action directly. Deletion asks for confirmation,
 * then calls back and removes the item from the list the caller passed in.
 */
package mm.android.search;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.List;

import mm.android.data.AddressModel;
import mm.android.data.LocationType;
import mm.android.data.PoiModel;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;
import mm.natives.poi.PoiHelper;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.CustomViewHolder> {
    private static final String TAG = Utils.getLogTag(LocationAdapter.class);

    /**
     * Index into locations of the selected row, or NO_POSITION when none is selected.
     */
    int selectedPos = RecyclerView.NO_POSITION;
    private final Context context;
    /**
     * Held, not copied, so deletions here also change the caller's list.
     */
    private final List<AddressModel> locations;
    private DeleteActionCallback deleteActionCallback;
    private EditActionCallback editActionCallback;

    public LocationAdapter(Context context, List<AddressModel> locations) {
        this.context = context;
        this.locations = locations;
    }

    /**
     * Replaces any earlier listener rather than adding one; both callbacks should be set before
     * holders exist, since each holder's button icon is chosen once, when it is created.
     */
    public void addDeleteActionListener(DeleteActionCallback cb) {
        deleteActionCallback = cb;
    }

    public void addEditActionListener(EditActionCallback cb) {
        editActionCallback = cb;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        View itemWrapper;
        View descriptionContainer;
        ImageView poiIcon;
        TextView titleLabel;
        TextView summaryLabel;
        ImageView actionBtn;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        // The icon follows the callbacks set at this moment; a holder keeps it even if the
        // callbacks change later.
        setupActionBtnIcon(viewHolder.actionBtn);
        return viewHolder;
    }

    private void setupActionBtnIcon(ImageView actionBtn) {
        int iconResId = -1;
        // Follows the same cases as performItemAction: both callbacks give a menu icon, one gives
        // a delete or edit icon, and none gives an info icon, whose taps then do nothing.
        if (deleteActionCallback != null && editActionCallback != null) {
            iconResId = R.drawable.baseline_more_vert_white_48;
        } else if (deleteActionCallback != null) {
            iconResId = R.drawable.baseline_delete_white_24;
        } else if (editActionCallback != null) {
            iconResId = R.drawable.baseline_edit_white_36;
        } else {
            iconResId = R.drawable.ic_info_white_24dp;
        }
        if (iconResId != -1) {
            actionBtn.setImageResource(iconResId);
        }
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Each bind sets the icon, title and summary, including their visibility, in
        // loadItemContent, so a recycled holder shows only the current item's state.
        loadItemContent(holder, locations.get(position));
        holder.actionBtn.setVisibility(View.VISIBLE);
        holder.descriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with rows 0 to 4 and row 3 selected, tapping row 1 sets selectedPos to
                // 1, and the full refresh rebinds row 3 as unselected and row 1 as selected.
                selectedPos = position;
                notifyDataSetChanged();
            }
        });
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the index from the bind that set this listener.
                performItemAction(v, position);
            }
        });
        // Set on every bind so a recycled holder loses an earlier row's selection.
        holder.itemWrapper.setSelected(position == selectedPos);
    }

    private void performItemAction(View v, int position) {
        if (deleteActionCallback != null && editActionCallback != null) {
            showItemMenu(v, position);
        } else if (deleteActionCallback != null) {
            confirmItemDelete(position);
        } else if (editActionCallback != null) {
            editActionCallback.onEdit(locations.get(position));
        }
    }

    private void loadItemContent(CustomViewHolder holder, AddressModel location) {
        String title = location.getName();
        String summary = location.getDescription();
        Drawable icon = null;

        // A type not listed here leaves icon null, which hides the icon while keeping its space.
        switch (location.getType()) {
            case POI:
                // Treats every POI-type location as a PoiModel; a null drawable read from disk
                // also hides the icon.
                icon = PoiHelper.loadBrandIconFromDisk(((PoiModel)location).getIconFilePath());
                break;
            case GPS:
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_goto_gps, null);
                break;
            case ADDRESS:
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.baseline_home_white_36, null);
                break;
            case FAVOURITE:
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_goto_fav, null);
                break;
            case MAP:
                icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.baseline_map_white_36, null);
                break;
        }

        if (icon != null) {
            holder.poiIcon.setImageDrawable(icon);
            holder.poiIcon.setVisibility(View.VISIBLE);
        } else {
            holder.poiIcon.setVisibility(View.INVISIBLE);
        }
        holder.titleLabel.setText(title);
        holder.summaryLabel.setText(summary);
        // Favorites show only the title; their summary takes no space in the row.
        if (LocationType.FAVOURITE.equals(location.getType())) {
            holder.summaryLabel.setVisibility(View.GONE);
        } else {
            holder.summaryLabel.setVisibility(View.VISIBLE);
        }
    }

    private void showItemMenu(View anchorView, int position) {
        PopupMenu menu = new PopupMenu(context, anchorView);
        // The menu's item ids must match the two cases below; any other item returns false, so the
        // click counts as unhandled.
        menu.getMenuInflater().inflate(R.menu.fav_item_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_location:
                        confirmItemDelete(position);
                        return true;
                    case R.id.edit_location:
                        // editActionCallback is non-null here, because the menu is shown only when
                        // both callbacks are set.
                        editActionCallback.onEdit(locations.get(position));
                        return true;
                }
                return false;
            }
        });
        menu.show();
    }

    private void confirmItemDelete(int position) {
        // Captured now, so confirming removes this object by equality rather than by index.
        AddressModel location = locations.get(position);
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(context, R.string.delete_prompt,
                location.getName() + "\n" + location.getDescription(), true);
        dialog.centerDialogContent();
        // The delete button sits in the negative slot, and the cancel button, whose handler is
        // empty, in the positive slot.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.delete_location_btn_label), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, then the item is removed locally and all rows are
                // refreshed.
                deleteActionCallback.onDelete(location);
                locations.remove(location);
                // Clears the selection if it was the deleted row; a selection past it moves up one
                // index so it stays on the same row.
                selectedPos = selectedPos == position ? RecyclerView.NO_POSITION
                        : selectedPos > position ? selectedPos - 1 : selectedPos;
                notifyDataSetChanged();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    interface DeleteActionCallback {
        void onDelete(AddressModel location);
    }

    interface EditActionCallback {
        void onEdit(AddressModel location);
    }

    @Override
    public int getItemCount() {
        return locations == null ? 0 : locations.size();
    }

    public AddressModel getSelectedItem() {
        // Example: with rows 0 to 2 and row 2 selected, deleting row 0 moves selectedPos to 1,
        // which still names the same location.
        if (locations != null && selectedPos != RecyclerView.NO_POSITION) {
            return locations.get(selectedPos);
        }
        return null;
    }
}
