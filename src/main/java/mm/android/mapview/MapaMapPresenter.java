/*
 * Starts the native map engine on first resume, running its blocking loop on a separate thread,
 * and releases it only when the view closes with the app closing. While resumed it registers
 * itself as listener for POI warnings, speed limits, truck limits (when trucks are enabled),
 * position tracking and map actions, and forwards those events to the attached view. User choices
 * from the view (search results, route confirmation, favourites, tutorial dismissal) are turned
 * into native route or location calls. A one-time upgrade check runs on an IO thread once the app
 * is ready, with its result delivered on the main thread.
 */
package mm.android.mapview;

import android.content.SharedPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.mvp.Presenter;
import mm.android.search.LocationAction;
import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.android.utils.upgrade.AppUpgradeCheckerTask;
import mm.android.utils.upgrade.AppUpgradeInfo;
import mm.android.views.warnings.PoiWarningListener;
import mm.natives.NativeLocationManager;
import mm.natives.Natives;
import mm.natives.map.MapActionListener;
import mm.natives.map.MapController;
import mm.natives.map.PositionTrackingListener;
import mm.natives.poi.PoiHelper;
import mm.natives.route.RouteManager;
import mm.natives.route.SpeedLimitListener;
import mm.natives.route.TruckLimitListener;
import mm.natives.route.TruckRestriction;

import timber.log.Timber;

