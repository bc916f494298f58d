/*
 * Sits between the route screen (RouteView) and the static RouteManager. It mirrors RouteManager's
 * route into routePoints, a list it shares with the RoutePointsAdapter, and turns list clicks,
 * menu choices and dialog answers into RouteManager calls or view messages. attachView must come
 * first, because it stores the view and builds the adapter. onResume and onPause register and
 * unregister the route and option listeners, and each route change runs loadRoute, which refills
 * the list and may show tutorials or a resume prompt. Edits are gated by
 * RouteManager.isRouteEditEnabled. onViewClose recalculates parameters if toll or vehicle settings
 * changed, orders a route calculation and drops the view.
 */
package mm.android.route;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.helper.Conf;
import mm.android.mvp.Presenter;
import mm.android.search.LocationAction;
import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.natives.route.RouteChangeListener;
import mm.natives.route.RouteManager;
import mm.natives.route.navigation.Route;

import timber.log.Timber;

class RoutePresenter implements Presenter<RouteView>, RoutePointsAdapter.OnRouteListActionListener, RouteChangeListener, OptionManager.OptionChangeListener {

    private static final int GET_VIA_LOCATION_REQUEST = 1122;
    private static final int GET_START_LOCATION_REQUEST = 1123;
    private static final int GET_END_LOCATION_REQUEST = 1124;
    /**
     * The same list instance is given to each adapter. loadRoute clears and refills it in place so
     * the adapter keeps seeing current data.
     */
    private List<AddressModel> routePoints;
    private Route route;
    private RoutePointsAdapter routePointsAdapter;
    private RouteView routeView;
    /**
     * Filled by setViaLocation and consumed on the next onResume, which asks the view how to add
     * the via point.
     */
    private AddressModel pendingViaAddress = null;
    private boolean hasPendingViaAddress = false;
    /**
     * Set by the toll and vehicle toggles, and cleared on attach and after recalculateAndExit
     * applies it.
     */
    private boolean hasRouteConfigurationChanged;
    /**
     * Set by onRouteSelected and consumed by the next loadRoute, which then checks whether the
     * route can be resumed.
     */
    private boolean checkRouteResume = false;
    private AddressModel routePointToResumeFrom = null;
    /**
     * Path of the last file written by shareRoute; shareRouteCompleted deletes it.
     */
    private String sharedRouteFilePath;

    public RoutePresenter() {

        this.route = new Route();
        this.routePoints = new ArrayList<>();
    }

    @Override
    public void onResume() {
        // Uses routeView, so attachView must already have run.
        updateUiIcons();

        RouteManager.addRouteChangeListener(this);
        OptionManager.addOptionSetListener(this);

        if (hasPendingViaAddress) {
            routeView.selectViaLocationType(pendingViaAddress);
            hasPendingViaAddress = false;
        }
    }

    private void loadRoute() {
        Timber.d("loadRoute: ");
        route = RouteManager.getRoute();
        // The list is refilled in place rather than replaced, since the adapter holds a reference
        // to it.
        routePoints.clear();
        routePoints.addAll(route.getPoints());
        routePointsAdapter.notifyDataSetChanged();

        Context context = MapaMapApp.getMapaMapAppContext();
        // Both flags default to true when the preference is absent. The general tutorial takes
        // precedence, and the drag tutorial shows only for a non-empty route.
        boolean showTutorial = Utils.getSharedPrefs(context).getBoolean("show_route_view_tutorial", true);
        boolean showDragTutorial = Utils.getSharedPrefs(context).getBoolean("show_route_point_drag_tutorial", true);

        if (showTutorial)
            routeView.showRouteTutorial();
        else if (showDragTutorial && !route.isEmpty()) {
            routeView.showDragTutorial();
        }

        // Runs only when this reload follows a route selection that onRouteSelected flagged.
        if (checkRouteResume)
            resumeRouteIfPossible();
    }

    @Override
    public void onPause() {
        RouteManager.removeRouteChangeListener(this);
        OptionManager.removeOptionSetListener(this);
    }

