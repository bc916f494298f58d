/*
 * Shows either a route summary or live turn-by-turn figures in one panel, swapping its inflated
 * layout when the map view mode changes. Callers push NavigationData with setAndShowNavigationData
 * or switch modes with setNavigationMode. Both reload the layout and rebind the view fields
 * through ButterKnife. In navigation mode, only values that differ from the previously stored data
 * are redrawn, so mCurrentNavigationData doubles as the record of what the labels show. Button
 * taps arrive through the view binder and go to the presenter. The mode and the last data are kept
 * in a Bundle across state saving.
 */
package mm.android.views.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import mm.android.logic.MapViewMode;
import mm.android.utils.Utils;
import mm.natives.route.navigation.NavigationData;
import mm.natives.route.navigation.TurnType;

import timber.log.Timber;

public class NavigationPanel extends LinearLayout {
    private static final String TAG = Utils.getLogTag(NavigationPanel.class);
    
    private static final String M_DISTANCE_FORMAT = "%d";
    private static final String KM_DISTANCE_FORMAT_10KM = "%d";
    private static final String KM_DISTANCE_FORMAT = "%.1f";

    private static final String UNIT_MINUTES = "min";
    private static final String UNIT_KMETER = "km";
    private static final String UNIT_METER = "m";
    private static final String UNIT_HOURS = "h";

    private static final String SAVED_SUPER_STATE_KEY = "superState";
    private static final String SAVED_NAVI_DATA_KEY = "naviData";
    private static final String SAVE_MAP_MODE_KEY = "mapMode";

    /**
     * Formats the arrival time as a 24-hour hour and minute in the default time zone. It is shared
     * by every panel instance.
     */
    private static final SimpleDateFormat arrivalTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * One hour in milliseconds (3,600,000). Remaining times at or above this value switch from
     * minutes to hours.
     */
    private static final long ONE_HOUR = 1 * 60 * 60 * 1000;

    /**
     * Receives forwarded taps. It may stay null, and taps are then ignored.
     */
    private INavigationPanelPresenter mPresenter;
    
    /**
     * The last data stored. showNavigationInfo diffs against it, so it is replaced with a
     * default-built instance after a layout change; later diffs then compare against defaults, not
     * against values drawn into the discarded layout.
     */
    private NavigationData mCurrentNavigationData = new NavigationData.Builder().build();
    /**
     * Starts in summary mode, so the constructor inflates the summary layout unless it is running
     * in the layout editor.
     */
    private MapViewMode mCurrenMapViewMode = MapViewMode.RtSumMode;
    private int mOrientation;

    /**
     * These fields are rebound on every loadViews. The speed label, maneuver icon, maneuver
     * distance labels and maneuver container are optional and stay null when the current layout
     * lacks them.
     */
    TextView speedLabel;
    TextView arrivalTimeLabel;

    ImageView maneuverIcon;

    TextView maneuverDistanceLabel;

    TextView maneuverDistanceUnitLabel;

    TextView distanceToEndLabel;
    TextView distanceToEndUnitLabel;

    TextView timeToEndLabel;
    TextView timeToEndUnitLabel;

    View maneuverWidgetContainer;

    public NavigationPanel(Context context) {
        this(context, null);
    }

