/*
 * Connects RouteSettingsActivity's widget fields to views in its layout and routes their events to
 * its handler methods, extending the toolbar binder it inherits from. bind first lets the parent
 * binder do its part, then looks up each required view, stores it in the target's field, and
 * attaches a listener that calls a no-argument handler on the target. Views that carry a listener
 * are also kept on the InnerUnbinder, so that unbind can detach those listeners after the target's
 * fields are cleared.
 */
package mm.android.route;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brimedor.mapamap.R;

import mm.android.utils.CustomToolbarActivity$$ViewBinder;

public class RouteSettingsActivity$$ViewBinder<T extends RouteSettingsActivity> extends CustomToolbarActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast assumes the unbinder returned by super.bind is one built by createUnbinder below,
    // which is overridden to produce this subclass.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout, so
    // every view bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.toll_roads_switch, "field 'tollRoadsSwitch' and method 'setAvoidTollRoads'");
    target.tollRoadsSwitch = finder.<SwitchCompat>castView(view, R.id.toll_roads_switch, "field 'tollRoadsSwitch'");
    // The view is kept on the unbinder as well as the target, because unbind still needs it to
    // detach the listener.
    unbinder.tollRoadsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // The new checked state is not passed on; the handler rereads it from the switch itself.
          // This listener also fires on programmatic setChecked calls, not just on user taps.
          target.setAvoidTollRoads();
        }
      });
    view = finder.findRequiredView(source, R.id.traffic_switch, "field 'trafficSwitch' and method 'setTrafficDataEnabled'");
    target.trafficSwitch = finder.<SwitchCompat>castView(view, R.id.traffic_switch, "field 'trafficSwitch'");
    unbinder.trafficSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.setTrafficDataEnabled();
        }
      });
    view = finder.findRequiredView(source, R.id.paved_roads_switch, "field 'pavedRoadsSwitch' and method 'avoidPavedRoades'");
    target.pavedRoadsSwitch = finder.<SwitchCompat>castView(view, R.id.paved_roads_switch, "field 'pavedRoadsSwitch'");
    unbinder.pavedRoadsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.avoidPavedRoades();
        }
      });
    view = finder.findRequiredView(source, R.id.ferry_switch, "field 'ferrySwitch' and method 'setAvoidFerryOpt'");
    target.ferrySwitch = finder.<SwitchCompat>castView(view, R.id.ferry_switch, "field 'ferrySwitch'");
    unbinder.ferrySwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.setAvoidFerryOpt();
        }
      });
    // The seek bar and its container get no listener here; the activity attaches its own seek-bar
    // and touch listeners after binding, so neither needs a slot on the unbinder.
    view = finder.findRequiredView(source, R.id.routeTypeSeekBar, "field 'routeTypeBar'");
    target.routeTypeBar = finder.<SeekBar>castView(view, R.id.routeTypeSeekBar, "field 'routeTypeBar'");
    target.routeTypeBarContainer = finder.findRequiredView(source, R.id.route_type_seek_bar_container, "field 'routeTypeBarContainer'");
    view = finder.findRequiredView(source, R.id.navigation_mode_spinner, "field 'navigationModeSpinner' and method 'setNavigationMode'");
    target.navigationModeSpinner = finder.<Spinner>castView(view, R.id.navigation_mode_spinner, "field 'navigationModeSpinner'");
    unbinder.navigationModeSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
          // Position and id are dropped; the handler asks the spinner for its selected position. A
          // spinner can report a selection without any user action, which the handler accounts
          // for.
          target.setNavigationMode();
        }

        // Clearing the selection is ignored.
        @Override
        public void onNothingSelected(AdapterView<?> p0) {
        }
      });
    view = finder.findRequiredView(source, R.id.date_label, "field 'departureDateView' and method 'selectDate'");
    target.departureDateView = finder.<TextView>castView(view, R.id.date_label, "field 'departureDateView'");
    unbinder.departureDateLabelView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that follow too soon after another, so
    // a double tap opens the picker once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.selectDate();
        }
      });
    // The date container is only used to show or hide the date row, so it needs no listener and no
    // unbinder slot.
    target.dateContainer = finder.<LinearLayout>castView(finder.<View>findRequiredView(source, R.id.date_category_container, "field 'dateContainer'"), R.id.date_category_container, "field 'dateContainer'");
    view = finder.findRequiredView(source, R.id.time_label, "field 'departureTimeView' and method 'selectTime'");
    target.departureTimeView = finder.<TextView>castView(view, R.id.time_label, "field 'departureTimeView'");
    unbinder.departureTimeLabelView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.selectTime();
        }
      });
    view = finder.findRequiredView(source, R.id.auto_departure, "field 'automaticDepartureChkbx' and method 'setAutomaticDepartureTime'");
    target.automaticDepartureChkbx = finder.<CheckBox>castView(view, R.id.auto_departure, "field 'automaticDepartureChkbx'");
    unbinder.automaticDepartureView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.setAutomaticDepartureTime();
        }
      });
    view = finder.findRequiredView(source, R.id.vehicle_profile_btn, "field 'vehicleProfileBtn' and method 'showVehicleProfileActivity'");
    target.vehicleProfileBtn = finder.<Button>castView(view, R.id.vehicle_profile_btn, "field 'vehicleProfileBtn'");
    unbinder.vehicleProfileBtnView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.showVehicleProfileActivity();
        }
      });

    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    // Returning this subclass gives bind a place to store the views whose listeners unbind must
    // remove.
    return new InnerUnbinder<T>(target);
  }

  /**
   * Each View field holds a bound view whose listener must be removed on unbind; the seek bar, its
   * container and the date container have no slot because this binder sets no listener on them.
   */
  protected static class InnerUnbinder<T extends RouteSettingsActivity> extends CustomToolbarActivity$$ViewBinder.InnerUnbinder<T> {
    View tollRoadsSwitchView;

    View trafficSwitchView;

    View pavedRoadsSwitchView;

    View ferrySwitchView;

    View navigationModeSpinnerView;

    View departureDateLabelView;

    View departureTimeLabelView;

    View automaticDepartureView;

    View vehicleProfileBtnView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The parent releases the toolbar bindings first; the fields below are then released in the
      // same order they were bound.
      super.unbind(target);

      ((CompoundButton) tollRoadsSwitchView).setOnCheckedChangeListener(null);
      target.tollRoadsSwitch = null;

      ((CompoundButton) trafficSwitchView).setOnCheckedChangeListener(null);
      target.trafficSwitch = null;

      ((CompoundButton) pavedRoadsSwitchView).setOnCheckedChangeListener(null);
      target.pavedRoadsSwitch = null;

      ((CompoundButton) ferrySwitchView).setOnCheckedChangeListener(null);
      target.ferrySwitch = null;

      target.routeTypeBar = null;
      target.routeTypeBarContainer = null;

      ((AdapterView<?>) navigationModeSpinnerView).setOnItemSelectedListener(null);
      target.navigationModeSpinner = null;

      departureDateLabelView.setOnClickListener(null);
      target.departureDateView = null;
      target.dateContainer = null;

      departureTimeLabelView.setOnClickListener(null);
      target.departureTimeView = null;

      ((CompoundButton) automaticDepartureView).setOnCheckedChangeListener(null);
      target.automaticDepartureChkbx = null;

      vehicleProfileBtnView.setOnClickListener(null);
      target.vehicleProfileBtn = null;
    }
  }
}
