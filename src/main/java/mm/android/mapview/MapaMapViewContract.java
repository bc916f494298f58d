package mm.android.mapview;

import mm.android.data.AddressModel;
import mm.android.mvp.ViewModule;
import mm.natives.route.TruckRestriction;

/**
 * Display operations the map presenter calls on its view.
 */
public interface MapaMapViewContract extends ViewModule {
    /**
     * Method used by the Presenter to tell View to open menu, which View must
     * now do with it is up to him
     *
     * Example of possible scenario:
     * Presenter<ActivityView>.openMenu();
     * SomeContext -> ActivityView.openDrawer();
     */
    void openMenu();

    void showAppUpgradePrompt(final String version, final String description);

    /**
     * upgradeUrl is "" when no upgrade prompt was shown before.
     */
    void showUgradePage(final String upgradeUrl);

    void showPoiWarning(final int amid, final String bannerText, final int amClass, final String imageForListPath);

    void showSpeedLimit(int speedLimit, boolean highwayRoad);

    void showTruckLimit(final TruckRestriction truckRestriction, final double distanceToIt);

    void showLocation(final AddressModel addressModel);

    /**
     * The view must call onRouteConfirmed on the presenter if the user agrees.
     */
    void askForRouteChange();

    void hideSearchWidget();

    void showSearchWidget();

    void showAddToFavoriteDialog(AddressModel addressModel);

    void showLocationInfo(String s);

    void showLocationInfoTutorialScreen();

    void startLocationService();
}