    public NavigationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Timber.d("NavigationPanel: CREATE");
        loadViews();
    }

    public void setPresenter(INavigationPanelPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Removes the old children first, because inflate attaches the new layout to this panel and
     * both layouts would otherwise stack. Binding then points every field at the new views. The
     * layout editor always gets the navigation layout.
     */
    private void loadViews() {
        removeAllViews();
        if(isInEditMode()) {
            inflateNavigationView();
        } else {
            if(mCurrenMapViewMode.equals(MapViewMode.RtSumMode)) {
                inflateSummaryView();
            } else {
                inflateNavigationView();
            }
        }
        ButterKnife.bind(this);
    }

    private void inflateSummaryView() {
        inflate(getContext(), R.layout.navi_summary_panel, this);
    }

    private void inflateNavigationView() {
        inflate(getContext(), R.layout.navi_info_panel, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Reloads the layout only on a real mode change, draws the data with that mode's renderer,
     * then stores it as the new baseline. Any mode other than NaviMode and RtSumMode loads the
     * navigation layout and stores the data but draws nothing. Both arguments must be non-null.
     */
    public void setAndShowNavigationData(NavigationData navigationData, MapViewMode mapViewMode) {
        if(!mCurrenMapViewMode.equals(mapViewMode)) {
            mCurrenMapViewMode = mapViewMode;
            loadViews();
            // Resetting the baseline here makes the navigation diff draw into the new layout's
            // labels instead of skipping values that look unchanged.
            mCurrentNavigationData = new NavigationData.Builder().build();
        }
        if(mapViewMode.equals(MapViewMode.NaviMode)) {
            showNavigationInfo(navigationData);
        } else if(mapViewMode.equals(MapViewMode.RtSumMode)) {
            showRouteSummary(navigationData);
        }
        mCurrentNavigationData = navigationData;
    }

    /**
     * Summary mode redraws all three figures on every call, with no diffing.
     */
    private void showRouteSummary(NavigationData navigationData) {
        setArrivalTime(navigationData.getTimeToEnd());
        setTimeLeft(navigationData.getTimeToEnd());
        setDistanceLeft(navigationData.getDistanceToEnd());
    }

    /**
     * Redraws each group only when its value differs from the stored data. The time to end drives
     * both the arrival clock and the remaining-time label.
     */
    private void showNavigationInfo(NavigationData navigationData) {
        if(mCurrentNavigationData.getCurrentSpeed() != navigationData.getCurrentSpeed()) {
            setSpeed(navigationData.getCurrentSpeed());
        }
        if(mCurrentNavigationData.getTimeToEnd() != navigationData.getTimeToEnd()) {
            setArrivalTime(navigationData.getTimeToEnd());
            setTimeLeft(navigationData.getTimeToEnd());
        }
        if(mCurrentNavigationData.getDistanceToEnd() != navigationData.getDistanceToEnd()) {
            setDistanceLeft(navigationData.getDistanceToEnd());
        }
        if(mCurrentNavigationData.getNextTurn().equals(navigationData.getNextTurn()) || mCurrentNavigationData.getDistanceToManeuver() != navigationData.getDistanceToManeuver()) {
            setNextManeuver(navigationData.getNextTurn(), navigationData.getDistanceToManeuver());
        }
    }

    /**
     * Hides the whole maneuver widget when the distance is zero or less. Otherwise it shows the
     * distance and, when the turn maps to a drawable, the icon. It does nothing when the layout
     * has no maneuver widget, and it assumes the icon and distance labels exist whenever the
     * widget does.
     */
    private void setNextManeuver(TurnType travelDirection, int distanceToManeuver) {
        if(maneuverWidgetContainer != null) {
            if(distanceToManeuver > 0) {
                int turnResourceId = mapTurnToImageRes(travelDirection);
                if(turnResourceId != -1) {
                    maneuverIcon.setImageResource(turnResourceId);
                    maneuverIcon.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                    maneuverIcon.setVisibility(View.INVISIBLE);
                }
                setFormattedDistance(distanceToManeuver, maneuverDistanceLabel, maneuverDistanceUnitLabel);
                maneuverWidgetContainer.setVisibility(VISIBLE);
            } else {
                maneuverWidgetContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a turn type to its drawable and returns -1 for any type not listed. Several types share
     * one image; for example, LEAVE_ROUNDABOUT_6 gets the same drawable as LEAVE_ROUNDABOUT_4.
     * Switching on a null value throws NullPointerException.
     */
    private int mapTurnToImageRes(TurnType travelDirection) {
        int imageResource = -1;
        switch (travelDirection) {
            case STRAIGHT_AHEAD:
                imageResource = R.drawable.prosto;
                break;

            case ENTER_ROUNDABOUT:
                imageResource = R.drawable.rondo;
                break;
            case LEAVE_ROUNDABOUT_1:
                imageResource = R.drawable.rondo_1;
                break;
            case LEAVE_ROUNDABOUT_2:
                imageResource = R.drawable.rondo_2;
                break;
            case LEAVE_ROUNDABOUT_3:
                imageResource = R.drawable.rondo_3;
                break;
            case LEAVE_ROUNDABOUT_4:
            case LEAVE_ROUNDABOUT_5:
            case LEAVE_ROUNDABOUT_6:
            case LEAVE_ROUNDABOUT_7:
            case LEAVE_ROUNDABOUT_8:
                imageResource = R.drawable.rondo_4;
                break;
            case UTURN_IF_POSSIBLE:
            case UTURN_IF_POSSIBLE1:
                imageResource = R.drawable.zawroc;
                break;
            case DESTINATION_AHEAD:
                imageResource = R.drawable.dom;
                break;
            case VIA_AHEAD:
                imageResource = R.drawable.via;
                break;
            // Every ramp exit uses the same drawable as KEEP_RIGHT.
            case RAMP_EXIT_1:
            case RAMP_EXIT_2:
            case RAMP_EXIT_3:
            case RAMP_EXIT_4:
            case RAMP_EXIT_5:
                imageResource = R.drawable.trzymaj_sie_prawej;
                break;
            case TURN_RIGHT:
                imageResource = R.drawable.w_prawo;
                break;
            case TURN_LEFT:
                imageResource = R.drawable.w_lewo;
                break;
            case KEEP_LEFT:
                imageResource = R.drawable.trzymaj_sie_lewej;
                break;
            case KEEP_RIGHT:
                imageResource = R.drawable.trzymaj_sie_prawej;
                break;
            case HEAD_AHEAD:
                imageResource = R.drawable.go_straight;
                break;
            case HEAD_AHEAD_RIGHT:
            case HEAD_RIGHT:
                imageResource = R.drawable.go_right;
                break;
            case HEAD_BACK_RIGHT:
            case HEAD_BACK:
            case HEAD_BACK_LEFT:
                imageResource = R.drawable.go_back;
                break;
            case HEAD_LEFT:
            case HEAD_AHEAD_LEFT:
                imageResource = R.drawable.go_left;
                break;
        }
        return imageResource;
    }

    /**
     * Shows whole minutes when the time is under an hour, otherwise hours and zero-padded leftover
     * minutes. For example, 5,400,000 ms is 90 minutes and reaches ONE_HOUR, so hours = 1 and the
     * remainder is 90 - 60 = 30, giving the text 1:30 with unit h. Seconds are truncated, so
     * 59,999 ms shows 0 min.
     */
    private void setTimeLeft(long timeMillis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis );
        String timeToEnd = String.valueOf(minutes);
        String timeUnit = UNIT_MINUTES;
        if(timeMillis >= ONE_HOUR) {
            long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
            long minuteReminder = minutes - TimeUnit.HOURS.toMinutes(hours);
            timeToEnd = String.valueOf(hours) + ":" + String.format("%02d", minuteReminder);
            timeUnit = UNIT_HOURS;
        }
        timeToEndLabel.setText(timeToEnd);
        timeToEndUnitLabel.setText(timeUnit);
    }

    private void setDistanceLeft(int meters) {
        setFormattedDistance(meters, distanceToEndLabel, distanceToEndUnitLabel);
    }

    /**
     * Chooses the unit from the size in meters. Values below 1000 show as meters. Values from 1000
     * to below 9999 show as kilometers with one decimal. Values above 9999 show as whole
     * kilometers, truncated. For example, 850 gives 850 m, 1500 gives 1.5 km and 25,300 gives 25
     * km.
     */
    private void setFormattedDistance(int distance, TextView distanceLabel, TextView unitLabel) {
        String distanceToEnd = String.valueOf(distance);
        String distanceUnit = UNIT_KMETER;
        if(distance > 999 && distance < 9999) {
            double distaneInKm = (double) distance /1000;
            // %.1f follows the default locale, which may use a comma as the decimal separator; the
            // replace yields a dot in either case.
            distanceToEnd = String.format(KM_DISTANCE_FORMAT, distaneInKm).replace(',', '.');
        } else if(distance > 9999) {
            int distanceInKm = distance/1000;
            distanceToEnd = String.valueOf(distanceInKm);
        } else {
            distanceUnit = UNIT_METER;
        }
        distanceLabel.setText(distanceToEnd);
        unitLabel.setText(distanceUnit);
    }

    /**
     * The arrival time is now plus the remaining time; for example, 5,400,000 ms left at 14:50
     * shows 16:20.
     */
    private void setArrivalTime(long timeToEndMillis) {
        long currentTime = System.currentTimeMillis();
        long arrivalTime = currentTime + timeToEndMillis;
        Date arrivalDate = new Date(arrivalTime);
        arrivalTimeLabel.setText(arrivalTimeFormat.format(arrivalDate));
    }

    /**
     * The speed label is optional in the bound layouts, hence the null check.
     */
    private void setSpeed(int currentSpeed) {
        if(speedLabel != null) {
            speedLabel.setText(String.valueOf(currentSpeed));
        }
    }

    /**
     * Redraws the stored data into a freshly loaded layout. Clearing the baseline first matters:
     * comparing the data against itself would make the diff skip the speed, time and distance
     * updates.
     */
    private void reloadNavigationData() {
        NavigationData navigationData = mCurrentNavigationData;
        mCurrentNavigationData = new NavigationData.Builder().build();
        setAndShowNavigationData(navigationData, mCurrenMapViewMode);
    }

    /**
     * Called by the view binder's debounced listener on the menu button, and ignored until a
     * presenter is set.
     */
    public void onMenuSelected() {
        if(mPresenter != null) {
            mPresenter.onMenuSelected();
        }
    }

    public void onManeuverSelected() {
        if(mPresenter != null) {
            mPresenter.onManeuverSelected();
        }
    }

    /**
     * Search taps reach the presenter as a POI search request.
     */
    public void onSearchBtnSelected() {
        if(mPresenter != null) {
            mPresenter.onPoiSearchSelected();
        }
    }

    /**
     * Accepts only NaviMode and RtSumMode. Any other mode, or the current one, leaves the panel
     * unchanged. Unlike setAndShowNavigationData, this method redraws the stored data in the new
     * layout.
     */
    public void setNavigationMode(MapViewMode modeType) {
        if(!mCurrenMapViewMode.equals(modeType) && (MapViewMode.NaviMode.equals(modeType) || MapViewMode.RtSumMode.equals(modeType))) {
            mCurrenMapViewMode = modeType;
            loadViews();
            reloadNavigationData();
        }
    }

    /**
     * Packs the parent state, the last stored data and the mode into one Bundle. The mode is saved
     * as its ordinal, which ties the saved state to the declaration order of the MapViewMode
     * constants.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable(SAVED_SUPER_STATE_KEY, super.onSaveInstanceState());
        bundle.putParcelable(SAVED_NAVI_DATA_KEY, mCurrentNavigationData);
        bundle.putInt(SAVE_MAP_MODE_KEY, mCurrenMapViewMode.ordinal());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // Restores the mode by ordinal, so the saved value must come from the same constant
            // order. The layout reloads only when the saved mode differs from the current one.
            MapViewMode savedMode = MapViewMode.values()[bundle.getInt(SAVE_MAP_MODE_KEY)];
            if(!mCurrenMapViewMode.equals(savedMode)) {
                mCurrenMapViewMode = savedMode;
                loadViews();
                mCurrentNavigationData = new NavigationData.Builder().build();
            }
            Parcelable superState = bundle.getParcelable(SAVED_SUPER_STATE_KEY);
            // The saved data is redrawn only while the panel is visible; otherwise it is not
            // applied.
            if(getVisibility() == VISIBLE) {
                setAndShowNavigationData((NavigationData) bundle.get(SAVED_NAVI_DATA_KEY), mCurrenMapViewMode);
            }
            // The parent class must receive its own state rather than this Bundle, so the state is
            // unwrapped before delegating.
            state = superState;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Freezes only this view's own state, not its children's, so the inflated labels keep no
     * separate saved state; their content comes back through onRestoreInstanceState.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }

    @Override
    protected void onDetachedFromWindow() {
        onSaveInstanceState();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
