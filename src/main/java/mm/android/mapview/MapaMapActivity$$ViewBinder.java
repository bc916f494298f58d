/*
 * Binds the map activity's fields to views in its inflated layout and hooks clicks on some of
 * those views to the activity's handler methods. bind() finds each view by resource id and casts
 * it to the field's type. It stores every view that gets a click listener in an InnerUnbinder. The
 * activity owns the bound fields. The unbinder later clears those fields and listeners, and can do
 * so only once.
 */
package mm.android.mapview;

import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.material.navigation.NavigationView;
import com.brimedor.mapamap.R;

import mm.android.views.ContextualMenu;
import mm.android.views.SearchView;
import mm.android.views.map.MapView;
import mm.android.views.warnings.PoiWarningAssistant;
import mm.android.views.warnings.SpeedLimitSign;
import mm.android.views.warnings.TruckLimitSign;

/**
 * T is bounded by MapaMapActivity so bind() can write that class's package-private view fields
 * directly.
 */
public class MapaMapActivity$$ViewBinder<T extends mm.android.mapview.MapaMapActivity>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so that each view given a click listener can be stored on it
    // as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an exception naming the description string when the id is absent
    // from the source. castView does the same when the view is not of the field's type, so a
    // layout edit that drops or retypes a view breaks binding here.
    view = finder.findRequiredView(source, R.id.map_container, "field 'mapView'");
    target.mapView = (MapView) finder.castView(view, R.id.map_container, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawer = (DrawerLayout) finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.nav_main_menu, "field 'navigationMenu'");
    target.navigationMenu = (NavigationView) finder.castView(view, R.id.nav_main_menu, "field 'navigationMenu'");
    // The description mentions both the field and the handler because this one view serves both;
    // its click listener below forwards to onSearchWidgetClick.
    view = finder.findRequiredView(source, R.id.search_container, "field 'searchView' and method 'onSearchWidgetClick'");
    target.searchView = (SearchView) finder.castView(view, R.id.search_container, "field 'searchView'");
    unbinder.searchContainerView = view;
    // DebouncingOnClickListener swallows rapid repeat clicks, so a double tap on the search widget
    // opens one search screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchWidgetClick();
      }
    });
    view = finder.findRequiredView(source, R.id.context_menu, "field 'contextualMenu'");
    target.contextualMenu = (ContextualMenu) finder.castView(view, R.id.context_menu, "field 'contextualMenu'");
    view = finder.findRequiredView(source, R.id.center_btn, "field 'centerBtn' and method 'showCurrentLocation'");
    target.centerBtn = (ImageView) finder.castView(view, R.id.center_btn, "field 'centerBtn'");
    unbinder.centerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCurrentLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.app_switch_btn, "field 'mAppSwitchBtn'");
    target.mAppSwitchBtn = (ImageView) finder.castView(view, R.id.app_switch_btn, "field 'mAppSwitchBtn'");
    view = finder.findRequiredView(source, R.id.poi_warning_assistant, "field 'poiWarningAssistant'");
    target.poiWarningAssistant = (PoiWarningAssistant) finder.castView(view, R.id.poi_warning_assistant, "field 'poiWarningAssistant'");
    view = finder.findRequiredView(source, R.id.speeding_sign, "field 'speedLimitSign' and method 'onSpeedLimitSignSelected'");
    target.speedLimitSign = (SpeedLimitSign) finder.castView(view, R.id.speeding_sign, "field 'speedLimitSign'");
    unbinder.speedSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeedLimitSignSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.truck_warning_sign, "field 'truckLimitSign'");
    target.truckLimitSign = (TruckLimitSign) finder.castView(view, R.id.truck_warning_sign, "field 'truckLimitSign'");
    view = finder.findRequiredView(source, R.id.side_menu_btn, "field 'sideMenuBtn' and method 'openMenu'");
    // The side menu button is kept as a plain View, so it is stored without a cast.
    target.sideMenuBtn = view;
    unbinder.sideMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMenu();
      }
    });
    view = finder.findRequiredView(source, R.id.tutorialScreenOverlay, "field 'tutorialOverlay'");
    target.tutorialOverlay = view;
    view = finder.findRequiredView(source, R.id.contextualTutorialOverlay, "field 'locationInfoTutorial'");
    target.locationInfoTutorial = view;
    // This view and the one below are bound only for their click handlers; the target has no field
    // for them, so only the unbinder keeps a reference.
    view = finder.findRequiredView(source, R.id.tutorialConfirmedBtn, "method 'onTutorialConfirmed'");
    unbinder.tutorialConfirmedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialConfirmed();
      }
    });
    view = finder.findRequiredView(source, R.id.contextMenuTutorialOkBtn, "method 'onLocationInfoTutorialClosed'");
    unbinder.contextMenuTutorialOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationInfoTutorialClosed();
      }
    });
    // The caller keeps this unbinder; calling its unbind() releases the views held by the
    // activity.
    return unbinder;
  }

  /**
   * An overridable factory, so a subclass binder can supply an InnerUnbinder subclass that
   * releases extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target plus each view that got a click listener, because those listeners must be
   * removed by view and not through a target field.
   */
  protected static class InnerUnbinder<T extends mm.android.mapview.MapaMapActivity> implements Unbinder {
    private T target;

    View searchContainerView;

    View centerBtnView;

    View speedSignView;

    View sideMenuView;

    View tutorialConfirmedView;

    View contextMenuTutorialOkView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call fails here instead of clearing
      // stale references.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls each bound field and detaches every listener set in bind(), including those on the two
     * tutorial buttons that have no target field.
     */
    protected void unbind(T target) {
      target.mapView = null;
      target.drawer = null;
      target.navigationMenu = null;
      searchContainerView.setOnClickListener(null);
      target.searchView = null;
      target.contextualMenu = null;
      centerBtnView.setOnClickListener(null);
      target.centerBtn = null;
      target.mAppSwitchBtn = null;
      target.poiWarningAssistant = null;
      speedSignView.setOnClickListener(null);
      target.speedLimitSign = null;
      target.truckLimitSign = null;
      sideMenuView.setOnClickListener(null);
      target.sideMenuBtn = null;
      target.tutorialOverlay = null;
      target.locationInfoTutorial = null;
      tutorialConfirmedView.setOnClickListener(null);
      contextMenuTutorialOkView.setOnClickListener(null);
    }
  }
}
