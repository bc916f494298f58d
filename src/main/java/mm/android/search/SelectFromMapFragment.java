/*
 * Lets the user pick a location by tapping a map and shows the tapped place's name and description
 * in a panel over it. A tap arrives as a string, is parsed into an AddressModel on the UI thread,
 * and is kept as the selected location and shown. Any touch on the map hides the panel again.
 * While resumed, the fragment signals the native layer, shows the map and listens for map actions.
 * When paused, it signals pause and stops listening.
 */
package mm.android.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimedor.mapamap.R;

import mm.android.data.AddressModel;
import mm.android.utils.Utils;
import mm.android.views.map.MapView;
import mm.natives.NativeLocationManager;
import mm.natives.Natives;
import mm.natives.NativesTools;
import mm.natives.map.MapActionListener;

public class SelectFromMapFragment extends Fragment implements SearchContract.SelectFromMapView,
        MapActionListener, MapView.OnMapTouchListener {

    private static final String TAG = Utils.getLogTag(SelectFromMapFragment.class);

    private SearchContract.Presenter presenter;

    @BindView(R.id.map_view) MapView mapView;
    @BindView(R.id.address_container) ViewGroup addressContainer;
    @BindView(R.id.title) TextView addressTitleLabel;
    @BindView(R.id.summary) TextView addressSummaryLabel;
    private AddressModel address;
    Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_map_point_layout, container, false);
        // The unbinder is kept so onDestroyView can null the bound views; after that, none of the
        // view fields may be used.
        unbinder = ButterKnife.bind(this, view);
        mapView.setOnMapTouchListener(this);
        mapView.setCompassMargin(2);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the native layer goes first, then the map view, then its display and tap
        // listener. onPause mirrors this, with the back key sent first.
        Natives.SignalResume();
        mapView.onResume();
        NativeLocationManager.showMapView();
        mapView.registerMapActionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // send a back key press to the native layer
        NativesTools.hardwareKeyPress(KeyEvent.KEYCODE_BACK);
        Natives.SignalPause();
        mapView.onPause();
        mapView.unregisterMapActionListener(this);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onMapPointTap(final String s) {
        // View.post runs the parse and the label updates on the UI thread, whatever thread
        // delivers the tap.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                address = AddressModel.parseAddress(s);
                showAddress(address);
            }
        });
    }

    private void showAddress(AddressModel address) {
        // A null or empty result hides the panel. The address field is still replaced by that
        // result, so getSelectedLocation returns it.
        if ((address == null) || (address.isEmpty())) {
            addressContainer.setVisibility(View.GONE);
        } else {
            addressContainer.setVisibility(View.VISIBLE);
            addressTitleLabel.setText(address.getName());
            addressSummaryLabel.setText(address.getDescription());
        }
    }

    @Override
    public void onMapPointDoubleTap(String s) {

    }

    @Override
    public AddressModel getSelectedLocation() {
        return address;
    }

    @Override
    public void onMapTouch(MotionEvent motionEvent) {
        addressContainer.setVisibility(View.GONE);
    }
}