    @Override
    public void attachView(RouteView view) {
        this.routeView = view;
        hasRouteConfigurationChanged = false;
        initializeRoutePointsAdapter();

        Timber.d("attachView: ");

        // If the cached route is not empty, nothing is reloaded and the new adapter shows the
        // routePoints already held.
        if (route.isEmpty())
            loadRoute();
    }

    private void initializeRoutePointsAdapter() {
        routePointsAdapter = new RoutePointsAdapter(routePoints, this);
        routeView.setAdapter(routePointsAdapter);
    }


    private void updateUiIcons() {
        updateTollRoadUsageIcon();
        updateNavigationModeIcon();
    }


    private void updateTollRoadUsageIcon() {
        routeView.indicateTollRoadsState(RouteManager.isTollRoadsEnabled());
    }

    private void updateNavigationModeIcon() {
        // Any unlisted mode falls back to the car icon.
        switch (RouteManager.getCurrentNavigationMode()) {
            case CarMode:
                routeView.showCarNaviMode();
                break;
            case PedestrianMode:
                routeView.showPedestrianNaviMode();
                break;
            case PlaneMode:
                routeView.showPlaneNaviMode();
                break;
            case TruckMode:
                routeView.showTruckNaviMode();
                break;
            default:
                routeView.showCarNaviMode();
                break;

        }
    }

    void toggleTollRoadsOpt() {
        // Toll avoidance applies only in car or truck mode; any other mode gets a not-available
        // message.
        if (!RouteManager.getCurrentNavigationMode().equals(RouteManager.NavigationMode.CarMode) && !RouteManager.getCurrentNavigationMode().equals(RouteManager.NavigationMode.TruckMode)) {
            routeView.showRouteOptNotAvailableMsg();
        } else {
            // Passing the current enabled state as "disabled" flips it: enabled becomes disabled,
            // and the reverse.
            RouteManager.setTollRoadsDisabled(RouteManager.isTollRoadsEnabled());
            hasRouteConfigurationChanged = true;
        }
    }

    void onMenuSelected() {
        routeView.showMenu();
    }

    /**
     * Cycles car, pedestrian, plane, then truck when truck support is enabled, then car. Without
     * truck support, plane goes straight back to car.
     */
    void toggleVehicleType() {

        // Any mode not matched by the switch resets to car.
        RouteManager.NavigationMode navigationMode = RouteManager.NavigationMode.CarMode;

        switch (RouteManager.getCurrentNavigationMode()) {
            case CarMode:
                navigationMode = RouteManager.NavigationMode.PedestrianMode;
                break;
            case PedestrianMode:
                navigationMode = RouteManager.NavigationMode.PlaneMode;
                break;
            case PlaneMode:
                if (RouteManager.isTruckEnabled()) {
                    navigationMode = RouteManager.NavigationMode.TruckMode;
                    break;
                }
                // without truck support the cycle falls through back to car mode
            case TruckMode:
                navigationMode = RouteManager.NavigationMode.CarMode;
                break;
            default:
                break;
        }

        RouteManager.setNavigationMode(navigationMode);
        hasRouteConfigurationChanged = true;
    }

    @Override
    public void onSelectStart() {
        if (RouteManager.isRouteEditEnabled())
            routeView.selectStartDestination();
        else
            routeView.showEditNotEnabledMsg();
    }

    @Override
    public void onSelectEnd() {
        if (RouteManager.isRouteEditEnabled())
            routeView.selectEndDestination();
        else
            routeView.showEditNotEnabledMsg();
    }

    @Override
    public void onRemoveVia(int position) {
        if (RouteManager.isRouteEditEnabled())
            RouteManager.removeViaPoint(position - 1);
        else
            routeView.showEditNotEnabledMsg();
    }

    @Override
    public void reorderRoutePoint(int fromPosition, int toPosition) {
        if (RouteManager.isRouteEditEnabled())
            RouteManager.reorderRoutePoint(fromPosition, toPosition);
        else {
            // Reloading discards the swaps the adapter already made in routePoints, since
            // RouteManager kept the old order.
            loadRoute();
            routeView.showEditNotEnabledMsg();
        }
    }

