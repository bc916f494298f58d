/*
 * Shows a list of AppModel entries in a RecyclerView, one row per entry with an icon and a name.
 * onCreateViewHolder inflates a row, and CustomViewHolder looks up its two views once.
 * onBindViewHolder later fills those views from the entry at the given position.
 */
package mm.android.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;

import java.util.List;

import mm.android.utils.Utils;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.CustomViewHolder> {

    private static final String TAG = Utils.getLogTag(AppAdapter.class);

    private List<AppModel> appList;

    public AppAdapter(List<AppModel> appList) {
        this.appList = appList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final AppModel item = appList.get(position);
        holder.name.setText(item.getName());
        holder.icon.setImageDrawable(item.getIcon());
    }

    @Override
    public int getItemCount() {
        return appList == null ? -1 : appList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        CustomViewHolder(View view) {
            super(view);
            // Views are found once per holder, so binding a recycled row needs no further lookups.
            this.icon = (ImageView) view.findViewById(R.id.app_icon);
            this.name = (TextView) view.findViewById(R.id.app_name);
        }
    }
}
