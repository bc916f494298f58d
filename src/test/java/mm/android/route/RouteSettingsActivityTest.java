/*
 * Drives the route options screen and the truck profile screen through their views, and checks
 * that each change reaches RouteManager and is still shown when the screen is opened again. setUp
 * clears preferences, keeps the planner's tutorials off and restores option defaults, so the first
 * test can assert toll roads, ferries and traffic on and the route-type slider at 50. The open
 * helper builds a fresh RouteSettingsActivity and idles the main looper. Tests call it again after
 * onBackPressed to see what a new visit shows.
 */
package mm.android.route;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brimedor.mapamap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.host.Start;
import mm.natives.route.RouteManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route options, RouteSettingsActivity with RouteSettingsPresenter opened from the route
 * planner's menu, and the truck profile TruckSettingsActivity (started directly: this product has
 * no truck mode), on the engine's Route options.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSettingsActivityTest {

    /**
     * Activity from the latest open call, which the view helpers below read.
     */
    private RouteSettingsActivity settings;

    @Before
    public void setUp() {
        Start.online();
        Start.engine();
        Utils.getSharedPrefs(Start.app()).edit().clear()
                .putBoolean("show_route_view_tutorial", false).putBoolean("show_route_point_drag_tutorial", false).commit();
        // Engine options are reset as well as preferences, so the defaults asserted below hold
        // whatever ran before.
        OptionManager.restoreDefaults();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        settings = Robolectric.buildActivity(RouteSettingsActivity.class).setup().get();
        // Idling after setup lets posted updates of the switches and slider run before they are
        // read.
        idle();
    }

    private CompoundButton button(int id) {
        return settings.findViewById(id);
    }

    private SeekBar routeType() {
        return settings.findViewById(R.id.routeTypeSeekBar);
    }

    @Test
    public void optionsChangedAreKeptForTheNextVisit() {
        // Checks that the planner's route_options action starts RouteSettingsActivity. The screen
        // itself is then built by open.
        ActivityController<RouteActivity> planner = Robolectric.buildActivity(RouteActivity.class).setup();
        ((Toolbar) planner.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.route_options, 0);
        assertEquals(RouteSettingsActivity.class.getName(), Start.next(planner.get()).intent.getComponent().getClassName());
        planner.pause();
        open();
        assertTrue(button(R.id.toll_roads_switch).isChecked());
        assertTrue(button(R.id.ferry_switch).isChecked());
        assertTrue(button(R.id.traffic_switch).isChecked());
        // The default slider value is 50, and the slider is disabled while traffic is on. Clicking
        // the traffic switch enables it.
        assertEquals(50, routeType().getProgress());
        assertFalse(routeType().isEnabled());

        button(R.id.traffic_switch).performClick();
        assertTrue(routeType().isEnabled());
        // Drags the slider towards the label reading Shorter. Only "below 40" is asserted, and the
        // value reached is reused in the later checks.
        Start.drag(routeType(), Start.byText(settings.getWindow().getDecorView(), "Shorter"));
        int shorter = routeType().getProgress();
        assertTrue(shorter < 40);
        button(R.id.toll_roads_switch).performClick();
        button(R.id.ferry_switch).performClick();
        // Each change is checked in RouteManager before leaving. The slider value is the route
        // speed, the toll switch off disables toll roads, and the ferry switch off makes
        // avoidFerry true.
        assertEquals(shorter, RouteManager.getRouteSpeed());
        assertFalse(RouteManager.isTollRoadsEnabled());
        assertTrue(RouteManager.avoidFerry());
        settings.onBackPressed();

        // A fresh visit must show all three switches off and the slider at the dragged value.
        open();
        assertFalse(button(R.id.toll_roads_switch).isChecked());
        assertFalse(button(R.id.ferry_switch).isChecked());
        assertFalse(button(R.id.traffic_switch).isChecked());
        assertEquals(shorter, routeType().getProgress());
        // After resuming, the planner's toll roads button reads route_toll_roads_off, so the
        // planner reflects the change as well.
        planner.resume();
        assertEquals(planner.get().getString(R.string.route_toll_roads_off), ((TextView) planner.get().findViewById(R.id.toll_roads_btn)).getText().toString());
    }

    @Test
    public void lockedControlsFollowTheVehicleAndSayWhy() {
        open();
        // With default options, touching the disabled slider toasts the toll-roads message.
        Start.touch(routeType());
        assertEquals(settings.getString(R.string.route_type_controller_disabled_for_toll_roads), ShadowToast.getTextOfLatestToast());

        ((Spinner) settings.findViewById(R.id.navigation_mode_spinner)).setSelection(RouteManager.NavigationMode.PedestrianMode.ordinal());
        // Pedestrian is chosen by its NavigationMode ordinal, which relies on the spinner listing
        // the modes in enum order. Idling lets the selection reach RouteManager.
        idle();
        assertEquals(RouteManager.NavigationMode.PedestrianMode, RouteManager.getCurrentNavigationMode());
        // In pedestrian mode the toll and traffic switches are disabled while the ferry switch
        // stays usable, and the slider's toast now names the mode.
        assertFalse(button(R.id.toll_roads_switch).isEnabled());
        assertFalse(button(R.id.traffic_switch).isEnabled());
        assertTrue(button(R.id.ferry_switch).isEnabled());
        Start.touch(routeType());
        assertEquals(settings.getString(R.string.route_type_controller_disabled_for_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void truckProfileShowsTheLimitsAndAWheelChangesOne() {
        TruckSettingsActivity truck = Robolectric.buildActivity(TruckSettingsActivity.class).setup().get();
        // The two arrays pair by index. Mass and axle load show in tonnes with one decimal, width
        // and height in metres, and top speed in km/h.
        String[] shown = {"18.0 t", "10.0 t", "2.5 m", "4.0 m", "90 km/h"};
        int[] fields = {R.id.total_mass_field, R.id.axle_load_field, R.id.vehicle_width_field, R.id.vehicle_height_field, R.id.top_speed_field};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], ((TextView) truck.findViewById(fields[i])).getText().toString());
        }
        TextView mass = truck.findViewById(R.id.total_mass_field);
        // The drag goes from the mass control towards its field. The field must then show the
        // engine's new mass in the same %.1f t format, so 17.3 shows as "17.3 t".
        Start.drag(truck.findViewById(R.id.total_mass_controler), mass); // to the right: less mass
        double tonnes = RouteManager.getVehicleTotalMass();
        assertTrue(tonnes < 18);
        assertEquals(String.format("%.1f t", tonnes), mass.getText().toString());
        truck.onBackPressed();

        // A new TruckSettingsActivity shows the changed mass, so the value outlives the screen.
        truck = Robolectric.buildActivity(TruckSettingsActivity.class).setup().get();
        assertEquals(String.format("%.1f t", tonnes), ((TextView) truck.findViewById(R.id.total_mass_field)).getText().toString());
    }
}
