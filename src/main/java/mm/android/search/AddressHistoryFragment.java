/*
 * Shows the recent address list, or a label in its place when the list is empty. Views are bound
 * in onCreateView and released in onDestroyView, so setRecentLocations needs the view to exist.
 * Each non-empty list gets a new LocationAdapter that reports deletions back to this fragment, and
 * those go straight to NativeLocationManager.removeHistoryItem. getSelectedLocation asks the
 * current adapter and gives null until a non-empty list has arrived.
 */
package mm.android.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimedor.mapamap.R;

import java.util.List;

import mm.android.data.AddressModel;
import mm.android.utils.Utils;
import mm.natives.NativeLocationManager;

import timber.log.Timber;

public class AddressHistoryFragment extends Fragment implements SearchContract.AddressHistoryView,
        LocationAdapter.DeleteActionCallback {

    private static final String TAG = Utils.getLogTag(AddressHistoryFragment.class);

    private Unbinder unbinder;

    /**
     * Both view fields are filled and cleared by the view binder, so they are null outside the
     * created view.
     */
    RecyclerView locationListView;

    TextView noLocationHistoryLabel;

    private List<AddressModel> recentLocations;
    private LocationAdapter locationsAdapter;

    private SearchContract.Presenter presenter;

    public AddressHistoryFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Timber.d("onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.address_history_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setupLocationListContainer();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind nulls the view fields; a second call throws, so each unbind must follow exactly
        // one bind in onCreateView.
        unbinder.unbind();
    }

    private void setupLocationListContainer() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        locationListView.setLayoutManager(layoutManager);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void setRecentLocations(List<AddressModel> locationList) {
        recentLocations = locationList;
        // An empty list hides the list view but keeps any earlier adapter, so getSelectedLocation
        // still consults that adapter.
        if (recentLocations.isEmpty()) {
            locationListView.setVisibility(View.GONE);
            noLocationHistoryLabel.setVisibility(View.VISIBLE);
        } else {
            locationsAdapter = new LocationAdapter(getContext(), recentLocations);
            locationsAdapter.addDeleteActionListener(this);
            locationListView.setAdapter(locationsAdapter);
            locationListView.setVisibility(View.VISIBLE);
            noLocationHistoryLabel.setVisibility(View.GONE);
        }
    }
    @Override
    public AddressModel getSelectedLocation() {
        return locationsAdapter != null ? locationsAdapter.getSelectedItem() : null;
    }

    @Override
    public void onDelete(AddressModel item) {
        // Only the native history is told here; this method does not reload or change the list on
        // screen.
        NativeLocationManager.removeHistoryItem(item);
    }
}
