/*
 * Bottom-sheet view that shows details and actions for one map location. The constructor inflates
 * the menu layout, binds its views and hides them. Once attached, the view takes its
 * BottomSheetBehavior from the parent layout. showAddressInfo stores the address, fills the title,
 * summary and icon, and picks the action buttons by address type. It then opens the sheet
 * collapsed and takes focus. Most actions hide the sheet first and then hand the address to
 * RouteManager, a NativesTools dialog or NativeLocationManager; losing focus or pressing Back
 * moves the sheet toward hidden.
 */
package mm.android.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brimedor.mapamap.R;

import java.io.IOException;
import java.io.InputStream;

import mm.android.data.AddressModel;
import mm.android.data.PoiModel;
import mm.android.data.TrafficEventModel;
import mm.android.mapview.MapaMapViewContract;
import mm.android.utils.Utils;
import mm.natives.NativeLocationManager;
import mm.natives.Natives;
import mm.natives.NativesTools;
import mm.natives.route.RouteManager;
import mm.natives.route.navigation.Route;

import org.json.JSONObject;

import timber.log.Timber;

public class ContextualMenu extends NestedScrollView {


  private static final String TAG = Utils.getLogTag(ContextualMenu.class);

  @BindView(R.id.title)
  TextView pointLabel;
  @BindView(R.id.summary)
  TextView pointSummary;
  @BindView(R.id.icon)
  ImageView pointIcon;
  @BindView(R.id.add_blockade)
  View addTrafficEventBtn;
  @BindView(R.id.edit_location)
  View editLocationBtn;
  @BindView(R.id.delete_location)
  View deleteLocationBtn;
  @BindView(R.id.add_poi)
  View addPoiBtn;
  @BindView(R.id.peek_bottom_border)
  View peekBottomBorder;
  @BindView(R.id.add_to_route_btn)
  View addViaPointBtn;
  /**
   * Root of the inflated menu layout and the source of the bound views. It stays hidden until the
   * first address is shown.
   */
  private View pointMenu;
  /**
   * The last address shown. It stays set after the sheet hides, and every action handler reads it.
   */
  private AddressModel address = null;
  /**
   * Road id found at the address coordinates by setMenuOptions. addTrafficEvent sends it with the
   * dialog payload.
   */
  private long roadOID;
  /**
   * Set only in onAttachedToWindow, so any method that changes the sheet state needs the view
   * attached first.
   */
  private BottomSheetBehavior<ContextualMenu> mBottomSheetBehavior;

  public ContextualMenu(Context context) {
    this(context, null);
  }

