/*
 * Callbacks that the navigation panel forwards its maneuver, menu and search taps to.
 */
package mm.android.views.navigation;

public interface INavigationPanelPresenter {
    void onManeuverSelected();
    void onMenuSelected();
    void onPoiSearchSelected();
}
