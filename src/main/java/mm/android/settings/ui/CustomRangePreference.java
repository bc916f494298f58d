/*
 * A preference showing a two-thumb range bar whose low and high selections are stored as two
 * integer options under one category. Attributes give the category, the two option keys, and the
 * bar's bounds, step and unit. Binding builds the bar from these and loads the saved selections,
 * falling back to the absolute bounds. Each change the bar reports writes both values back at
 * once, and nothing here uses shared-preference persistence.
 */
package mm.android.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.brimedor.mapamap.R;

import mm.android.utils.OptionManager;
import mm.android.utils.Utils;

import timber.log.Timber;

public class CustomRangePreference extends Preference implements RangeSeekBar.OnRangeSeekBarChangeListener {

    private static final String TAG = Utils.getLogTag(CustomRangePreference.class);
    private String optionCategory;
    private String minValueKey;
    private String maxValueKey;
    private RangeSeekBar rangeSeekBar;
    private int rangeBarStep;
    private int absoluteMinValue;
    private int absoluteMaxValue;
    private String rangeUnit;

    public CustomRangePreference(Context context) {
        this(context, null);
    }

    public CustomRangePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutResource(R.layout.custom_preference);
        parseAttributes(attrs);

    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionCategory, 0, 0);
            try {
                optionCategory = a.getNonResourceString(0);
                // The min key is read from index 2 and the max key from index 1, the reverse of
                // the field order.
                minValueKey = a.getNonResourceString(2);
                maxValueKey = a.getNonResourceString(1);
            } finally {
                a.recycle();
            }
            //init rangeSeekBar attributes
            TypedArray range = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);
            try {
                // Fallbacks are step 1 and bounds 0 to 100, so a declaration without these
                // attributes gives a 0 to 100 bar in unit steps.
                rangeBarStep = range.getInteger(11, 1);
                absoluteMinValue = range.getInteger(1, 0);
                absoluteMaxValue = range.getInteger(0, 100);
                rangeUnit = range.getString(8);
                // A missing or empty unit becomes "", so the bar never receives null.
                if(TextUtils.isEmpty(rangeUnit))
                    rangeUnit = "";
            } finally {
                range.recycle();
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // This runs on every bind, so the bar is reconfigured and reloaded from the option manager
        // each time the row is shown. The range is applied before the stored selections.
        rangeSeekBar = (RangeSeekBar) holder.findViewById(R.id.range_bar);
        rangeSeekBar.setRangeValues(absoluteMinValue, absoluteMaxValue, rangeBarStep);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        rangeSeekBar.setRangeUnit(rangeUnit);
        rangeSeekBar.setSelectedMinValue(OptionManager.getIntOptVal(optionCategory, minValueKey, absoluteMinValue));
        rangeSeekBar.setSelectedMaxValue(OptionManager.getIntOptVal(optionCategory, maxValueKey, absoluteMaxValue));
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue) {
        Timber.d("onRangeSeekBarValuesChanged: min" + minValue + " " + maxValue);
        // The casts expect the bar to report Integer values. Both keys are written on every
        // change, even when only one thumb moved.
        OptionManager.setOptionInt(optionCategory, minValueKey, (Integer) minValue);
        OptionManager.setOptionInt(optionCategory, maxValueKey, (Integer) maxValue);

    }


}
