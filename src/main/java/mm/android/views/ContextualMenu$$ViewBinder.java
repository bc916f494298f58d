/*
 * Wires a ContextualMenu to the views of its inflated layout. bind looks up each required view in
 * source and stores it in the matching field of the target. For clickable views it also installs a
 * debounced listener that calls the target's handler. The returned InnerUnbinder keeps the
 * clickable views so that unbind can later remove those listeners and clear the target's fields.
 * bind must run before unbind, and unbind may run only once.
 */
package mm.android.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ContextualMenu$$ViewBinder<T extends ContextualMenu> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description if the id is absent, and castView casts to
    // the field's type. A layout that drops or retypes one of these views therefore fails here at
    // bind time.
    target.pointLabel = finder.castView(finder.findRequiredView(source, R.id.title, "field 'pointLabel'"), R.id.title, "field 'pointLabel'");
    target.pointSummary = finder.castView(finder.findRequiredView(source, com.brimedor.mapamap.R.id.summary, "field 'pointSummary'"), com.brimedor.mapamap.R.id.summary, "field 'pointSummary'");
    target.pointIcon = finder.castView(finder.findRequiredView(source, R.id.icon, "field 'pointIcon'"), R.id.icon, "field 'pointIcon'");
    // Views bound to both a field and a method are also kept in the unbinder. The target field is
    // cleared on unbind, but the listener still has to be removed from the view.
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.add_blockade, "field 'addTrafficEventBtn' and method 'addTrafficEvent'");
    target.addTrafficEventBtn = view;
    unbinder.addTrafficEventView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addTrafficEvent();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.edit_location, "field 'editLocationBtn' and method 'editLocation'");
    target.editLocationBtn = view;
    unbinder.editLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editLocation();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.delete_location, "field 'deleteLocationBtn' and method 'showDeleteConfirmation'");
    target.deleteLocationBtn = view;
    unbinder.deleteLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showDeleteConfirmation();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.add_poi, "field 'addPoiBtn' and method 'addUserPoi'");
    target.addPoiBtn = view;
    unbinder.addPoiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addUserPoi();
      }
    });
    // This view has no click handler, so only the field is set.
    target.peekBottomBorder = finder.findRequiredView(source, com.brimedor.mapamap.R.id.peek_bottom_border, "field 'peekBottomBorder'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.add_to_route_btn, "field 'addViaPointBtn' and method 'addLocationToRoute'");
    target.addViaPointBtn = view;
    unbinder.addViaPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addLocationToRoute();
      }
    });
    // The next four views have a handler but no field on the target. Only the unbinder holds them.
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.navigate_btn, "method 'startNavigation'");
    unbinder.navigateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startNavigation();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.add_to_favorite, "method 'addLocationToFavorite'");
    unbinder.addToFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addLocationToFavorite();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.nearby_locations, "method 'showNearbyLocations'");
    unbinder.nearbyLocationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showNearbyLocations();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.location_info, "method 'toggleMenu'");
    unbinder.locationInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleMenu();
      }
    });
    return unbinder;
  }

  /**
   * Overridable so that a subclass binder can return its own InnerUnbinder with more views to
   * release.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind, plus the nine clicked views whose listeners it must remove.
   */
  protected static class InnerUnbinder<T extends ContextualMenu> implements Unbinder {
    private T target;

    View addTrafficEventView;

    View editLocationView;

    View deleteLocationView;

    View addPoiView;

    View addViaPointView;

    View navigateView;

    View addToFavoriteView;

    View nearbyLocationsView;

    View locationInfoView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Because target is nulled after the first call, a second unbind throws instead of clearing
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears all nine target fields and removes all nine click listeners, so the views keep no
     * reference back to the target.
     */
    protected void unbind(T target) {
      target.pointLabel = null;
      target.pointSummary = null;
      target.pointIcon = null;
      addTrafficEventView.setOnClickListener(null);
      target.addTrafficEventBtn = null;
      editLocationView.setOnClickListener(null);
      target.editLocationBtn = null;
      deleteLocationView.setOnClickListener(null);
      target.deleteLocationBtn = null;
      addPoiView.setOnClickListener(null);
      target.addPoiBtn = null;
      target.peekBottomBorder = null;
      addViaPointView.setOnClickListener(null);
      target.addViaPointBtn = null;
      navigateView.setOnClickListener(null);
      addToFavoriteView.setOnClickListener(null);
      nearbyLocationsView.setOnClickListener(null);
      locationInfoView.setOnClickListener(null);
    }
  }
}
