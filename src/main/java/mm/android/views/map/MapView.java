/*
 * Hosts the map screen: inflates a layout of map widgets into this frame, keeps a reference to
 * each, and pairs itself with a MapPresenter created in the constructor. Clicks and touches on the
 * widgets are turned into presenter calls. The presenter drives the display back through the
 * MapViewContract methods, most of which only show, hide or fill one child widget. Activity
 * lifecycle calls, detach and saved state are forwarded to the presenter, which is dropped on
 * detach outside edit mode.
 */
package mm.android.views.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.Arrays;

import mm.android.data.AddressModel;
import mm.android.logic.MapViewMode;
import mm.android.utils.Utils;
import mm.android.views.MainView;
import mm.android.views.MapaMapAlertDialog;
import mm.android.views.laneassistant.LaneAssistant;
import mm.android.views.navigation.NavigationPanel;
import mm.android.views.navigation.RoadInfoPanel;
import mm.android.views.warnings.SectionSpeedControlView;
import mm.android.views.warnings.SpeedLimitSign;
import mm.android.views.warnings.TrafficEventsSign;
import mm.android.views.warnings.TruckLimitSign;
import mm.natives.map.MapActionListener;
import mm.natives.route.TruckRestriction;
import mm.natives.route.lane.LaneInfo;
import mm.natives.route.navigation.NavigationData;
import mm.natives.route.navigation.RoadData;

import timber.log.Timber;

public class MapView extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        MapViewContract {


  /**
   * Key for the FrameLayout's own saved state inside the Bundle; the save and restore methods must
   * use the same key so that the state can be unwrapped again.
   */
  private static final String SAVED_SUPER_STATE_KEY = "superState";
  private static String TAG = Utils.getLogTag(MapView.class);
  /**
   * Values offered in the scale dialog, in grid order: the grid position clicked indexes this
   * array directly, so position 2 selects 500.
   */
  private static final Integer[] SCALE_LEVELS = {100, 200, 500, 2000, 10000, 25000};

  /**
   * Created in the constructor and set to null in onDetachedFromWindow (outside edit mode);
   * onMapVisibilityChanged is the only method here that checks it for null.
   */
  private MapPresenter presenter;
  private MainView mainView;

  /* map controllers */
  private ImageView zoomInBtn;
  private ImageView zoomOutBtn;
  private ImageView toggleZoomBtn;
  private Compass compass;
  private TextView mapScaleLbl;

  private NavigationPanel navigationPanel;
  private SpeedLimitSign speedLimitSign;
  private TruckLimitSign truckLimitSign;
  private LaneAssistant laneAssistant;
  private SectionSpeedControlView sectionSpeedControlView;
  private AlertDialog scaleSelectionDlg;
  private RoadInfoPanel roadInfoPanel;
  private TrafficEventsSign trafficEventSign;
  private ImageView gpsRecordBtn;

  /**
   * Optional external observer of raw map touches; null means no one is notified.
   */
  private OnMapTouchListener onMapTouchListener;


  public MapView(Context context) {
    this(context, null);
  }

  /**
   * The presenter is created and attached before setupMap runs, so the view fields are still null
   * while attachView executes.
   */
  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Timber.d("MapView: CREATE");


    presenter = new MapPresenter();
    presenter.attachView(this);

