/*
 * Shows an address with a set of action buttons and reports the chosen action, together with the
 * address, to the hosting activity through Callback before dismissing itself. The address and an
 * optional list of allowed actions travel in the fragment arguments. onCreate reads them back, and
 * onCreateView uses them to decide which buttons are shown. Without an action list, the choice
 * depends on whether a route exists and whether the address is already a favourite.
 */
package mm.android.views.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brimedor.mapamap.R;

import java.util.ArrayList;

import mm.android.data.AddressModel;
import mm.android.data.LocationType;
import mm.android.search.LocationAction;
import mm.android.utils.Utils;
import mm.natives.route.RouteManager;

public class LocationActionDlg extends DialogFragment {

    private static final String TAG = Utils.getLogTag(LocationActionDlg.class);

    private static final String ADDRESS_ARG_KEY = "address";
    private static final String ACTIONS_ARG_KEY = "actions";

    public static LocationActionDlg newInstance(AddressModel addressModel) {
        return newInstance(addressModel, null);
    }

    public static LocationActionDlg newInstance(AddressModel addressModel, ArrayList<LocationAction> actions) {
        LocationActionDlg fragment = new LocationActionDlg();
        Bundle args = new Bundle();
        args.putParcelable(ADDRESS_ARG_KEY, addressModel);
        // Null or empty action lists are not stored, so onCreate reads null and the dialog falls
        // back to its default button rules.
        if(actions != null && !actions.isEmpty()) {
            args.putSerializable(ACTIONS_ARG_KEY, actions);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The hosting activity must implement this; returnResultAction casts getActivity() to it and
     * throws ClassCastException otherwise.
     */
    public interface Callback
    {
        void onActionSelected(AddressModel addressModel, LocationAction locationAction);
    }

    private AddressModel mAddress;
    private ArrayList<LocationAction> mActions;

    private Unbinder unbinder;

    @BindView(R.id.address_label) TextView addressLabel;

    @BindView(R.id.navigate_via_point_btn) View navigateViaBtn;
    @BindView(R.id.navigate_near_point_btn) View navigateNearBtn;
    @BindView(R.id.add_to_fav_btn) View addToFavBtn;
    @BindView(R.id.show_on_map_btn) View showOnMapBtn;
    @BindView(R.id.navigate_btn) View navigateBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddress = getArguments().getParcelable(ADDRESS_ARG_KEY);
        mActions = (ArrayList<LocationAction>)getArguments().getSerializable(ACTIONS_ARG_KEY);
    }

    @Override
    public void onStart() {
        // The null check below covers a fragment that is not shown as a dialog, where there is no
        // window to size.
        super.onStart();
        // safety check
        if (getDialog() == null)
            return;

        // The dialog window is widened to the full available width, while its height follows the
        // content.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_action_dlg_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        addressLabel.setText(getAddressDescription());
        if(mActions == null || mActions.isEmpty()) {

            // In default mode, the via-point buttons are shown only while a route exists, and
            // adding to favourites is offered only for addresses that are not already favourites.
            // Navigate and show-on-map keep the visibility set in the layout.
            boolean isRouteEmpty = RouteManager.getRoute().isEmpty();
            navigateViaBtn.setVisibility(isRouteEmpty ? View.GONE : View.VISIBLE);
            navigateNearBtn.setVisibility(isRouteEmpty ? View.GONE : View.VISIBLE);

            if(LocationType.FAVOURITE.equals(mAddress.getType()))
                addToFavBtn.setVisibility(View.GONE);
            else
                addToFavBtn.setVisibility(View.VISIBLE);

        } else {
            // Every action value is checked, so a button is shown exactly when its action is in
            // the list; for example, [Navigate, ShowOnMap] leaves only those two visible. Values
            // without a case, such as Unspecified, are ignored.
            for(LocationAction action: LocationAction.values()) {
                boolean showBtn = mActions.contains(action);
                int visibility = showBtn ? View.VISIBLE : View.GONE;
                switch (action) {
                    case Navigate:
                        navigateBtn.setVisibility(visibility);
                        break;
                    case AddExactViaPoint:
                        navigateViaBtn.setVisibility(visibility);
                        break;
                    case AddNearViaPoint:
                        navigateNearBtn.setVisibility(visibility);
                        break;
                    case AddFavoritePoint:
                        addToFavBtn.setVisibility(visibility);
                        break;
                    case ShowOnMap:
                        showOnMapBtn.setVisibility(visibility);
                        break;
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Joins name and description with a line break only when both are non-empty: "X" and "Y" give
     * X, a line break, then Y; "" and "Y" give "Y"; "X" and "" give "X". Both must be non-null.
     */
    private String getAddressDescription() {
        String name = mAddress.getName();
        String description = name;
        if(!name.isEmpty() && !mAddress.getDescription().isEmpty())
            description = description.concat("\n");
        description = description.concat(mAddress.getDescription());
        return description;
    }

    @OnClick({ R.id.navigate_via_point_btn, R.id.navigate_near_point_btn, R.id.add_to_fav_btn,
            R.id.show_on_map_btn, R.id.navigate_btn })
    public void returnResultAction(View view){
        // Unspecified is passed on for any view id not listed below.
        LocationAction action = LocationAction.Unspecified;
        switch (view.getId()){
            case R.id.navigate_btn:
                action = LocationAction.Navigate;
                break;
            case R.id.navigate_via_point_btn:
                action = LocationAction.AddExactViaPoint;
                break;
            case R.id.navigate_near_point_btn:
                action = LocationAction.AddNearViaPoint;
                break;
            case R.id.add_to_fav_btn:
                action = LocationAction.AddFavoritePoint;
                break;
            case R.id.show_on_map_btn:
                action = LocationAction.ShowOnMap;
                break;

        }
        ((Callback)getActivity()).onActionSelected(mAddress, action);

        // The activity is notified first, while the fragment is still attached, and only then does
        // the dialog close.
        dismiss();
    }
}
