/*
 * Binds NavigationPanel's view fields to views found in the newly inflated layout, and wires its
 * three buttons to panel callbacks through debounced click listeners. The arrival time,
 * distance-to-end and time-to-end views must exist in every layout the panel inflates. The other
 * views may be absent, and then their fields are left null. The returned unbinder keeps the
 * clickable views so it can detach their listeners later, and it clears the panel's fields.
 */
package mm.android.views.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class NavigationPanel$$ViewBinder<T extends NavigationPanel> implements ViewBinder<T> {
  /**
   * source is the view hierarchy to search, and target receives the found views. A missing
   * required view makes findRequiredView throw, with the quoted field name in its message.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // This is an optional lookup: when the id is absent, null passes through castView and ends up
    // in the field.
    view = finder.findOptionalView(source, R.id.speed_label, null);
    target.speedLabel = finder.castView(view, R.id.speed_label, "field 'speedLabel'");
    view = finder.findRequiredView(source, R.id.arrival_time_label, "field 'arrivalTimeLabel'");
    target.arrivalTimeLabel = finder.castView(view, R.id.arrival_time_label, "field 'arrivalTimeLabel'");
    view = finder.findOptionalView(source, R.id.maneuver_icon, null);
    target.maneuverIcon = finder.castView(view, R.id.maneuver_icon, "field 'maneuverIcon'");
    view = finder.findOptionalView(source, R.id.maneuver_distance_label, null);
    target.maneuverDistanceLabel = finder.castView(view, R.id.maneuver_distance_label, "field 'maneuverDistanceLabel'");
    view = finder.findOptionalView(source, R.id.maneuver_distance_unit_label, null);
    target.maneuverDistanceUnitLabel = finder.castView(view, R.id.maneuver_distance_unit_label, "field 'maneuverDistanceUnitLabel'");
    view = finder.findRequiredView(source, R.id.distance_to_end_label, "field 'distanceToEndLabel'");
    target.distanceToEndLabel = finder.castView(view, R.id.distance_to_end_label, "field 'distanceToEndLabel'");
    view = finder.findRequiredView(source, R.id.distance_to_end_unit_label, "field 'distanceToEndUnitLabel'");
    target.distanceToEndUnitLabel = finder.castView(view, R.id.distance_to_end_unit_label, "field 'distanceToEndUnitLabel'");
    view = finder.findRequiredView(source, R.id.time_to_end_label, "field 'timeToEndLabel'");
    target.timeToEndLabel = finder.castView(view, R.id.time_to_end_label, "field 'timeToEndLabel'");
    view = finder.findRequiredView(source, R.id.time_to_end_unit_label, "field 'timeToEndUnitLabel'");
    target.timeToEndUnitLabel = finder.castView(view, R.id.time_to_end_unit_label, "field 'timeToEndUnitLabel'");
    // The maneuver container is stored as a plain View with no cast. It gets a click listener only
    // when the current layout has it.
    view = finder.findOptionalView(source, R.id.maneuver_widget, null);
    target.maneuverWidgetContainer = view;
    if (view != null) {
      unbinder.maneuverWidgetView = view;
      // The listener is debounced, so a burst of taps that arrives before clicks are re-enabled on
      // the main thread calls the panel only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onManeuverSelected();
        }
      });
    }
    // The menu and search buttons have no field on the panel. Only the unbinder keeps them, so
    // that it can remove their listeners.
    view = finder.findOptionalView(source, R.id.menu_btn, null);
    if (view != null) {
      unbinder.menuBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMenuSelected();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.search_btn, null);
    if (view != null) {
      unbinder.searchBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // Search taps call onSearchBtnSelected, which the panel forwards as a POI search
          // request.
          target.onSearchBtnSelected();
        }
      });
    }
    return unbinder;
  }

  /**
   * This is an overridable factory, so a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends NavigationPanel> implements Unbinder {
    private T target;

    View maneuverWidgetView;

    View menuBtnView;

    View searchBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * It can run once only: target is nulled after clearing, so a second call throws
     * IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Clears every bound field, and removes listeners only from the buttons that were found at
     * bind time.
     */
    protected void unbind(T target) {
      target.speedLabel = null;
      target.arrivalTimeLabel = null;
      target.maneuverIcon = null;
      target.maneuverDistanceLabel = null;
      target.maneuverDistanceUnitLabel = null;
      target.distanceToEndLabel = null;
      target.distanceToEndUnitLabel = null;
      target.timeToEndLabel = null;
      target.timeToEndUnitLabel = null;

      if (maneuverWidgetView != null) {
        maneuverWidgetView.setOnClickListener(null);
      }
      target.maneuverWidgetContainer = null;

      if (menuBtnView != null) {
        menuBtnView.setOnClickListener(null);
      }

      if (searchBtnView != null) {
        searchBtnView.setOnClickListener(null);
      }
    }
  }
}
