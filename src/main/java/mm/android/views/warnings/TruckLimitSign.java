/*
 * Shows one truck restriction as a sign: an optional icon, a limit value with a metre or ton unit,
 * and a pressed state for warning-level restrictions. setCurrentRestriction maps the
 * TruckRestriction to unit, icon, padding and flags stored in fields, then showCurrentRestriction
 * reads only those fields to set the views. The value, the no-entry flag and the icon decide which
 * of the label, the icon and the whole widget are visible.
 */
package mm.android.views.warnings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.text.DecimalFormat;

import mm.android.utils.Utils;
import mm.natives.route.TruckRestriction;

public class TruckLimitSign extends FrameLayout {

    private static final String TAG = Utils.getLogTag(TruckLimitSign.class);

    @BindView(R.id.truck_limit_widget_container)
    View truckLimitWidget;

    @BindView(R.id.label_container)
    View labelContainer;

    @BindView(R.id.limit_label)
    TextView limitLabel;

    @BindView(R.id.limit_unit_label)
    TextView limitUnitLabel;

    @BindView(R.id.restriction_icon)
    ImageView restrictionIcon;

    private char UNIT_TON = 't';
    private char UNIT_METER = 'm';

    /**
     * Hold the restriction chosen by the last setCurrentRestriction call; showCurrentRestriction
     * reads only these fields.
     */
    private char currentLimitUnit;
    private double currentLimitValue;
    private int currentRestrictionIconResId;
    private int extraPaddingForAxleLimit;
    private boolean isOnlyInfoRestriction;
    private boolean isRestrictionEntryMissing; //truck or vehicle no entry

    /**
     * "##.#" prints at most one decimal and drops a trailing zero: 4.0 shows "4", 3.5 shows "3.5".
     */
    private static final String DOUBLE_FORMAT_WITHOUT_TRAILING_ZEROES = "##.#";
    private DecimalFormat decimalFormat = new DecimalFormat(DOUBLE_FORMAT_WITHOUT_TRAILING_ZEROES);

    public TruckLimitSign(Context context) {
        this(context, null);
    }

    public TruckLimitSign(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    private void setupLayout() {
        LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(R.layout.truck_limit_sign_layout, null);

        addView(view);
        ButterKnife.bind(this);
    }

    public void setCurrentRestriction(TruckRestriction restriction, double limitValue) {
        // Icon, padding and no-entry flag are reset on every call; currentLimitUnit is not, so
        // cases that set no unit keep the previous one.
        currentRestrictionIconResId = -1;
        extraPaddingForAxleLimit = 0;
        isRestrictionEntryMissing = false;

        // MaxWeight sets a unit but no icon, so its icon stays hidden; a constant matched by no
        // case keeps the reset defaults.
        switch(restriction) {
            case MaxHeight_Info:
            case MaxHeight_Warning:
                currentLimitUnit = UNIT_METER;
                currentRestrictionIconResId = R.drawable.ic_truck_max_heigth;
                break;
            case MaxWidth_Info:
            case MaxWidth_Warning:
                currentLimitUnit = UNIT_METER;
                currentRestrictionIconResId = R.drawable.ic_truck_max_width;
                break;
            case MaxAxleLoad_Info:
            case MaxAxleLoad_Warning:
                currentLimitUnit = UNIT_TON;
                currentRestrictionIconResId = R.drawable.ic_truck_max_axle_load;
                extraPaddingForAxleLimit = 10;
                break;
            case MaxWeight_Info:
            case MaxWeight_Warning:
                currentLimitUnit = UNIT_TON;
                break;
            case TruckNoEntry_Info:
            case TruckNoEntry_Warning:
            case VehicleNoEntry_Warning:
                currentRestrictionIconResId = R.drawable.ic_truck_no_entry;
                isRestrictionEntryMissing = true;
                break;
        }

        currentLimitValue = limitValue;
        // Info versus warning is decided by the constant's name containing "Info", so
        // warning-level constants turn the widget pressed.
        isOnlyInfoRestriction = restriction.name().contains("Info");

        showCurrentRestriction();
    }

    private void showCurrentRestriction() {
        truckLimitWidget.setPressed(!isOnlyInfoRestriction);

        // An icon id of -1 means the restriction has no icon, so the icon view is hidden.
        if (currentRestrictionIconResId != -1) {

            if (extraPaddingForAxleLimit != labelContainer.getBottom()) {
                labelContainer.setPadding(0, 0, 0, extraPaddingForAxleLimit);
            }

            restrictionIcon.setImageResource(currentRestrictionIconResId);
            restrictionIcon.setVisibility(View.VISIBLE);
        } else {
            restrictionIcon.setVisibility(View.GONE);
        }

        // A limit of 1 or more shows value and unit; below that, a no-entry restriction shows the
        // sign without its label, and anything else hides the whole widget.
        if (currentLimitValue >= 1) {
            limitLabel.setText(decimalFormat.format(currentLimitValue));
            limitUnitLabel.setText(String.valueOf(currentLimitUnit));

            labelContainer.setVisibility(VISIBLE);
            truckLimitWidget.setVisibility(VISIBLE);
        } else if (isRestrictionEntryMissing) {
            labelContainer.setVisibility(GONE);
            truckLimitWidget.setVisibility(VISIBLE);
        } else {
            truckLimitWidget.setVisibility(GONE);
        }
    }
}
