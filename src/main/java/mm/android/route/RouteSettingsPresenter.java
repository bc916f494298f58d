/*
 * Connects the route settings screen to RouteManager. On attach it reads the stored options into
 * the view and enables, disables or hides controls to suit the current navigation mode. Each user
 * change is written straight to RouteManager and sets a flag, and on close that flag triggers a
 * single route recalculation. While resumed it also listens to OptionManager, so changes to Route
 * options made elsewhere are copied into the switches. The view must also be a Context, because it
 * is cast to one to build the navigation mode adapter and reach resources.
 */
package mm.android.route;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brimedor.mapamap.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mm.android.mvp.Presenter;
import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.natives.route.RouteManager;

public class RouteSettingsPresenter implements Presenter<RouteSettingsView>, OptionManager.OptionChangeListener {
    private static final String TAG = Utils.getLogTag(RouteSettingsPresenter.class);

    private RouteSettingsView mView;
    private NavigationModeAdapter mNavigationModesAdapter;
    /**
     * Last departure date shown. It is set only by formatDateAndDisplay, and the date and time
     * pickers read it as their starting value.
     */
    private Date mCurrentDepartureDate = null;

    /**
     * Set by every user change and cleared on attach and after onViewClose recalculates, so one
     * recalculation covers any number of edits.
     */
    private boolean isRecalculationNeeded;
    
    /**
     * Option notifications reach this presenter only between onResume and onPause.
     */
    public void onResume() {
        OptionManager.addOptionSetListener(this);
    }

    public void onPause() {
        OptionManager.removeOptionSetListener(this);
    }

    @Override
    public void attachView(RouteSettingsView view) {
        mView = view;
        loadSettings();
        setLayoutControlsForNavigationMode();
        // Reset after loading because in truck mode setLayoutControlsForNavigationMode writes the
        // departure date through formatDateAndDisplay, which sets the flag. Without this reset,
        // just opening the screen would cause a recalculation.
        isRecalculationNeeded = false;
        // The view is marked ready only once every control holds its stored value.
        mView.setUiReady(true);
    }

    private void loadSettings() {
        mView.setTollRoadsSwitch(RouteManager.isTollRoadsEnabled());
        mView.setTrafficDataSwitch(RouteManager.isTrafficEnabled());
        mView.setPavedRoadsSwitch(RouteManager.isPavedRoadEnabled());
        // The switch shows ferries as allowed, so it takes the inverse of the avoid-ferry setting.
        mView.setFerrySwitch(!RouteManager.avoidFerry());
        mView.setRouteType(RouteManager.getRouteSpeed());
        // The adapter is built once per presenter and reused on later attaches.
        // onNavigationModeSelected resolves positions through it, so attachView must run first.
        if(mNavigationModesAdapter == null) {
            mNavigationModesAdapter = new NavigationModeAdapter((Context) mView ,
                    RouteManager.getAvailableVehicleTypes());
            mView.loadNavigationModes(mNavigationModesAdapter);
        }
        mView.selectNavigationMode(RouteManager.getCurrentNavigationMode());
    }

    private void setLayoutControlsForNavigationMode(){
        mView.setNavigationModeControlerEnabled(true);
        // A mode outside these four cases changes none of the per-option controls and only enables
        // the mode selector.
        switch(RouteManager.getCurrentNavigationMode()) {
            case CarMode:
                setCarModeControls();
            break;
            case TruckMode:
                setTruckModeControls();
            break;
            case PlaneMode:
                setPlaneModeControls();
            break;
            case PedestrianMode:
                setPedestrianModeControls();
            break;
        }
    }

    private void setCarModeControls() {
        // Route type can be edited only while traffic data is off. setTrafficDataEnabled and the
        // traffic option listener keep this rule in sync.
        mView.setRouteTypeControllEnabled(!RouteManager.isTrafficEnabled());
        mView.setFerryControlEnabled(true);
        mView.setPavedRoadsControlEnabled(true);
        mView.setTrafficControllEnabled(true);
        mView.setTollRoadsControlEnabled(true);
        mView.showVehicleProfileOption(false);
        mView.showDateOption(false);
    }

