/*
 * Shows the user's saved favorite locations in a list, or a prompt when there are none, and lets
 * rows be deleted or renamed. The binder fills the view fields when onCreateView inflates the
 * layout, and onDestroyView clears them, so setLocations and the rename path must run only between
 * those two calls. setLocations builds a fresh LocationAdapter for each non-empty list and
 * registers this fragment as both its delete and edit callback. The adapter then calls onDelete
 * and onEdit, which pass the change on to NativeLocationManager.
 */
package mm.android.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.brimedor.mapamap.R;

import java.util.List;

import mm.android.data.AddressModel;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;
import mm.natives.NativeLocationManager;

public class FavoriteLocationsFragment extends Fragment implements SearchContract.FavoriteLocationsView,
        LocationAdapter.DeleteActionCallback, LocationAdapter.EditActionCallback {

    private static final String TAG = Utils.getLogTag(FavoriteLocationsFragment.class);
    /**
     * Package-visible so the binder in this package can assign it; null outside the view's
     * lifetime, as is favoritesList.
     */
    TextView noListLabel;
    RecyclerView favoritesList;

    private SearchContract.Presenter presenter;
    private LocationAdapter locationsAdapter;
    /**
     * The same list object the adapter holds, so renaming an entry here changes what the adapter
     * shows.
     */
    private List<AddressModel> favoriteLocations;
    private Unbinder unbinder;

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites_locations_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must follow bind, because favoritesList is null until then.
        setupLocationListContainer();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second call without a new bind throws IllegalStateException.
        unbinder.unbind();
    }

    private void setupLocationListContainer() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        favoritesList.setLayoutManager(layoutManager);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDelete(AddressModel location) {
        // Only updates native storage; the adapter removes the row from its list and refreshes
        // after this returns.
        NativeLocationManager.removeFavoriteLocation(location);
    }

    @Override
    public void setLocations(List<AddressModel> locations) {
        // An empty list hides the list and shows the prompt, but any earlier adapter and
        // favoriteLocations are kept as they were.
        if (locations.isEmpty()) {
            favoritesList.setVisibility(View.GONE);
            noListLabel.setVisibility(View.VISIBLE);
        } else {
            favoriteLocations = locations;
            locationsAdapter = new LocationAdapter(getContext(), favoriteLocations);
            // Both listeners are added before setAdapter, so the adapter knows both callbacks when
            // it creates holders and gives every row the menu icon.
            locationsAdapter.addDeleteActionListener(this);
            locationsAdapter.addEditActionListener(this);
            favoritesList.setAdapter(locationsAdapter);
            favoritesList.setVisibility(View.VISIBLE);
            noListLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public AddressModel getSelectedLocation() {
        // Null before the first non-empty setLocations or while no row is selected.
        return locationsAdapter != null ? locationsAdapter.getSelectedItem() : null;
    }

    @Override
    public void onEdit(AddressModel address) {
        showNameChangeDialog(address);
    }

    private void showNameChangeDialog(AddressModel address) {
        MapaMapAlertDialog editLocationDialog = new MapaMapAlertDialog(getActivity(), R.string.add_to_favorite_dlg_label, false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.get_text_dialog, null);
        TextInputEditText input = ButterKnife.findById(contentView, R.id.input_field);
        // Prefilled with the current name, so the user edits it rather than retyping it.
        input.setText(address.getName());
        editLocationDialog.setContentView(contentView);
        // The button labelled OK sits in the negative slot and applies the text; the button
        // labelled cancel, in the positive slot, has an empty handler.
        editLocationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newLabel = input.getText().toString();
                renameFavLocation(newLabel,address);
            }
        });
        editLocationDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        editLocationDialog.show();
    }

    private void renameFavLocation(String newLabel, AddressModel address) {
        // Native storage is renamed first, while address still carries its old name.
        NativeLocationManager.renameFavoriteLocation(newLabel, address);
        // Each pass compares against address.getName(); if address is itself an entry of this
        // list, renaming it changes that name for the remaining comparisons. This needs
        // setLocations to have stored a list and built the adapter first.
        for (AddressModel location : favoriteLocations) {
            if (location.getName().equals(address.getName())) {
                location.setName(newLabel);
                locationsAdapter.notifyDataSetChanged();
            }
        }
    }

}
