/*
 * Declares what RouteSettingsPresenter drives on the route settings screen: switch states and
 * route type, loading and selecting navigation modes, the departure date and its picker dialog,
 * enabling or hiding controls per mode, error messages and a readiness toggle.
 */
package mm.android.route;

import android.widget.BaseAdapter;

import androidx.fragment.app.DialogFragment;

import mm.android.mvp.ViewModule;
import mm.natives.route.RouteManager;

interface RouteSettingsView extends ViewModule {
    void setTollRoadsSwitch(boolean isChecked);

    void setTrafficDataSwitch(boolean isChecked);

    void setPavedRoadsSwitch(boolean isChecked);

    void setFerrySwitch(boolean isChecked);

    void setRouteType(int speed);

    void loadNavigationModes(BaseAdapter adapter);

    void selectNavigationMode(RouteManager.NavigationMode vehicleType);

    void showDatePickerDialog(DialogFragment datePicker);

    void showDepartureDate(String date, String time);

    void enableDepartureDateControls(boolean enable);

    void setRouteTypeControllEnabled(boolean enabled);

    void setFerryControlEnabled(boolean enabled);

    void setPavedRoadsControlEnabled(boolean enabled);

    void setTrafficControllEnabled(boolean enabled);

    void setTollRoadsControlEnabled(boolean enabled);

    void showVehicleProfileOption(boolean isVisible);

    void showDateOption(boolean isVisible);

    void setNavigationModeControlerEnabled(boolean enabled);

    /**
     * Takes a string resource id; the presenter passes R.string values.
     */
    void showError(int error);

    void setUiReady(boolean isReady);
}