    private void setTruckModeControls() {
        mView.setRouteTypeControllEnabled(!RouteManager.isTrafficEnabled());
        mView.setFerryControlEnabled(true);
        mView.setPavedRoadsControlEnabled(true);
        mView.setTrafficControllEnabled(true);
        mView.setTollRoadsControlEnabled(true);
        mView.showVehicleProfileOption(true);
        mView.showDateOption(true);
        // This fills mCurrentDepartureDate, which the date and time pickers read as their starting
        // value.
        formatDateAndDisplay(RouteManager.getDepartureDate());
        // Manual date controls are enabled only when automatic departure is off.
        mView.enableDepartureDateControls(!RouteManager.isAutomaticDepartureDateEnabled());
    }

    private void setPedestrianModeControls() {
        mView.setRouteTypeControllEnabled(false);
        mView.setFerryControlEnabled(true);
        mView.setPavedRoadsControlEnabled(true);
        mView.setTrafficControllEnabled(false);
        mView.setTollRoadsControlEnabled(false);
        mView.showVehicleProfileOption(false);
        mView.showDateOption(false);
    }

    /**
     * Plane mode disables every per-option control.
     */
    private void setPlaneModeControls() {
        mView.setRouteTypeControllEnabled(false);
        mView.setFerryControlEnabled(false);
        mView.setPavedRoadsControlEnabled(false);
        mView.setTrafficControllEnabled(false);
        mView.setTollRoadsControlEnabled(false);
        mView.showVehicleProfileOption(false);
        mView.showDateOption(false);
    }

    public void setAvoidFerryOpt(boolean isOn) {
        isRecalculationNeeded = true;
        RouteManager.setAvoidFerry(isOn);
    }

    public void setAvoidTollRoads(boolean isOn) {
        isRecalculationNeeded = true;
        RouteManager.setTollRoadsDisabled(isOn);
    }

    public void setTrafficDataEnabled(boolean enabled) {
        isRecalculationNeeded = true;
        RouteManager.setTrafficDataEnabled(enabled);
        // Only car and truck modes tie the route type control to traffic. Pedestrian and plane
        // modes keep it disabled whatever traffic is set to.
        if (RouteManager.NavigationMode.CarMode.equals(RouteManager.getCurrentNavigationMode())
                || RouteManager.NavigationMode.TruckMode.equals(RouteManager.getCurrentNavigationMode())) {
            mView.setRouteTypeControllEnabled(!enabled);
        }
    }

    public void setRouteType(int routeType) {
        isRecalculationNeeded = true;
        RouteManager.setRouteSpeed(routeType);
    }

    public void onNavigationModeSelected(int position) {
        isRecalculationNeeded = true;
        // The position indexes the adapter built in loadSettings from
        // RouteManager.getAvailableVehicleTypes().
        RouteManager.setNavigationMode(mNavigationModesAdapter.getItem(position));
    }

    public void setAvoidPavedRoads(boolean isOn) {
        isRecalculationNeeded = true;
        RouteManager.setAvoidPavedRoads(isOn);
    }

    public void selectDate() {
        // picker mode: date
        selectDepartureDate(101);
    }

