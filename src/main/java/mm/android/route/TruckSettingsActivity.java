/*
 * Shows five horizontal wheels for a truck's total mass, axle load, width, height and top speed,
 * each paired with a text field for its value. The activity only passes things along: wheel events
 * go to TruckSettingsPresenter as the wheels' listener, and the presenter calls back the set
 * methods. Those methods either turn a wheel to a fraction of a full turn or show a formatted
 * value. Leaving through back or the toolbar home button calls onViewClose first, so any pending
 * route recalculation runs.
 */
package mm.android.route;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.brimedor.mapamap.R;

import mm.android.utils.CustomToolbarActivity;

public class TruckSettingsActivity extends CustomToolbarActivity implements TruckSettingsView {
    @BindView(R.id.total_mass_controler)
    HorizontalWheelView totalMassControler;

    @BindView(R.id.top_speed_controler)
    HorizontalWheelView topSpeedControler;

    @BindView(R.id.axle_load_controler)
    HorizontalWheelView axleLoadControler;

    @BindView(R.id.vehicle_width_controler)
    HorizontalWheelView widthControler;

    @BindView(R.id.vehicle_height_controler)
    HorizontalWheelView heightControler;

    @BindView(R.id.total_mass_field)
    TextView totalMassField;

    @BindView(R.id.axle_load_field)
    TextView axleLoadField;

    @BindView(R.id.vehicle_height_field)
    TextView vehicleHeightField;

    @BindView(R.id.vehicle_width_field)
    TextView vehicleWidthField;

    @BindView(R.id.top_speed_field)
    TextView topSpeedField;

    private TruckSettingsPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and binding comes after it, so ButterKnife finds
        // the views. The presenter must exist before initLayout registers it, and attachView runs
        // last so it writes into views that are bound and have their listeners.
        setFullScreen();
        setContentView(R.layout.truck_settings);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mPresenter = new TruckSettingsPresenter();
        initLayout();
        initializePresenter();
    }

    @Override
    public void onBackPressed() {
        // Runs before the activity finishes, so the edits made with the wheels are applied in one
        // recalculation.
        mPresenter.onViewClose();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button triggers onViewClose; the return value still comes from the
        // superclass.
        if(item.getItemId() == android.R.id.home) {
            mPresenter.onViewClose();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializePresenter() {
        mPresenter.attachView(this);
    }

    private void initLayout() {
        // The presenter handles both the rotation and the scroll state events of every wheel, and
        // tells the wheels apart by view id.
        totalMassControler.setListener(mPresenter);
        topSpeedControler.setListener(mPresenter);
        axleLoadControler.setListener(mPresenter);
        widthControler.setListener(mPresenter);
        heightControler.setListener(mPresenter);
    }

    @Override
    public void setTotalMassController(double position) {
        // position is a fraction of a complete turn; the presenter computes it as the stored value
        // divided by that value's maximum.
        totalMassControler.setCompleteTurnFraction(position);
    }

    @Override
    public void setAxleLoadController(double position) {
        axleLoadControler.setCompleteTurnFraction(position);
    }

    @Override
    public void setHeight(double position) {
        heightControler.setCompleteTurnFraction(position);
    }

    @Override
    public void setWidth(double position) {
        widthControler.setCompleteTurnFraction(position);
    }

    @Override
    public void setTopSpeed(double position) {
        topSpeedControler.setCompleteTurnFraction(position);
    }

    @Override
    public void setTotalMassValue(String text) {
        totalMassField.setText(text);
    }

    @Override
    public void setAxleLoadValue(String text) {
        axleLoadField.setText(text);
    }

    @Override
    public void setHeightValue(String text) {
        vehicleHeightField.setText(text);
    }

    @Override
    public void setWidthValue(String text) {
        vehicleWidthField.setText(text);
    }

    @Override
    public void setTopSpeedValue(String text) {
        topSpeedField.setText(text);
    }
}
