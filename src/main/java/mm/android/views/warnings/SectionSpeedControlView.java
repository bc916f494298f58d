/*
 * Shows a section speed control's speed limit and the remaining distance as a number with a
 * separate unit label, and marks the view selected while speeding. setSectionSpeedControlData
 * relies on the labels bound in setupLayout, which the constructor runs first.
 */
package mm.android.views.warnings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

public class SectionSpeedControlView extends LinearLayout {

    @BindView(R.id.section_speed_control_speed_lbl) TextView speedLabel;
    @BindView(R.id.section_speed_control_dist_lbl) TextView distanceLabel;
    @BindView(R.id.section_speed_control_dist_unit_lbl) TextView distanceUnitLabel;

    private static final String KM_DISTANCE_FORMAT = "%.1f";

    private static final String UNIT_KMETER = "km";
    private static final String UNIT_METER = "m";

    public SectionSpeedControlView(Context context) {
        this(context, null);
    }

    public SectionSpeedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupLayout();
    }

    private void setupLayout() {
        inflate(getContext(), R.layout.section_speed_control_widget, this);
        ButterKnife.bind(this);
    }

    public void setSectionSpeedControlData(int speedLimit, int distanceLeft, boolean isSpeeding) {
        // Selected state propagates to state-list drawables in the inflated layout.
        setSelected(isSpeeding);
        speedLabel.setText(String.valueOf(speedLimit));
        setFormattedDistance(distanceLeft, distanceLabel, distanceUnitLabel);
    }

    private void setFormattedDistance(int distanceLeft, TextView distanceLabel, TextView distanceUnitLabel) {
        String distance = String.valueOf(distanceLeft);
        // units starts as "km" and only the short-distance branch switches it to metres.
        String units = "km";

        // Examples: 2500 shows "2.5" km, 12345 shows "12" km, 800 shows "800" m.
        if (distanceLeft > 999 && distanceLeft < 9999) { //1km to 10 km
            distance = String.format(KM_DISTANCE_FORMAT, distanceLeft / 1000.0);

            //some locales format with a decimal comma
            distance = distance.replace(',', '.');
        } else if (distanceLeft > 9999) {
            distance = String.valueOf(distanceLeft / 1000);
        } else {
            units = UNIT_METER;
        }

        distanceLabel.setText(distance);
        distanceUnitLabel.setText(units);
    }
}