    /**
     * The listener checks the picked date before storing it; a null or too-early date keeps the
     * old one and shows an error instead. The bundle carries the current date in milliseconds plus
     * the mode code, so mCurrentDepartureDate must already be set.
     */
    private void selectDepartureDate(final int mode) {
        DateTimePickerFragment fragment = DateTimePickerFragment.newInstance(new DateTimePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(Date date) {
                if (isDepartureDateCorrect(date)) {
                    formatDateAndDisplay(date);
                } else {
                    mView.showError(R.string.past_date_selected_error);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putLong("extra_date", mCurrentDepartureDate.getTime());
        bundle.putInt("extra_mode", mode);
        fragment.setArguments(bundle);
        mView.showDatePickerDialog(fragment);
    }

    public void selectTime() {
        // picker mode: time
        selectDepartureDate(102);
    }

    /**
     * Stores the date in both the field and RouteManager before formatting it, and marks the route
     * for recalculation. The formatters use the default locale and time zone: the date part shows
     * weekday, day, month and year, and the time part shows 24-hour hours and minutes.
     */
    private void formatDateAndDisplay(Date date) {
        isRecalculationNeeded = true;
        mCurrentDepartureDate = date;
        RouteManager.setDepartureDate(mCurrentDepartureDate);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyy");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        mView.showDepartureDate(dateFormatter.format(mCurrentDepartureDate),
                timeFormatter.format(mCurrentDepartureDate));
    }

    /**
     * Returns false for null. Otherwise the selected date must come after a calendar built from
     * the current time with its hour of day, minute and second fields cleared.
     */
    private boolean isDepartureDateCorrect(Date date) {
        boolean isCorrect = false;
        if(date != null) {
            Calendar todayDate = Calendar.getInstance();
            todayDate.setTimeInMillis(System.currentTimeMillis());
            todayDate.clear(Calendar.HOUR_OF_DAY);
            todayDate.clear(Calendar.MINUTE);
            todayDate.clear(Calendar.SECOND);
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(date);
            isCorrect = selectedDate.after(todayDate);
        }
        return isCorrect;
    }

    /**
     * Turning automatic departure off enables the manual controls and starts them from the current
     * time. Turning it on only disables them and leaves mCurrentDepartureDate unchanged.
     */
    public void enableAutomaticDepartureTime(boolean enable) {
        isRecalculationNeeded = true;
        mView.enableDepartureDateControls(!enable);
        RouteManager.setAutomaticDepartureDate(enable);
        if(!enable) {
            formatDateAndDisplay(new Date(System.currentTimeMillis()));
        }
    }

    @Override
    public void onViewClose() {
        // Recalculates at most once per batch of edits and then clears the flag, so a second close
        // with no new edits does nothing.
        if(isRecalculationNeeded) {
            RouteManager.recalculateRouteParams();
            isRecalculationNeeded = false;
        }
    }

    @Override
    public void onCategoryChanged(String category) {
        // The empty option makes onOptionChanged return at once, so category-wide notifications
        // change nothing here.
        onOptionChanged(category, "");
    }

    @Override
    public void onOptionChanged(String category, String option) {
        // Only notifications that name an option in the Route category are handled.
        if(!"Route".equals(category) || TextUtils.isEmpty(option)) {
            return;
        }
        // The view is marked not ready while a control is reset from RouteManager and ready again
        // afterward, as in attachView. Example: an AvoidFerry change made elsewhere sets the ferry
        // switch to the inverse of RouteManager.avoidFerry().
        mView.setUiReady(false);
        if("RouteVehicle".equals(option)) {
            // A vehicle change re-applies the whole layout for the mode. In truck mode this
            // rewrites the departure date and so sets the recalculation flag.
            setLayoutControlsForNavigationMode();
        } else if("AvoidTollRoads".equals(option)) {
            mView.setTollRoadsSwitch(RouteManager.isTollRoadsEnabled());
        } else if("AvoidFerry".equals(option)) {
            mView.setFerrySwitch(!RouteManager.avoidFerry());
        } else if("RouteTrafficSpeedOn".equals(option)) {
            boolean isOn = RouteManager.isTrafficEnabled();
            mView.setTrafficDataSwitch(isOn);
            if (RouteManager.NavigationMode.CarMode.equals(RouteManager.getCurrentNavigationMode())
                    || RouteManager.NavigationMode.TruckMode.equals(RouteManager.getCurrentNavigationMode())) {
                mView.setRouteTypeControllEnabled(!isOn);
            }
        } else if("RouteMode".equals(option)) {
            mView.setRouteType(RouteManager.getRouteSpeed());
        } else if ("AvoidUnpavedForCar".equals(option)
                || "AvoidUnpavedForTruck".equals(option)) {
            // The unpaved-road option for either car or truck refreshes the single paved roads
            // switch.
            mView.setPavedRoadsSwitch(RouteManager.isPavedRoadEnabled());
        }
        mView.setUiReady(true);
    }

    /**
     * Receives the route type control's enabled state. When the control is disabled, it explains
     * why: traffic data is on in car or truck mode, or else the current mode does not allow it.
     * Clicks on an enabled control do nothing here.
     */
    public void onRouteTypeClick(boolean enabled) {
        if(!enabled) {
            if (RouteManager.isTrafficEnabled() && (RouteManager.NavigationMode.CarMode.equals(RouteManager.getCurrentNavigationMode())
                    || RouteManager.NavigationMode.TruckMode.equals(RouteManager.getCurrentNavigationMode()))) {
                mView.showError(R.string.route_type_controller_disabled_for_toll_roads);
            } else {
                mView.showError(R.string.route_type_controller_disabled_for_mode);
            }
        }
    }
}