    public void addVia() {
        if (RouteManager.isRouteEditEnabled()) {
            // A via point can be added only once the route has an end.
            if (RouteManager.isRouteEmpty()) {
                routeView.showSelectRouteEndMsg();
            } else
                routeView.selectVia();
        } else
            routeView.showEditNotEnabledMsg();
    }

    @Override
    public void onRouteChange() {
        Timber.d("onRouteChange: ");
        // routeView is null after close, so changes arriving then are ignored.
        if (routeView != null) {
            loadRoute();
        }
    }

    public void onNavigateBtnPressed() {
        if (route.isEmpty()) {
            routeView.showRouteIsEmptyMsg();
        } else {
            routeView.close();
        }
    }

    @Override
    public void onViewClose() {
        recalculateAndExit();
    }

    private void recalculateAndExit() {
        if (hasRouteConfigurationChanged) {
            RouteManager.recalculateRouteParams();
            hasRouteConfigurationChanged = false;
        }

        // A calculation is ordered on every close, whether or not the configuration changed.
        RouteManager.orderRouteCalculation();

        routeView = null;
    }

    public void onSimulationOptionSelected(boolean isEnabled) {
        RouteManager.enableRouteSimulation(isEnabled);
    }

    public boolean isRouteSimuLationEnabled() {
        return RouteManager.isRouteSimulationOn();
    }

    public void onRevertRouteOptionSelected() {
        if (RouteManager.isRouteEditEnabled())
            RouteManager.revertRoute();
        else
            routeView.showEditNotEnabledMsg();
    }

    public void onClearRouteOptionSelected() {
        RouteManager.clearRoute();
    }

    // Saved/Favourite routes options
    public void onSaveRouteOptionSelected() {
        if (route.isEmpty())
            routeView.showRouteIsEmptyMsg();
        else
            routeView.showSaveRouteDlg();
    }

    public void onRouteSelected(String name) {
        Timber.d("onRouteSelected: " + name);
        RouteManager.loadRoute(name);

        // Resume is checked only for "START-META" or the name RouteManager reports as the last
        // route.
        checkRouteResume = "START-META".equals(name) || RouteManager.getLastRouteName().equals(name);
    }

    private void resumeRouteIfPossible() {
        Timber.d("resumeRouteIfPossible: ");

        AddressModel lastReachedVia = RouteManager.getLastReachedVia();

        // Only interior points can match, never the start or end. Matching uses
        // AddressModel.equals, and the first match wins.
        if (!lastReachedVia.isEmpty()) {
            for (int i = 0; i < routePoints.size(); i++) {
                AddressModel point = routePoints.get(i);
                Timber.d("resumeRouteIfPossible: check " + i);
                if (point.equals(lastReachedVia) && i != 0 && i != routePoints.size() - 1) {
                    Timber.d("resumeRouteIfPossible: equals");
                    routePointToResumeFrom = lastReachedVia;
                    routeView.showRouteResumeDlg();
                    break;
                }
            }
        }

        // Cleared whether or not a dialog was shown, so each selection triggers at most one check.
        checkRouteResume = false;
    }

    public void saveRoute(String routeName, boolean overwrite) {
        if (TextUtils.isEmpty(routeName))
            routeView.showInvalidRouteNameMsg();
        else {
            // Names are stored trimmed and upper-cased, e.g. " home " becomes "HOME".
            routeName = routeName.toUpperCase().trim();
            // Without overwrite, an existing name produces a confirmation dialog instead of
            // saving.
            if (!overwrite && doesRouteExists(routeName))
                routeView.showIfOverwriteRouteDlg(routeName);
            else
                RouteManager.saveRoute(routeName);
        }
    }

    private boolean doesRouteExists(String name) {
        for (String potentialRoute : RouteManager.getStoredRoutes()) {
            // Uses substring matching, so "HOME" also matches a stored entry "MY HOME".
            if (potentialRoute.contains(name))
                return true;
        }
        return false;
    }

