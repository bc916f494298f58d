/*
 * Connects the native map and route engine to the map screen, turning each callback into show,
 * hide or update calls on the attached MapViewContract. It registers itself with every source in
 * onResume and removes itself in onPause. Which widgets appear is decided in
 * updateMapWidgetsVisibility from two shared fields, isMapVisible and currentMapViewMode, and
 * several data callbacks are dropped or hidden while the map is not visible. attachView must come
 * before any callback, since most of them use the view directly. Visibility, readiness and mode
 * survive recreation through saveInstanceState and restoreInstanceState.
 */
package mm.android.views.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.logic.MapViewMode;
import mm.android.mvp.Presenter;
import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.android.views.navigation.INavigationPanelPresenter;
import mm.android.views.navigation.NavigationStopListener;
import mm.natives.NativeLocationManager;
import mm.natives.Natives;
import mm.natives.NativesTools;
import mm.natives.map.MapActionListener;
import mm.natives.map.MapController;
import mm.natives.map.MapListener;
import mm.natives.map.PositionTrackingListener;
import mm.natives.route.RouteManager;
import mm.natives.route.SectionSpeedControlListener;
import mm.natives.route.SpeedLimitListener;
import mm.natives.route.TruckLimitListener;
import mm.natives.route.TruckRestriction;
import mm.natives.route.lane.LaneInfo;
import mm.natives.route.lane.LaneInfoChangedListener;
import mm.natives.route.navigation.NavigationData;
import mm.natives.route.navigation.NavigationInfoListener;
import mm.natives.route.navigation.RoadData;
import mm.natives.route.navigation.RoadInfoListener;
import mm.natives.route.navigation.TrafficEventListener;

import timber.log.Timber;

