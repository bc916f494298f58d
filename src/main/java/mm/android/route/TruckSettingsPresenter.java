/*
 * Maps truck restriction values to wheel positions and back again. attachView sets each wheel to
 * its stored value divided by the maximum; top speed is first offset by VEHICLE_MIN_SPEED and then
 * divided by SPEED_RANGE. While a wheel turns, onRotationChanged only updates the text field. When
 * scrolling goes idle, onScrollStateChanged writes the scaled value to RouteManager and flags a
 * recalculation, which onViewClose then runs once.
 */
package mm.android.route;

import android.content.Context;
import android.view.View;

import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.brimedor.mapamap.R;

import mm.android.mvp.Presenter;
import mm.android.utils.Utils;
import mm.natives.route.RouteManager;

import timber.log.Timber;

public class TruckSettingsPresenter implements Presenter<TruckSettingsView>, HorizontalWheelView.Listener {

    private static final String TAG = Utils.getLogTag(TruckSettingsPresenter.class);

    private TruckSettingsView mView;
    /**
     * The scroll state onScrollStateChanged checks for; only this state commits a value.
     */
    private int SCROLL_IDLE = 0;

    private boolean isRecalculationNeeded;

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void attachView(TruckSettingsView view) {
        mView = view;
        loadOptions();
        // Cleared after loadOptions so the screen starts with no pending recalculation.
        isRecalculationNeeded = false;
    }

    public void onViewClose() {
        if(isRecalculationNeeded) {
            RouteManager.recalculateRouteParams();
            isRecalculationNeeded = false;
        }
    }

    private void loadOptions() {
        // Each wheel position is the stored value as a fraction of its maximum, the reverse of the
        // scaling done in the setters below.
        mView.setTotalMassController(RouteManager.getVehicleTotalMass() / RouteManager.TOTAL_MASS_MAX);
        mView.setAxleLoadController(RouteManager.getVehicleAxleLoad() / RouteManager.TOTAL_AXLE_LOAD);
        mView.setWidth(RouteManager.getVehicleWidth() / RouteManager.VEHICLE_MAX_WIDTH);
        mView.setHeight(RouteManager.getVehicleHeight() / RouteManager.VEHICLE_MAX_HEIGHT);
        // Top speed maps VEHICLE_MIN_SPEED to fraction 0 and VEHICLE_MIN_SPEED plus SPEED_RANGE to
        // fraction 1.
        mView.setTopSpeed((RouteManager.getVehicleTopSpeed() - RouteManager.VEHICLE_MIN_SPEED) / RouteManager.SPEED_RANGE);
    }

    @Override
    public void onRotationChanged(View view, double rotation) {
        Timber.d("onRotationChanged: ");
        // The fraction is read from the wheel itself, not worked out from the rotation argument.
        double fraction = ((HorizontalWheelView) view).getCompleteTurnFraction();
        // Only the label is refreshed here; nothing reaches RouteManager until the wheel's scroll
        // state becomes idle.
        switch (view.getId()) {
            case R.id.total_mass_controler:
                setTotalMass(fraction);
                break;
            case R.id.axle_load_controler:
                setAxleLoad(fraction);
                break;
            case R.id.vehicle_width_controler:
                setVehicleWidth(fraction);
                break;
            case R.id.vehicle_height_controler:
                setVehicleHeight(fraction);
                break;
            case R.id.top_speed_controler:
                setTopSpeed(fraction);
                break;
        }
    }

    private void setTopSpeed(double speed) {
        // Example: a fraction of 0.5 gives VEHICLE_MIN_SPEED plus half of SPEED_RANGE.
        double value = speed * RouteManager.SPEED_RANGE + RouteManager.VEHICLE_MIN_SPEED;
        mView.setTopSpeedValue(formatString(R.string.unit_km_per_hour, value));
    }

    private void setVehicleWidth(double width) {
        double value = width * RouteManager.VEHICLE_MAX_WIDTH;
        mView.setWidthValue(formatString(R.string.unit_meters, value));
    }

    private void setVehicleHeight(double height) {
        double value = height * RouteManager.VEHICLE_MAX_HEIGHT;
        mView.setHeightValue(formatString(R.string.unit_meters, value));
    }

    private void setAxleLoad(double load) {
        double value = load * RouteManager.TOTAL_AXLE_LOAD;
        mView.setAxleLoadValue(formatString(R.string.unit_tone, value));
    }

    private void setTotalMass(double mass) {
        double value = mass * RouteManager.TOTAL_MASS_MAX;
        mView.setTotalMassValue(formatString(R.string.unit_tone, value));
    }

    /**
     * A value of exactly zero shows the no-restrictions text instead of a number, so the four
     * wheels scaled from zero read as unrestricted at fraction 0. Any other value fills the format
     * argument of the unit string. mView is cast to Context to reach resources, so the view must
     * be one.
     */
    private String formatString(int id, double value) {
        return value != 0? ((Context)mView).getResources().getString(id, value) :
                ((Context)mView).getResources().getString(R.string.no_restrictions_on_param);
    }

    @Override
    public void onScrollStateChanged(View view, int state) {
        Timber.d("onScrollStateChanged: ");
        // Any state other than idle is ignored, so each gesture stores one value when it ends. The
        // scaling matches the label setters, so the stored value equals the one shown.
        if (state == SCROLL_IDLE) {
            isRecalculationNeeded = true;
            double fraction = ((HorizontalWheelView) view).getCompleteTurnFraction();
            switch (view.getId()) {
                case R.id.total_mass_controler:
                    RouteManager.setTotalMassRestriction(fraction * RouteManager.TOTAL_MASS_MAX);
                    break;
                case R.id.axle_load_controler:
                    RouteManager.setAxleLoadRestriction(fraction * RouteManager.TOTAL_AXLE_LOAD);
                    break;
                case R.id.vehicle_width_controler:
                    RouteManager.setVehicleWidthRestriction(fraction * RouteManager.VEHICLE_MAX_WIDTH);
                    break;
                case R.id.vehicle_height_controler:
                    RouteManager.setVehicleHeightRestriction(fraction * RouteManager.VEHICLE_MAX_HEIGHT);
                    break;
                case R.id.top_speed_controler:
                    RouteManager.setVehicleTopSpeedRestriction(fraction * RouteManager.SPEED_RANGE + RouteManager.VEHICLE_MIN_SPEED);
                    break;
            }
        }
    }
}
