/*
 * Presents route options such as toll, ferry, paved road and traffic switches, a route-type seek
 * bar, a navigation mode spinner, a departure date and time, and a vehicle profile button, and
 * acts as the view for a RouteSettingsPresenter. The presenter pushes state in through the
 * RouteSettingsView setters; widget events come back through the handler methods wired by the
 * binder and are forwarded to the presenter. Since the presenter's own setChecked and setSelection
 * calls fire those same listeners, isUiReady and a selection counter filter out callbacks that did
 * not come from the user.
 */
package mm.android.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.Utils;
import mm.natives.route.RouteManager;

public class RouteSettingsActivity
    extends CustomToolbarActivity
    implements RouteSettingsView, SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = Utils.getLogTag(RouteSettingsActivity.class);

    SwitchCompat tollRoadsSwitch;

    SwitchCompat trafficSwitch;

    SwitchCompat pavedRoadsSwitch;

    SwitchCompat ferrySwitch;

    SeekBar routeTypeBar;

    View routeTypeBarContainer;

    Spinner navigationModeSpinner;

    TextView departureDateView;

    TextView departureTimeView;

    LinearLayout dateContainer;

    CheckBox automaticDepartureChkbx;

    Button vehicleProfileBtn;

    private RouteSettingsPresenter presenter;
    /**
     * Stays false until the presenter calls setUiReady(true); while false, switch and checkbox
     * handlers do not report to the presenter.
     */
    private boolean isUiReady = false;
    private final int INITIAL_SELECTION = 0;
    /**
     * Counts spinner selection callbacks, so that the first one, which a spinner can fire without
     * user input, is not forwarded.
     */
    private int selectionCounter = INITIAL_SELECTION;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setFullScreen();
        setContentView(R.layout.activity_route_settings);
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView, because views are looked up in the inflated layout.
        // The presenter must exist before the listeners on the next lines can call into it.
        ButterKnife.bind(this);
        initializePresenter();
        routeTypeBar.setOnSeekBarChangeListener(this);
        routeTypeBarContainer.setOnTouchListener(new ContainerTouchListener());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        presenter.onPause();
    }

    private void initializePresenter()
    {
        presenter = new RouteSettingsPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void setUiReady(boolean ready)
    {
        isUiReady = ready;
    }

    @Override
    public void loadNavigationModes(BaseAdapter adapter)
    {
        navigationModeSpinner.setAdapter(adapter);
    }

    @Override
    public void selectNavigationMode(RouteManager.NavigationMode mode)
    {
        // The spinner position is the enum ordinal, so the adapter must list modes in the same
        // order as RouteManager.NavigationMode.
        navigationModeSpinner.setSelection(mode.ordinal());
    }

    @Override
    public void setRouteType(int position)
    {
        routeTypeBar.setProgress(position);
    }

    @Override
    public void setTollRoadsSwitch(boolean state)
    {
        // setChecked fires the switch's change listener, which reaches setAvoidTollRoads;
        // isUiReady keeps such presenter-driven changes from echoing back.
        tollRoadsSwitch.setChecked(state);
    }

    @Override
    public void setTrafficDataSwitch(boolean enabled)
    {
        trafficSwitch.setChecked(enabled);
    }

    @Override
    public void setPavedRoadsSwitch(boolean enabled)
    {
        pavedRoadsSwitch.setChecked(enabled);
    }

    @Override
    public void setFerrySwitch(boolean state)
    {
        ferrySwitch.setChecked(state);
    }

    @Override
    public void setRouteTypeControllEnabled(boolean enabled)
    {
        routeTypeBar.setEnabled(enabled);
    }

    @Override
    public void setFerryControlEnabled(boolean enabled)
    {
        ferrySwitch.setEnabled(enabled);
    }

    @Override
    public void setPavedRoadsControlEnabled(boolean enabled)
    {
        pavedRoadsSwitch.setEnabled(enabled);
    }

    @Override
    public void setTrafficControllEnabled(boolean enabled)
    {
        trafficSwitch.setEnabled(enabled);
    }

    @Override
    public void setTollRoadsControlEnabled(boolean enabled)
    {
        tollRoadsSwitch.setEnabled(enabled);
    }

    public void setAvoidFerryOpt()
    {
        if (isUiReady) {
            // The presenter takes an avoid flag, so the switch reads as allowed: switched on sends
            // false, switched off sends true. The same inversion applies to toll and paved roads,
            // but not to traffic.
            presenter.setAvoidFerryOpt(!ferrySwitch.isChecked());
        }
    }

    public void setAvoidTollRoads()
    {
        if (isUiReady) {
            presenter.setAvoidTollRoads(!tollRoadsSwitch.isChecked());
        }
    }

    public void setTrafficDataEnabled()
    {
        if (isUiReady) {
            presenter.setTrafficDataEnabled(trafficSwitch.isChecked());
        }
    }

    public void avoidPavedRoades()
    {
        if (isUiReady) {
            presenter.setAvoidPavedRoads(!pavedRoadsSwitch.isChecked());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The route type is sent only when the user releases the thumb, not on every progress
        // step; setProgress from the presenter triggers no report.
        presenter.setRouteType(seekBar.getProgress());
    }

    public void setNavigationMode()
    {
        // The first selection callback is not forwarded to the presenter
        if (isUiReady && selectionCounter != INITIAL_SELECTION) {
            presenter.onNavigationModeSelected(navigationModeSpinner.getSelectedItemPosition());
        }
        selectionCounter ++;
    }

    @Override
    public void showDatePickerDialog(DialogFragment dialogFragment)
    {
        // The dialog is shown with no fragment tag.
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showDateOption(boolean show)
    {
        dateContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showVehicleProfileOption(boolean show)
    {
        vehicleProfileBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNavigationModeControlerEnabled(boolean enable)
    {
        navigationModeSpinner.setEnabled(enable);
    }

    @Override
    public void showDepartureDate(String date, String time)
    {
        departureDateView.setText(date);
        departureTimeView.setText(time);
    }

    @Override
    public void onBackPressed()
    {
        // The presenter is told before super.onBackPressed finishes the activity.
        presenter.onViewClose();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home button is a second way to leave, so it gets the same close
        // notification; super still handles the item.
        if (android.R.id.home == item.getItemId()) {
            presenter.onViewClose();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void enableDepartureDateControls(boolean enabled)
    {
        // The checkbox means automatic departure, so it is checked exactly when the manual date
        // and time labels are hidden. setChecked fires setAutomaticDepartureTime, which reaches
        // the presenter only once isUiReady is true.
        automaticDepartureChkbx.setChecked(!enabled);

        departureDateView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        departureTimeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(int errorMessage)
    {
        // errorMessage is a string resource id resolved through getText.
        Toast.makeText(this, getText(errorMessage), Toast.LENGTH_LONG).show();
    }

    public void selectDate()
    {
        presenter.selectDate();
    }

    public void selectTime()
    {
        presenter.selectTime();
    }

    public void setAutomaticDepartureTime()
    {
        if (isUiReady) {
            presenter.enableAutomaticDepartureTime(automaticDepartureChkbx.isChecked());
        }
    }

    public void showVehicleProfileActivity()
    {
        Intent activityIntent = new Intent(this, TruckSettingsActivity.class);
        startActivity(activityIntent);
    }

    private class ContainerTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Runs for each motion event of a touch on the container, reporting whether the seek
            // bar can currently take input. Returning false leaves the event unconsumed by this
            // listener.
            presenter.onRouteTypeClick(routeTypeBar.isEnabled());
            return false;
        }
    }
}