    setupMap();
  }


  private void setupMap() {

    // Must come before setEventListeners, which dereferences the widget fields that inflateViews
    // assigns.
    inflateViews();
    setEventListeners();

  }

  /**
   * Buttons that act once use click listeners, while the zoom buttons and the map use touch
   * listeners so that onTouch sees both press and release.
   */
  private void setEventListeners() {
    toggleZoomBtn.setOnClickListener(this);
    zoomInBtn.setOnTouchListener(this);
    zoomOutBtn.setOnTouchListener(this);
    compass.setOnClickListener(this);
    mapScaleLbl.setOnClickListener(this);
    // The navigation panel and road info panel talk to the presenter directly rather than through
    // this view.
    navigationPanel.setPresenter(presenter);
    speedLimitSign.setOnClickListener(this);
    mainView.setOnTouchListener(this);
    roadInfoPanel.setNavigationStopListener(presenter);
    trafficEventSign.setOnClickListener(this);
    gpsRecordBtn.setOnClickListener(this);
  }


  private void inflateViews() {
    // Attaching to this frame puts the layout's children under it, so the findById calls below
    // search this view's own subtree.
    LayoutInflater.from(getContext()).inflate(R.layout.map_container, this, true);


    mainView = ((MainView) ButterKnife.findById(this, R.id.MainView));
    toggleZoomBtn = ((ImageView) ButterKnife.findById(this, R.id.toggle_zoom_btn));
    zoomInBtn = ((ImageView) ButterKnife.findById(this, R.id.zoom_in_btn));
    zoomOutBtn = ((ImageView) ButterKnife.findById(this, R.id.zoom_out_btn));
    compass = ((Compass) ButterKnife.findById(this, R.id.compass));
    mapScaleLbl = ((TextView) ButterKnife.findById(this, R.id.map_scale_label));
    navigationPanel = ((NavigationPanel) ButterKnife.findById(this, R.id.navigation_panel));
    laneAssistant = ((LaneAssistant) ButterKnife.findById(this, R.id.lane_assistant));
    speedLimitSign = ((SpeedLimitSign) ButterKnife.findById(this, R.id.speed_limit_widget));
    truckLimitSign = ((TruckLimitSign) ButterKnife.findById(this, R.id.truck_limit_widget));
    sectionSpeedControlView = ((SectionSpeedControlView) ButterKnife.findById(this, R.id.section_speed_control_view));
    roadInfoPanel = ((RoadInfoPanel) ButterKnife.findById(this, R.id.roadInfoPanel));
    trafficEventSign = ((TrafficEventsSign) ButterKnife.findById(this, R.id.traffic_event_widget));
    gpsRecordBtn = ((ImageView) ButterKnife.findById(this, R.id.gps_record_btn));
  }


  public void onResume() {
    mainView.onResume();
    presenter.onResume();

  }

  /**
   * The scale dialog is dismissed so it does not stay showing while the screen is paused.
   */
  public void onPause() {
    mainView.onPause();
    presenter.onPause();
    if (scaleSelectionDlg != null && scaleSelectionDlg.isShowing()) {
      scaleSelectionDlg.dismiss();
    }

  }

  /**
   * Assumes the compass sits in a RelativeLayout; another parent type makes the cast throw
   * ClassCastException.
   */
  public void setCompassMargin(int topMargin) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compass.getLayoutParams();
    layoutParams.topMargin = topMargin;
    compass.setLayoutParams(layoutParams);
  }

  /**
   * In the layout editor's edit mode the presenter is left alone; otherwise it is told the view is
   * closing and released, so later calls that use it without a null check would throw.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (!isInEditMode()) {
      presenter.onViewClose();
      presenter = null;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }



  public int getMapWidthInPixels() {
    return mainView.PixelWidth();
  }


  public int getMapHeightInPixels() {
    return mainView.PixelHeight();
  }

  @Override
  public void showAzimuthAngle(int angle) {
    compass.setAzimuthAngle(angle);
  }

  @Override
  public void showZoomLevel(String zoomLevel) {
    mapScaleLbl.setText(zoomLevel);
  }


  /**
   * Dispatches by view ID to the matching presenter action; clicks from any other ID are ignored.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.compass:
        presenter.onToggleNorthClick();
        break;

      case R.id.map_scale_label:
        presenter.onMapScaleLabelClick();
        break;
      case R.id.gps_record_btn:
        presenter.onGpsRecordBtnClick();
        break;
      case R.id.toggle_zoom_btn:
        presenter.onToggleZoomClick();
        break;
      case R.id.speed_limit_widget:
        presenter.onSpeedLimitSignClicked();
        break;

      case R.id.traffic_event_widget:
        presenter.onTrafficWidgetClick();
        break;

    }
  }

  @Override
  public void showGpsRecording(boolean isRecording) {
    // A red square is shown while recording and a red circle otherwise.
    gpsRecordBtn.setImageResource(isRecording ? R.drawable.red_square : R.drawable.red_circle);
  }


  /**
   * Builds a fresh dialog on each call and stores it in scaleSelectionDlg, so onPause can dismiss
   * the one most recently shown.
   */
  @Override
  public void showScaleSelectionDialog() {

    LayoutInflater inflater = (LayoutInflater)
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    GridView gridView = (GridView) inflater.inflate(R.layout.grid_view_dlg, null);
    // The adapter is given a new ArrayList copied from SCALE_LEVELS, so the constant array is not
    // handed to it.
    gridView.setAdapter(new MapScaleLevelsAdapter(getContext(), R.layout.scale_level_item,
            new ArrayList<Integer>(Arrays.asList(SCALE_LEVELS))));

    TextView titleTxtView = new TextView(getContext());
    titleTxtView.setText(getContext().getText(R.string.select_scale_prompt));
    titleTxtView.setTextColor(Color.WHITE);
    titleTxtView.setGravity(Gravity.CENTER);
    titleTxtView.setPadding(10, 10, 10, 30);
    titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setView(gridView);
    builder.setCustomTitle(titleTxtView);

    scaleSelectionDlg = builder.create();
    // The window exists once create() has run; a transparent background leaves only the title and
    // grid visible.
    scaleSelectionDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Looks the value up in SCALE_LEVELS by position and then closes the dialog.
        presenter.onZoomSelected(SCALE_LEVELS[position]);
        scaleSelectionDlg.dismiss();
      }
    });
    scaleSelectionDlg.show();
  }

  @Override
  public void showCompass() {
    compass.setVisibility(VISIBLE);
  }

  @Override
  public void hideCompass() {
    compass.setVisibility(GONE);
  }

  @Override
  public void showMapScaleLabel() {
    mapScaleLbl.setVisibility(VISIBLE);
  }

  @Override
  public void hideMapScaleLabel() {
    mapScaleLbl.setVisibility(GONE);
  }

  @Override
  public void hideZoomInOutBtns() {
    zoomInBtn.setVisibility(GONE);
    zoomOutBtn.setVisibility(GONE);
  }

  @Override
  public void showZoomInOutBtns() {
    zoomInBtn.setVisibility(VISIBLE);
    zoomOutBtn.setVisibility(VISIBLE);
  }

  @Override
  public void showToggleZoomBtn() {
    toggleZoomBtn.setVisibility(VISIBLE);
  }

  @Override
  public void hideToggleZoomBtn() {
    toggleZoomBtn.setVisibility(GONE);
  }

  @Override
  public void showNavigationData(NavigationData navigationData, MapViewMode mapViewMode) {
    navigationPanel.setAndShowNavigationData(navigationData, mapViewMode);
  }

  @Override
  public void updateLaneAssistant(ArrayList<LaneInfo> laneAssistantData, int nextTurnDistance) {
    laneAssistant.setLaneAssistantInfo(laneAssistantData, nextTurnDistance);
  }

  @Override
  public void hideLaneAssistant() {
    laneAssistant.setVisibility(GONE);
  }

  @Override
  public void showLaneAssitant() {
    laneAssistant.setVisibility(VISIBLE);
  }

  @Override
  public void hideSpeedLimitSign() {
    speedLimitSign.setVisibility(GONE);
  }

  @Override
  public void showSpeedLimitSign() {
    speedLimitSign.setVisibility(VISIBLE);
  }

  @Override
  public void showSpeedLimit(int speedLimit, boolean onHighway) {
    speedLimitSign.setSpeedLimit(speedLimit, onHighway);
  }

  @Override
  public void showTruckLimit(TruckRestriction truckRestriction,
                             double distanceToNextTruckRestriction) {
    truckLimitSign.setCurrentRestriction(truckRestriction, distanceToNextTruckRestriction);
  }

  @Override
  public void hideTruckLimitSign() {
    truckLimitSign.setVisibility(GONE);
  }

  @Override
  public void showTruckLimitSign() {
    truckLimitSign.setVisibility(VISIBLE);
  }

  @Override
  public void showSectionSpeedControlInfo(int maxSpeed, int distanceToControl, boolean isActive) {
    // The widget is made visible before its data is set; there is no separate show method for it.
    sectionSpeedControlView.setVisibility(VISIBLE);
    sectionSpeedControlView.setSectionSpeedControlData(maxSpeed, distanceToControl, isActive);
  }

  @Override
  public void hideSectionSpeedControlWidget() {
    sectionSpeedControlView.setVisibility(GONE);
  }

  /**
   * Location requests are passed to the presenter instead of being handled by the widgets.
   */
  @Override
  public void showLocation(AddressModel addressModel) {
    presenter.onLocationShowRequest(addressModel);
  }

  @Override
  public void registerMapActionListener(MapActionListener mapActionListener) {
    presenter.setMapActionListener(mapActionListener);
  }

  @Override
  public void unregisterMapActionListener(MapActionListener mapActionListener) {
    presenter.unregisterMapActionListener(mapActionListener);
  }

  @Override
  public void showRoadInfoPanel() {
    roadInfoPanel.setVisibility(VISIBLE);
  }

  @Override
  public void hideRoadInfoPanel() {
    roadInfoPanel.setVisibility(GONE);
  }

  @Override
  public void updateRoadInfoData(RoadData roadData) {
    roadInfoPanel.showRoadData(roadData);
  }

  /**
   * The positive button carries the cancel label with no listener, while the negative button
   * carries the yes label and is the only path to onRouteStopConfirmed.
   */
  @Override
  public void showNavigationStopDialog() {
    final Context context = getContext();
    MapaMapAlertDialog alert = new MapaMapAlertDialog(context, "",
            context.getString(R.string.route_stop_prompt), false);
    alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.ans_cancel).toString(),
            (View.OnClickListener) null);
    alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.ans_yes),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                presenter.onRouteStopConfirmed();
              }
            });
    alert.show();
  }

  @Override
  public void showTrafficEventsWidget() {
    trafficEventSign.setVisibility(VISIBLE);
  }

  @Override
  public void hideTrafficEventsWidget() {
    trafficEventSign.setVisibility(GONE);
  }

  @Override
  public void showTrafficEvent(int type, int decimalLengthOfValue) {
    trafficEventSign.showEvent(type, decimalLengthOfValue);
  }

  @Override
  public void showRecordBtn() {
    gpsRecordBtn.setVisibility(VISIBLE);
  }

  @Override
  public void hideRecordBtn() {
    gpsRecordBtn.setVisibility(GONE);
  }

  /**
   * Guarded because this can arrive after detach has set the presenter to null.
   */
  @Override
  public void onMapVisibilityChanged(boolean visible, MapViewMode mapViewMode) {
    if (presenter != null) {
      presenter.onMapVisibilityChanged(visible, mapViewMode);
    }
  }

  @Override
  public void hideNavigationPanel() {
    navigationPanel.setVisibility(GONE);
  }

  /**
   * The mode is applied before the panel becomes visible, so it appears in the requested mode.
   */
  @Override
  public void showNavigationPanel(MapViewMode mapViewMode) {
    navigationPanel.setNavigationMode(mapViewMode);
    navigationPanel.setVisibility(VISIBLE);
  }

  /**
   * Map touches go first to the external listener, if any, and then to the map view, whose result
   * is returned. Any other view here is a zoom button: the masked action ignores the pointer
   * index, a press sends direction 1 for the zoom-in button and -1 for the zoom-out button, a
   * release stops zooming, and other actions are ignored. Returning true consumes the event so the
   * rest of the gesture, including the release, is delivered.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (R.id.MainView == v.getId()) {
      if (onMapTouchListener != null) {
        onMapTouchListener.onMapTouch(event);
      }
      return mainView.onTouchEvent(event);
    }
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        int direction = v.getId() == R.id.zoom_in_btn ? 1 : -1;
        presenter.onZoomBtnPressed(direction);
        break;
      }
      case MotionEvent.ACTION_UP: {
        presenter.onZoomBtnReleased();
      }
    }
    return true;
  }

  /**
   * The super state is nested under its key in a new Bundle. Whatever presenter.saveInstanceState
   * returns for that bundle becomes this view's saved state.
   */
  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable(SAVED_SUPER_STATE_KEY, super.onSaveInstanceState());
    return presenter.saveInstanceState(bundle);
  }

  /**
   * A Bundle is first handed to the presenter and then unwrapped to the super state stored under
   * the key. Any other Parcelable goes to the superclass unchanged.
   */
  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      presenter.restoreInstanceState(bundle);
      state = bundle.getParcelable(SAVED_SUPER_STATE_KEY);
    }
    super.onRestoreInstanceState(state);
  }

  /**
   * Holds a single listener; setting another replaces the old one, and null turns notification
   * off.
   */
  public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
    this.onMapTouchListener = onMapTouchListener;
  }

  /**
   * Receives each MotionEvent on the map before the map view handles it.
   */
  public interface OnMapTouchListener {
    void onMapTouch(MotionEvent event);
  }
}