  public ContextualMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Skipped in the layout editor. Being focusable in touch mode lets requestFocus succeed after
    // a tap, which the focus-based closing below depends on.
    if (!isInEditMode()) {
      setFocusableInTouchMode(true);
      inflatePointMenu();
    }
  }


  @Override
  protected void onDetachedFromWindow() {
    Timber.d("onDetachedFromWindow: ");
    super.onDetachedFromWindow();
  }

  @Override
  public void onAttachedToWindow() {
    Timber.d("onAttachedToWindow: ");
    super.onAttachedToWindow();
    if (mBottomSheetBehavior == null) {
      // BottomSheetBehavior.from requires this view to be a child of a CoordinatorLayout whose
      // layout params carry a bottom-sheet behavior. The null check keeps the first behavior
      // across reattachments.
      mBottomSheetBehavior = BottomSheetBehavior.from(this);
    }
  }

  private void inflatePointMenu() {
    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with attachToRoot false so its layout params are generated for this container. It
    // is added by hand after binding.
    pointMenu = inflater.inflate(R.layout.point_context_menu, this, false);
    ButterKnife.bind(ContextualMenu.this, pointMenu);
    pointMenu.setVisibility(View.GONE);
    addView(pointMenu);
  }

  /**
   * If parsing yields null, nothing is shown and the previous address stays.
   */
  public void showLocationInfo(String locationJson) {
    AddressModel address = AddressModel.parseAddress(locationJson);
    showAddressInfo(address);
  }

  public void showAddressInfo(AddressModel address) {
    if (address != null) {
      Timber.d("showAddressInfo: ");
      this.address = address;
      // The order matters. Fields and buttons are filled before openMenu measures the peek height,
      // and focus is taken last so that a later loss of focus hides the sheet.
      setInfo();
      setNavigationOptions();
      setMenuOptions();
      openMenu();
      requestFocus();
    }
  }

  private void setNavigationOptions() {
    Route route = RouteManager.getRoute();
    // The add-to-route button shows only while RouteManager holds a non-empty route.
    addViaPointBtn.setVisibility(route.isEmpty() ? View.GONE : View.VISIBLE);
  }

  private void setInfo() {
    String name = "", subCategory = "", iconPath = "";
    // Address types not listed leave the name and summary empty and get the default pin icon.
    switch (address.getType()) {
      case ADDRESS:
      case MAP:
      case FAVOURITE:
      case GPS:
        String street = address.getStreetName();
        if (!TextUtils.isEmpty(street)) {
          // For example, street "Main" with number "5" gives "Main 5". With no street, the title
          // is the coordinates string built from the x and y doubles.
          name = street + " " + address.getStreetNumber();
        } else {
          name = getResources().getString(R.string.coordinates, address.getXdouble(),
              address.getYdouble());
        }
        subCategory = address.getCityName();
        break;
      case TRAFFIC_EVENT:
        name = address.getDescription();
        subCategory = address.getName();
        // The casts assume TRAFFIC_EVENT addresses are TrafficEventModel instances and POI
        // addresses are PoiModel instances.
        iconPath = ((TrafficEventModel) address).getIconSrcPath();
        break;
      case POI:
        name = address.getName();
        subCategory = ((PoiModel) address).getSubcategoryName();
        iconPath = ((PoiModel) address).getIconSrcPath();
    }
    pointLabel.setText(name);
    pointSummary.setText(subCategory);
    if (TextUtils.isEmpty(iconPath)) {
      pointIcon.setImageResource(R.drawable.ic_map_pin);
    } else {
      // The icon path is relative to the app assets. A read failure is printed and leaves the
      // previous image, and the finally block closes the stream either way.
      InputStream ims = null;
      try {
        ims = getContext().getAssets().open(iconPath);
        // load image as Drawable
        Drawable d = Drawable.createFromStream(ims, null);
        // set image to ImageView
        pointIcon.setImageDrawable(d);
      } catch (IOException ex) {
        ex.printStackTrace();
      } finally {
        if (ims != null) {
          try {
            ims.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private void setMenuOptions() {
    // A road id above zero allows adding a traffic event here. Traffic events show edit and delete
    // but no new traffic event. User POIs show edit and delete, and every other case hides both.
    // Add POI shows exactly when edit is hidden.
    roadOID = NativeLocationManager.getRoadOid(address.getXdouble(), address.getYdouble());
    int addTrafficEventBtnVisibility =
        roadOID > 0 ? View.VISIBLE : View.GONE;
    int editLocationVisibility = View.GONE;
    switch (address.getType()) {
      case TRAFFIC_EVENT:
        editLocationVisibility = View.VISIBLE;
        addTrafficEventBtnVisibility = View.GONE;
        break;
      case POI:
        editLocationVisibility = ((PoiModel) address).isUserPoi() ? View.VISIBLE : View.GONE;
        break;
    }
    editLocationBtn.setVisibility(editLocationVisibility);
    deleteLocationBtn.setVisibility(editLocationVisibility);
    addTrafficEventBtn.setVisibility(addTrafficEventBtnVisibility);
    addPoiBtn.setVisibility(editLocationVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  private void openMenu() {
    pointMenu.setVisibility(View.VISIBLE);
    // Posted so it runs after layout, since peekBottomBorder is not laid out until then. The
    // collapsed sheet then shows the menu down to the bottom of that marker view.
    post(
        new Runnable() {
          @Override
          public void run() {
            Timber.d("run: " + peekBottomBorder.getBottom());
            mBottomSheetBehavior.setPeekHeight(peekBottomBorder.getBottom());
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
          }
        });
  }

  @OnClick(R.id.navigate_btn)
  public void startNavigation() {
    closeMenu();
    RouteManager.navigateToAddress(address);
  }

  @OnClick(R.id.add_to_route_btn)
  public void addLocationToRoute() {
    closeMenu();
    if (address != null) {
      RouteManager.AddViaPoint(address);
      RouteManager.orderRouteCalculation();
    }
  }

  private void closeMenu() {
    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  @OnClick(R.id.add_to_favorite)
  public void addLocationToFavorite() {
    closeMenu();
    if (address != null) {
      ((MapaMapViewContract) getContext()).showAddToFavoriteDialog(address);
    }
  }

  @OnClick(R.id.add_poi)
  public void addUserPoi() {
    closeMenu();
    if (address != null) {
      NativesTools.showDialog(Natives.DIALOGS.ADD_USER_POI_DLG, address.toJson());
    }
  }

  @OnClick(R.id.add_blockade)
  public void addTrafficEvent() {
    closeMenu();
    if (address != null) {
      try {
        // Payload for the traffic-event dialog: getX, getY and the road id from setMenuOptions,
        // for example oid_road 42. JSONObject.put can throw JSONException, which is caught below.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("x", address.getX());
        jsonObject.put("y", address.getY());
        jsonObject.put("oid_road", roadOID);
        NativesTools.showDialog(Natives.DIALOGS.ADD_TRAFFIC_EVENT_DLG, jsonObject.toString());
      } catch (Exception e) {
        Timber.e(e, "addTrafficEvent: ");
      }
    }
  }

  @OnClick(R.id.delete_location)
  public void showDeleteConfirmation() {
    if (address == null) return;
    // -1 marks addresses with no delete prompt. Only traffic events and user POIs get one, the
    // same cases where the delete button is visible.
    int resId = -1;
    switch (address.getType()) {
      case TRAFFIC_EVENT:
        resId = R.string.traffic_event_delete_prompt;
        break;
      case POI:
        if (((PoiModel) address).isUserPoi()) {
          resId = R.string.poi_delete_prompt;
        }
        break;
    }
    if (resId == -1) return;
    MapaMapAlertDialog dialog =
        new MapaMapAlertDialog(getContext(), resId, false);
    dialog.setButton(
        DialogInterface.BUTTON_NEGATIVE,
        getResources().getString(R.string.ans_cancel),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {}
        });
    dialog.setButton(
        DialogInterface.BUTTON_POSITIVE,
        getResources().getString(R.string.ans_yes),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only the Yes button closes the sheet and deletes. The Cancel listener runs nothing
            // of its own.
            closeMenu();
            deleteLocation();
          }
        });
    dialog.show();
  }

  private void deleteLocation() {
    Timber.d("deleteLocation: ");
    if (address != null) {
      switch (address.getType()) {
        case TRAFFIC_EVENT:
          NativeLocationManager.RemoveTrafficEvent(((TrafficEventModel) address).getOid());
          break;
        case POI:
          if (((PoiModel) address).isUserPoi()) {
            // The POI id is narrowed to int for the native call.
            NativeLocationManager.RemovePoi((int) ((PoiModel) address).getOid());
          }
          break;
      }
    }
  }

  @OnClick(R.id.edit_location)
  public void editLocation() {
    closeMenu();
    if (address != null) {
      switch (address.getType()) {
        case TRAFFIC_EVENT:
          NativesTools.showDialog(Natives.DIALOGS.EDIT_TRAFFIC_EVENT_DLG, address.toJson());
          break;
        case POI:
          if (((PoiModel) address).isUserPoi()) {
            NativesTools.showDialog(Natives.DIALOGS.EDIT_POI_DLG, address.toJson());
          }
          break;
      }
    }
  }

  @OnClick(R.id.nearby_locations)
  public void showNearbyLocations() {
    // The sheet is collapsed, not hidden. If this view holds focus, clearFocus below reaches
    // onFocusChanged with gainFocus false, and that hides the sheet.
    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    if (address != null) {
      NativesTools.showDialog(Natives.DIALOGS.MULTI_POINT_DLG, address.toJson());
      clearFocus();
    }
  }

  @OnClick(R.id.location_info)
  public void toggleMenu() {
    // Focus is taken first so that a later loss of focus closes the sheet. Collapsed turns to
    // expanded, and any other state, hidden included, turns to collapsed.
    requestFocus();
    int state =
        mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
            ? BottomSheetBehavior.STATE_EXPANDED
            : BottomSheetBehavior.STATE_COLLAPSED;
    mBottomSheetBehavior.setState(state);
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (!gainFocus && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN){
      closeMenu();
    }
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // onKeyPreIme sees Back before an input method does. Expanded steps to collapsed and collapsed
    // steps to hidden, each consuming the key. In other states Back goes on to the default
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return true;
      } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
        closeMenu();
        return true;
      }
    }
    return super.onKeyPreIme(keyCode, event);
  }
}