public class MapPresenter implements Presenter<MapViewContract>, MapListener, NavigationInfoListener,
        INavigationPanelPresenter, LaneInfoChangedListener, SpeedLimitListener, TruckLimitListener,
        SectionSpeedControlListener, RoadInfoListener, NavigationStopListener, TrafficEventListener,
        OptionManager.OptionChangeListener, PositionTrackingListener {
    /**
     * Readable names for the boolean passed to updateMapWidgetsVisibility.
     */
    private static final boolean MAP_VISIBLE = true;
    private static final boolean MAP_HIDDEN = false;


    /**
     * Bundle keys shared by saveInstanceState and restoreInstanceState.
     */
    private static final String SAVED_MAP_READY_STATE_KEY = "mapReadyState";
    private static final String SAVED_MAP_VISIBILITY_STATE_KEY = "mapVisibilityState";
    private static final String SAVE_MAP_MODE_KEY = "mapMode";

    private static final String TAG = Utils.getLogTag(MapPresenter.class);

    private MapViewContract mView;

    private MapViewMode currentMapViewMode = MapViewMode.MapMode;
    private boolean isMapReady;
    /**
     * Changed only by onMapVisibilityChanged and restoreInstanceState; onMapReady, onMapAttached,
     * onMapDetached and onPause change the widgets without touching this flag, so onResume can
     * bring back the last reported state.
     */
    private boolean isMapVisible = MAP_HIDDEN;

    /**
     * Last value from onTrackingChange, kept so onOptionChanged can decide on the road info panel
     * without waiting for a tracking callback.
     */
    private boolean isTrackingOn = false;

    public MapPresenter() {
        Timber.d("MapPresenter: ");
    }

    @Override
    public void onResume() {
        MapController.addListener(this);
        MapController.addPositionTrackingListener(this);
        RouteManager.addNavigationInfoListener(this);
        RouteManager.addLaneInfoListener(this);
        RouteManager.addSpeedLimitUpdateListener(this);
        RouteManager.addSectionSpeedControlListener(this);
        RouteManager.addRoadInfoListener(this);
        RouteManager.addTrafficEventListener(this);
        OptionManager.addOptionSetListener(this);
        // The truck listener is added only when truck mode is enabled; onPause checks the same
        // flag before removing it.
        if (Utils.isTruckEnabled())
            RouteManager.addTruckLimitUpdateListener(this);
        // Widgets are restored only after the map has reported ready, using the remembered
        // visibility and mode.
        if (isMapReady)
            updateMapWidgetsVisibility(isMapVisible, currentMapViewMode);
    }

    /**
     * Pulls the current zoom and azimuth so freshly shown widgets hold real values before the next
     * change callback arrives.
     */
    private void loadData() {
        mView.showZoomLevel(formatZoom(MapController.getZoom()));
        mView.showAzimuthAngle(MapController.getAzimuthAngle());
    }

    @Override
    public void onPause() {
        MapController.removeListener(this);
        MapController.removePositionTrackingListener(this);
        RouteManager.removeNavigationInfoListener(this);
        RouteManager.removeLaneInfoListener(this);
        RouteManager.removeSpeedLimitUpdateListener(this);
        RouteManager.removeSectionSpeedControlListener(this);
        RouteManager.removeRoadInfoListener(this);
        RouteManager.removeTrafficEventListener(this);
        OptionManager.removeOptionSetListener(this);
        if (Utils.isTruckEnabled())
            RouteManager.removeTruckLimitUpdateListener(this);
        // Hides every widget but leaves isMapVisible and the mode alone, which onResume relies on.
        updateMapWidgetsVisibility(MAP_HIDDEN, currentMapViewMode);
    }

    @Override
    public void attachView(MapViewContract view) {
        mView = view;
    }

    @Override
    public void onViewClose() {
        mView = null;
    }

    @Override
    public void onCategoryChanged(String category) {

    }

    @Override
    public void onMapReady() {
        // Shows widgets for the current mode whatever isMapVisible holds.
        isMapReady = true;
        updateMapWidgetsVisibility(MAP_VISIBLE, currentMapViewMode);
    }

    @Override
    public void onMapAttached() {
        // A Handler built without a Looper uses the calling thread's looper; the task runs after
        // 500 ms and checks mView because the view may have been closed meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    updateMapWidgetsVisibility(MAP_VISIBLE, currentMapViewMode);
                }
            }
        }, 500);
    }

    @Override
    public void onMapDetached() {
        updateMapWidgetsVisibility(MAP_HIDDEN, currentMapViewMode);
    }

    @Override
    public void onMapVisibilityChanged(boolean isVisible, MapViewMode controllingMode) {
        currentMapViewMode = controllingMode;
        isMapVisible = isVisible;
        updateMapWidgetsVisibility(isVisible, controllingMode);
    }

    /**
     * The visible branch sets the mode-specific widgets, then always shows zoom buttons and scale
     * label, applies the compass option and reloads zoom and azimuth. The hidden branch hides all
     * of them plus the section speed control widget, which only onSectionSpeedControlInfoChanged
     * ever shows.
     */
    private void updateMapWidgetsVisibility(boolean isVisible, MapViewMode controllingMode) {
        if (isVisible) {
            // NaviMode shows the full navigation set; MapMode hides the route widgets; RtSumMode
            // keeps the navigation panel and signs but hides toggle zoom, lanes, road info and the
            // record button. Any other mode leaves these widgets as they were.
            switch (controllingMode) {
                case NaviMode:
                    mView.showToggleZoomBtn();
                    mView.showNavigationPanel(controllingMode);
                    mView.showLaneAssitant();
                    mView.showRoadInfoPanel();
                    showSpeedLimitSign();
                    showTrafficEventsWidget();
                    showTruckLimitSign();
                    showRecordBtn();
                    break;
                case MapMode:
                    mView.showToggleZoomBtn();
                    mView.hideNavigationPanel();
                    mView.hideLaneAssistant();
                    mView.hideSpeedLimitSign();
                    mView.hideTruckLimitSign();
                    mView.hideRoadInfoPanel();
                    showTrafficEventsWidget();
                    showRecordBtn();
                    break;
                case RtSumMode:
                    mView.hideToggleZoomBtn();
                    mView.showNavigationPanel(controllingMode);
                    mView.hideLaneAssistant();
                    mView.hideRoadInfoPanel();
                    showSpeedLimitSign();
                    showTruckLimitSign();
                    showTrafficEventsWidget();
                    mView.hideRecordBtn();

                    break;
                default:
                    break;
            }

            showCompass();
            mView.showZoomInOutBtns();
            mView.showMapScaleLabel();

            loadData();
        } else {
            mView.hideToggleZoomBtn();
            mView.hideZoomInOutBtns();
            mView.hideMapScaleLabel();
            mView.hideCompass();
            mView.hideNavigationPanel();
            mView.hideLaneAssistant();
            mView.hideSpeedLimitSign();
            mView.hideTruckLimitSign();
            mView.hideSectionSpeedControlWidget();
            mView.hideRoadInfoPanel();
            mView.hideTrafficEventsWidget();
            mView.hideRecordBtn();
        }
    }

    /**
     * Each show helper checks its option and hides the widget otherwise, so re-running them also
     * applies an option that was switched off.
     */
    private void showSpeedLimitSign() {
        if (OptionManager.isSpeedSignTurnedOn()) {
            mView.showSpeedLimitSign();
        } else {
            mView.hideSpeedLimitSign();
        }
    }

    private void showTruckLimitSign() {
        if (Utils.isTruckEnabled()) {
            mView.showTruckLimitSign();
        } else {
            mView.hideTruckLimitSign();
        }
    }

    private void showTrafficEventsWidget() {
        if (OptionManager.isTrafficEventBtnEnabled()) {
            mView.showTrafficEventsWidget();
        } else {
            mView.hideTrafficEventsWidget();
        }
    }

    private void showRecordBtn() {
        if (OptionManager.isRecordBtnEnabled()) {
            mView.showRecordBtn();
            // The button also reflects whether a recording is currently running.
            mView.showGpsRecording(OptionManager.isRecordingInProgress());
        } else {
            mView.hideRecordBtn();
        }
    }

    private void showCompass() {
        if (OptionManager.isCompassTurnedOn()) {
            mView.showCompass();
        } else {
            mView.hideCompass();
        }
    }

    @Override
    public void onAzimuthChanged(int degrees) {
        if (mView != null)
            mView.showAzimuthAngle(degrees);
    }

    @Override
    public void onZoomChanged(int zoom) {
        mView.showZoomLevel(formatZoom(zoom));
    }

    @Override
    public void onTrackingChange(boolean isOn) {
        // In NaviMode lanes and road info follow tracking; in MapMode only road info does, and
        // only if current-location details are enabled; other modes change no widget, but the flag
        // is still stored.
        if (MapViewMode.NaviMode.equals(currentMapViewMode)) {
            if (isOn) {
                mView.showRoadInfoPanel();
                mView.showLaneAssitant();

            } else {
                mView.hideRoadInfoPanel();
                mView.hideLaneAssistant();
            }
        } else if (MapViewMode.MapMode.equals(currentMapViewMode)) {
            if (isOn && OptionManager.isShowCurrentLocationDetailsEnabled()) {
                mView.showRoadInfoPanel();
            } else {
                mView.hideRoadInfoPanel();
            }
        }

        isTrackingOn = isOn;
    }

    /**
     * Examples: 750 gives "750m", 2500 gives "2.5km", 5000 gives "5.0km", and 12345 gives "12km"
     * because the last branch uses integer division.
     */
    private String formatZoom(int zoom) {
        String newZoom;
        if (zoom < 1000) {
            newZoom = String.valueOf(zoom) + "m";
        } else if (zoom <= 5000) {
            // String.format uses the default locale, which may write a comma as the decimal
            // separator; replacing it keeps the label on a dot.
            newZoom = String.format("%.1f", zoom / 1000d).replace(',', '.') + "km";
        } else {
            newZoom = String.valueOf(zoom / 1000) + "km";
        }

        return newZoom;
    }

    public void onToggleZoomClick() {
        MapController.toggleZoom();
    }

    public void onToggleNorthClick() {
        MapController.toggleNorth();
    }

    public void onMapScaleLabelClick() {
        mView.showScaleSelectionDialog();
    }

    public void onZoomSelected(Integer zoom) {
        MapController.setZoom(zoom);
    }

    public void onZoomBtnPressed(int id) {
        MapController.zoomMapStart(id);
    }

    public void onZoomBtnReleased() {
        MapController.zoomMapRelease();
    }

    @Override
    public void onNavigationDataChange(NavigationData data) {
        // Navigation data arriving while the map is hidden is dropped, not queued.
        if (isMapVisible)
            mView.showNavigationData(data, currentMapViewMode);
    }

    @Override
    public void onManeuverSelected() {
        NativesTools.showDialog(Natives.DIALOGS.MANEUVER_DETAILS_DLG);
    }

    @Override
    public void onPoiSearchSelected() {
        Intent poiSearchIntent = new Intent("action_poi_search");
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        LocalBroadcastManager.getInstance(MapaMapApp.getMapaMapAppContext()).sendBroadcast(poiSearchIntent);
    }

    @Override
    public void onMenuSelected() {
        Intent menuIntent = new Intent("action_open_menu");
        LocalBroadcastManager.getInstance(MapaMapApp.getMapaMapAppContext()).sendBroadcast(menuIntent);
    }

    public Parcelable saveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_MAP_VISIBILITY_STATE_KEY, isMapVisible);
        outState.putBoolean(SAVED_MAP_READY_STATE_KEY, isMapReady);
        // The mode is stored as its enum ordinal, so restoring depends on the MapViewMode
        // constants keeping their order; isTrackingOn is not saved.
        outState.putInt(SAVE_MAP_MODE_KEY, currentMapViewMode.ordinal());

        return outState;
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        isMapVisible = savedInstanceState.getBoolean(SAVED_MAP_VISIBILITY_STATE_KEY);
        isMapReady = savedInstanceState.getBoolean(SAVED_MAP_READY_STATE_KEY);
        // A missing key gives false and ordinal 0, the first MapViewMode constant; an ordinal
        // outside the enum's range throws ArrayIndexOutOfBoundsException. Nothing is redrawn here;
        // onResume does that.
        currentMapViewMode = MapViewMode.values()[savedInstanceState.getInt(SAVE_MAP_MODE_KEY)];
    }

    @Override
    public void onLaneInfoChanged(ArrayList<LaneInfo> laneList, int bitmap) {
        RouteManager.RouteStatus status = RouteManager.getRouteStatus();
        // Lanes are drawn only while visible and navigating or simulating; any other status hides
        // the assistant, so lanes do not linger after the route ends.
        if (isMapVisible
                && (RouteManager.RouteStatus.NAVIGATING.equals(status)
                || RouteManager.RouteStatus.SIMULATING.equals(status)))
            mView.updateLaneAssistant(laneList, bitmap);
        else
            mView.hideLaneAssistant();
    }

    public void onSpeedLimitSignClicked() {
        MapController.selectSpeedLimit();
    }

    @Override
    public void onSpeedLimitUpdate(int speedLimit, boolean isActive) {
        mView.showSpeedLimit(speedLimit, isActive);
    }

    @Override
    public void onTruckLimitUpdate(TruckRestriction limitType, double limitValue) {
        mView.showTruckLimit(limitType, limitValue);
    }

    @Override
    public void onSectionSpeedControlInfoChanged(int speed, int length, boolean isActive) {
        // A section length of 0 or less hides the widget, as does leaving NaviMode or hiding the
        // map.
        if (isMapVisible && MapViewMode.NaviMode.equals(currentMapViewMode) && length > 0)
            mView.showSectionSpeedControlInfo(speed, length, isActive);
        else
            mView.hideSectionSpeedControlWidget();
    }

    public void onLocationShowRequest(AddressModel model) {
        MapController.showLocation(model);
    }

    public void setMapActionListener(MapActionListener actionListener) {
        MapController.registerMapActionListener(actionListener);
    }

    public void unregisterMapActionListener(MapActionListener listenerToRemove) {
        MapController.unregisterMapActionListener(listenerToRemove);
    }

    @Override
    public void onRoadInfoDataChange(RoadData roadData) {
        if (isMapVisible) {
            // RtSumMode and any other mode ignore road data.
            switch (currentMapViewMode) {
                case NaviMode:
                case MapMode:
                    mView.updateRoadInfoData(roadData);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onNavigationStopRequest() {
        if (isMapVisible) {
            // NaviMode asks for confirmation first; a confirmed stop comes back through
            // onRouteStopConfirmed, which cancels the route. MapMode stops location tracking at
            // once and hides the road info panel.
            switch (currentMapViewMode) {
                case NaviMode:
                    mView.showNavigationStopDialog();
                    break;
                case MapMode:
                    mView.hideRoadInfoPanel();
                    NativeLocationManager.stopTracking();
                    break;
                default:
                    break;
            }
        }
    }

    public void onRouteStopConfirmed() {
        RouteManager.cancelRoute();
    }

    @Override
    public void onTrafficEventChange(int position, int totalEvents) {
        mView.showTrafficEvent(position, totalEvents);
    }

    public void onTrafficWidgetClick() {
        NativesTools.showDialog(Natives.DIALOGS.TRAFFIC_DLG);
    }

    @Override
    public void onOptionChanged(String groupStr, String paramStr) {
        // Only these two option keys are handled; every other change is ignored.
        if ("GPSLogger".equals(groupStr)
                && "LogRecordInProgress".equals(paramStr)) {
            mView.showGpsRecording(OptionManager.isRecordingInProgress());
        } else if ("Navigation".equals(groupStr)
                && "ShowCurrentPosInIdle".equals(paramStr)) {
            boolean showRoadInfo = OptionManager
                    .getBooleanOptVal("Navigation", "ShowCurrentPosInIdle", true);
            if (showRoadInfo && MapViewMode.MapMode.equals(currentMapViewMode)
                    && isTrackingOn) {
                mView.showRoadInfoPanel();
            } else {
                mView.hideRoadInfoPanel();
            }
        }
    }

    public void onGpsRecordBtnClick() {
        NativesTools.showDialog(Natives.DIALOGS.GPS_RECORD_DLG);
    }
}
