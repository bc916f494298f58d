/*
 * Lists navigation modes for a list or spinner, each row inflated from navigation_mode_item and
 * labelled with the mode's string resource. A null list yields zero rows.
 */
package mm.android.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.List;

import mm.natives.route.RouteManager.NavigationMode;

class NavigationModeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<NavigationMode> mVehicleTypes;

    public NavigationModeAdapter(Context context, List<NavigationMode> vehicleTypes) {
        mContext = context;
        mVehicleTypes = vehicleTypes;
    }

    @Override
    public int getCount() {
        return mVehicleTypes == null? 0: mVehicleTypes.size();
    }

    @Override
    public NavigationMode getItem(int position) {
        // Returns null for every position when the list is null.
        return mVehicleTypes == null ? null : mVehicleTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, R.layout.navigation_mode_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, R.layout.navigation_mode_item);
    }

    /**
     * Both the closed and drop-down views use the same layout, inflated anew with no parent, and
     * the label text comes from the mode's getNameId resource.
     */
    private View getCustomView(int position, int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        TextView label = ButterKnife.findById(view, R.id.label);
        label.setText(mContext.getText(mVehicleTypes.get(position).getNameId()));
        return view;
    }
}