public class MapaMapPresenter implements Presenter<MapaMapViewContract>,
        PoiWarningListener,
        SpeedLimitListener,
        TruckLimitListener,
        PositionTrackingListener,
        MapActionListener {

    private static final String TAG = Utils.getLogTag(MapaMapPresenter.class);
    /**
     * Shared-preferences key; a missing entry reads as true, so the tutorial keeps showing until
     * onLocationInfoTutorialClosed stores false.
     */
    private static final String CONTEXTUAL_VIEW_TUTORIAL_SESSION = "show_contextual_view_tutorial";

    /**
     * Set by attachView and cleared by onViewClose; only the upgrade callback checks it for null
     * before use.
     */
    private MapaMapViewContract mapView;

    /**
     * Runs Natives.NativeLoop; releaseNativeResources interrupts, joins and clears it.
     */
    private Thread mainNativeThread;
    /**
     * Set only when an upgrade result is delivered, so a check disposed in onPause leaves it false
     * and the next onAppReady starts a new check.
     */
    private boolean wasUpgradeAvailChecked = false;
    /**
     * Taken from the last upgrade result that produced a prompt, and opened by onUpdateSelected.
     */
    private String mUpgradeUrl = "";
    /**
     * Becomes true only after the native thread starts, so a failed library load lets the next
     * onResume try again.
     */
    private boolean isAppRunning = false;
    /**
     * Kept so onRouteConfirmed can start navigation after the user agrees to replace the active
     * route.
     */
    private AddressModel pendingDestination;
    /**
     * Subscription of the running upgrade check, disposed in onPause.
     */
    private Disposable checkerTask = null;


    public MapaMapPresenter() {

        Timber.d("MapaMapPresenter: CREATE");
    }

    /**
     * Native start happens once, but listeners are added on every resume because onPause removes
     * them.
     */
    public void onResume() {
        if (!isAppRunning) {
            runNativeApp();
        }
        setListeners();

    }

    private void runNativeApp() {
        // If the natives report they are already initialized, nothing is started and isAppRunning
        // stays false.
        if (!Natives.isNativesInitialized()) {
            try {
                // The library must load before NativeInit; an UnsatisfiedLinkError from either is
                // caught below, leaving isAppRunning false.
                System.loadLibrary("amm");
                Natives.NativeInit();

                // NativeLoop does not return until the engine stops, so it gets its own thread
                // instead of blocking the caller.
                mainNativeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Natives.NativeLoop("");
                    }
                });

                mainNativeThread.start();
                isAppRunning = true;

            } catch (UnsatisfiedLinkError e) {
                Timber.d("Cannot load native part");
            }
        }
    }

    /**
     * Release is called first, then the loop thread is stopped; the finally block makes the thread
     * shutdown run even if Release throws.
     */
    private void releaseNativeResources() {
        Timber.d("releaseNativeResources: ");
        try {
            try {
                Natives.Release();
            } catch (UnsatisfiedLinkError e) {
                Timber.e(e, "releaseNativeResources: ");
            }
        } finally {
            try {
                if (mainNativeThread != null) {
                    mainNativeThread.interrupt();
                    // Blocks the calling thread until NativeLoop returns; if the join is
                    // interrupted, mainNativeThread stays non-null.
                    mainNativeThread.join();
                    mainNativeThread = null;
                }
            } catch (InterruptedException e) {
                Timber.e(e, "releaseNativeResources: ");
            }
        }
    }

    private void checkIsAppUpgradeAvail() {
        // The check runs on the IO scheduler and its result is observed on the main thread, so the
        // view is touched only on the UI thread.
        checkerTask = AppUpgradeCheckerTask.check().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppUpgradeInfo>() {
                    @Override
                    public void accept(AppUpgradeInfo appUpgradeInfo) throws Exception {
                        // Marked as checked even when no prompt is shown, so the check is not
                        // repeated.
                        wasUpgradeAvailChecked = true;
                        // If the view is gone or either version or description is empty, no prompt
                        // is shown and the stored URL is left unchanged.
                        if (mapView != null &&
                                !appUpgradeInfo.getVersion().isEmpty()
                                && !appUpgradeInfo.getDescription().isEmpty()) {
                            mapView.showAppUpgradePrompt(appUpgradeInfo.getVersion(), appUpgradeInfo.getDescription());
                            mUpgradeUrl = appUpgradeInfo.getUrl();
                        }
                    }
                });
    }

    public void onUpdateSelected() {
        mapView.showUgradePage(mUpgradeUrl);
    }

    private void setListeners() {
        PoiHelper.addPoiWarningListener(this);
        RouteManager.addSpeedLimitUpdateListener(this);
        // The same flag guards removal in unsetListeners, so adds and removes pair up as long as
        // the flag does not change between resume and pause.
        if (Utils.isTruckEnabled()) {
            RouteManager.addTruckLimitUpdateListener(this);
        }
        MapController.addPositionTrackingListener(this);
        MapController.registerMapActionListener(this);
    }

    public void onPause() {
        unsetListeners();
        // Disposing drops a pending result before it reaches the view.
        if (checkerTask != null) {
            checkerTask.dispose();
        }
    }

    private void unsetListeners() {
        PoiHelper.removePoiWarningListener(this);
        RouteManager.removeSpeedLimitUpdateListener(this);
        if (Utils.isTruckEnabled()) {
            RouteManager.removeTruckLimitUpdateListener(this);
        }
        MapController.removePositionTrackingListener(this);
    }


    @Override
    public void attachView(MapaMapViewContract view) {
        mapView = view;
    }

    @Override
    public void onViewClose() {
        // A plain close keeps the native engine running.
        onViewClose(false);
    }

    @Override
    public void onPoiWarningDetected(final int amid, final String bannerText, final int amClass, final String imageForListPath) {
        mapView.showPoiWarning(amid, bannerText, amClass, imageForListPath);
    }


    @Override
    public void onSpeedLimitUpdate(int speedLimit, boolean highwayRoad) {
        mapView.showSpeedLimit(speedLimit, highwayRoad);
    }

    public void onSpeedLimiSignSelected() {
        MapController.selectSpeedLimit();
    }

    @Override
    public void onTruckLimitUpdate(final TruckRestriction truckRestriction, final double distanceToIt) {
        mapView.showTruckLimit(truckRestriction, distanceToIt);
    }

    /**
     * The view reference is always dropped; native resources are released only when isAppClosed is
     * true.
     */
    public void onViewClose(final boolean isAppClosed) {
        mapView = null;
        if (isAppClosed) {
            releaseNativeResources();
        }
    }

    public void onMenuSelected() {
        mapView.openMenu();
    }

    /*
     * App is now ready for user interaction; checks once for a software
     * upgrade in a background thread if enabled in options
     * */
    public void onAppReady() {
        // Both conditions must hold: no result received yet and the option enabled.
        if (!wasUpgradeAvailChecked && OptionManager.shouldCheckAppUpgrade()) {
            checkIsAppUpgradeAvail();
        }
    }

    public void processLocation(AddressModel addressModel, LocationAction action) {
        // Null or empty addresses are ignored for every action.
        if (addressModel == null || addressModel.isEmpty()) {
            return;
        }
        switch (action) {
            case Navigate:
                navigateToLocation(addressModel);
                break;
            case ShowOnMap:
                mapView.showLocation(addressModel);
                break;
            // The boolean marks an exact via point (true) versus a near one (false); each added
            // via point is followed by a route recalculation.
            case AddExactViaPoint:
                RouteManager.AddViaPoint(addressModel, true);
                RouteManager.orderRouteCalculation();
                break;
            case AddNearViaPoint:
                RouteManager.AddViaPoint(addressModel, false);
                RouteManager.orderRouteCalculation();
                break;
            case AddFavoritePoint:
                mapView.showAddToFavoriteDialog(addressModel);
                break;
        }
    }

    /**
     * The destination is stored in both branches; while simulating or navigating the view asks
     * first, otherwise navigation starts at once.
     */
    private void navigateToLocation(AddressModel addressModel) {
        pendingDestination = addressModel;
        RouteManager.RouteStatus status = RouteManager.getRouteStatus();
        if (!RouteManager.RouteStatus.SIMULATING.equals(status) && !RouteManager.RouteStatus.NAVIGATING.equals(status)) {
            RouteManager.navigateToAddress(addressModel);
        } else {
            mapView.askForRouteChange();
        }
    }

    /**
     * Uses the destination stored by the most recent navigateToLocation call.
     */
    public void onRouteConfirmed() {
        RouteManager.navigateToAddress(pendingDestination);
    }

    public void onFavoriteLocNameSet(final String name, final AddressModel addressModel) {
        NativeLocationManager.addFavoriteLocation(name, addressModel);
    }

    @Override
    public void onTrackingChange(boolean enabled) {
        // The search widget is hidden only when tracking is on and the details option is enabled;
        // every other combination shows it.
        if (enabled && OptionManager.isShowCurrentLocationDetailsEnabled()) {
            mapView.hideSearchWidget();
        } else {
            mapView.showSearchWidget();
        }
    }

    @Override
    public void onMapPointDoubleTap(String s) {
        mapView.showLocationInfo(s);
        // Location info is shown on every double tap, with the tutorial on top until the
        // preference flag is stored as false.
        final SharedPreferences prefs = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext());
        boolean isTutorialNeeded = prefs.getBoolean(CONTEXTUAL_VIEW_TUTORIAL_SESSION, true);
        if (isTutorialNeeded) {
            mapView.showLocationInfoTutorialScreen();
        }
    }

    @Override
    public void onMapPointTap(String s) {}

    public void onLocationInfoTutorialClosed() {
        // apply writes the flag asynchronously without blocking the caller.
        Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext()).edit().putBoolean(CONTEXTUAL_VIEW_TUTORIAL_SESSION, false).apply();
    }
}
