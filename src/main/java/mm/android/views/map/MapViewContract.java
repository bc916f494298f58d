/*
 * Declares the view operations of the map screen: showing or hiding each control and driving
 * widget, pushing navigation, lane, speed, truck, road and traffic data, opening the scale and
 * route-stop dialogs, and managing map action listeners. MapView implements each one, mostly by
 * forwarding to one child widget.
 */
package mm.android.views.map;

import java.util.ArrayList;

import mm.android.data.AddressModel;
import mm.android.logic.MapViewMode;
import mm.android.mvp.ViewModule;
import mm.natives.map.MapActionListener;
import mm.natives.route.TruckRestriction;
import mm.natives.route.lane.LaneInfo;
import mm.natives.route.navigation.NavigationData;
import mm.natives.route.navigation.RoadData;

public interface MapViewContract extends ViewModule {
  void showAzimuthAngle(int angle);

  void showZoomLevel(String strZoomInfo);

  void showGpsRecording(boolean isRecording);

  /**
   * The implementation builds a grid of fixed scale values and reports the chosen one back to the
   * presenter.
   */
  void showScaleSelectionDialog();

  void showCompass();

  void hideCompass();

  void showMapScaleLabel();

  void hideMapScaleLabel();

  void hideZoomInOutBtns();

  void showZoomInOutBtns();

  void showToggleZoomBtn();

  void hideToggleZoomBtn();

  void showNavigationData(NavigationData navigationData, MapViewMode mapViewMode);

  /**
   * Passes the lane list and the distance to the next turn straight to the lane assistant widget.
   */
  void updateLaneAssistant(
          ArrayList<LaneInfo> laneAssistantData,
          int nextTurnDistance);

  void hideLaneAssistant();

  void showLaneAssitant();

  void hideSpeedLimitSign();

  void showSpeedLimitSign();

  void showSpeedLimit(int speedLimit, boolean onHighway);

  /**
   * Sets the current restriction together with the distance to the next restriction on the truck
   * sign.
   */
  void showTruckLimit(TruckRestriction currentRestriction,
                      double distanceToNextRestriction);

  void hideTruckLimitSign();

  void showTruckLimitSign();

  /**
   * The implementation also makes the widget visible.
   */
  void showSectionSpeedControlInfo(int maxSpeed, int distanceToControl,
                                   boolean isActive);

  void hideSectionSpeedControlWidget();

  void showLocation(AddressModel addressModel);

  void registerMapActionListener(MapActionListener mapActionListener);

  void showRoadInfoPanel();

  void hideRoadInfoPanel();

  void updateRoadInfoData(RoadData data);

  /**
   * Asks for confirmation; only the yes answer stops the route.
   */
  void showNavigationStopDialog();

  void unregisterMapActionListener(MapActionListener mapActionListener);

  void showTrafficEventsWidget();

  void hideTrafficEventsWidget();

  /**
   * MapView names these parameters type and decimalLengthOfValue and passes both unchanged to the
   * traffic sign.
   */
  void showTrafficEvent(int status, int rightHandDigitsCount);

  void showRecordBtn();

  void hideRecordBtn();

  /**
   * MapView guards this call because it may come after the view is detached.
   */
  void onMapVisibilityChanged(boolean visible, MapViewMode mapViewMode);

  void hideNavigationPanel();

  void showNavigationPanel(MapViewMode mapViewMode);
}