    public void onShareRouteOptionSelected() {
        if (route.isEmpty())
            routeView.showRouteIsEmptyMsg();
        else
            routeView.showShareRouteDlg();
    }

    public void shareRoute(String fileName) {
        // The XML is produced before the file name is checked.
        String xmlContent = RouteManager.convertRouteToXml();

        if (!TextUtils.isEmpty(fileName)) {
            File routesDir = new File(Conf.getFilesDir() + File.separator + "routes");

            // mkdir creates only the last directory level, so the files directory must already
            // exist.
            if (!routesDir.exists())
                routesDir.mkdir();

            // The file is named "<fileName>.trs", and its path is kept so shareRouteCompleted can
            // delete it.
            File file = new File(routesDir, fileName + ".trs");
            sharedRouteFilePath = file.getPath();
            FileOutputStream outputStream = null;
            try {
                // createNewFile does nothing if the file exists, and the FileOutputStream then
                // truncates it, so a repeated name overwrites the earlier contents.
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                // getBytes uses the platform default charset.
                outputStream.write(xmlContent.getBytes());

                // The authority string must match a FileProvider declared for the app. The view
                // receives a content URI rather than the file path.
                Uri fileUri = FileProvider.getUriForFile(MapaMapApp.getMapaMapAppContext(), "com.brimedor.mapamap", file);
                routeView.shareRouteFile(fileUri);

            } catch (IOException e) {
                Timber.e(e, "shareRoute: ");
                routeView.showRouteShareFailedMsg();
            } finally {
                // The stream is closed even when writing or URI creation fails. A close failure is
                // only logged.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Timber.e(e, "shareRoute: ");
                    }
                }
            }
        } else {
            routeView.showInvalidRouteNameMsg();

        }

    }

    // removes the temporary file created for sharing
    public void shareRouteCompleted() {
        // Relies on shareRoute having set sharedRouteFilePath beforehand.
        File routeFileWithWorldReadUri = new File(sharedRouteFilePath);

        if (routeFileWithWorldReadUri.exists())
            routeFileWithWorldReadUri.delete();
    }

    @Override
    public void onOptionChanged(String category, String optionName) {

        // Only options in the "Route" category affect this screen's icons.
        if ("Route".equals(category)) {

            if ("RouteVehicle".equals(optionName))
                updateNavigationModeIcon();
            else if ("AvoidTollRoads".equals((optionName)))
                updateTollRoadUsageIcon();
        }

    }

    @Override
    public void onCategoryChanged(String category) {
        // With an empty option name neither branch matches, so a category change refreshes no
        // icon.
        onOptionChanged(category, "");
    }

    public void setEndLocation(String location) {
        RouteManager.setRouteEnd(location);
    }

    public void setStartLocation(String location) {
        RouteManager.setRouteStart(location);
    }

    public void setViaLocation(String location) {
        // Parsed now; the view is asked how to add it on the next onResume.
        pendingViaAddress = AddressModel.parseAddress(location);
        hasPendingViaAddress = true;

    }

    public void processViaLocation(AddressModel viaPoint, LocationAction choice) {
        // The flag selects an exact versus nearby via point. Both add it and order a calculation;
        // any other choice does nothing.
        switch (choice) {
            case AddExactViaPoint:
                RouteManager.AddViaPoint(viaPoint, true);
                RouteManager.orderRouteCalculation();
                break;
            case AddNearViaPoint:
                RouteManager.AddViaPoint(viaPoint, false);
                RouteManager.orderRouteCalculation();
                break;
            default:
                break;
        }
    }


    public void onRouteResumeConfirmed() {
        Timber.d("onRouteResumeConfirmed: " + routePointToResumeFrom);
        // Set only when resumeRouteIfPossible showed the dialog. An empty point neither resumes
        // nor closes the view.
        if (!routePointToResumeFrom.isEmpty()) {
            RouteManager.resumeRoute(routePointToResumeFrom);
            routeView.close();
        }
    }
}
