/*
 * A seek bar preference that stores its integer in an option manager under an XML-given category,
 * as well as through the normal int persistence. A bar position maps to a value in one of two
 * ways: through an optional integer array of entries, where position i means entries[i], or as the
 * minimum plus the position rounded down to the step. Binding loads the stored value and turns it
 * back into a position. Dragging updates the label through valueAt, and only releasing the thumb
 * saves. An optional unit is appended to the label and makes it wrap its content.
 */
package mm.android.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

import com.brimedor.mapamap.R;

import java.util.Arrays;

import mm.android.utils.OptionManager;
import mm.android.utils.Utils;

public class CustomSeekBarPreference extends SeekBarPreference implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = Utils.getLogTag(CustomSeekBarPreference.class);
    private SeekBar mSeekBar;
    private TextView mSeekBarValueTextView;
    private int minValue;
    private String optionCategory;
    /**
     * The allowed values when an array resource is given. Binding locates the stored value with a
     * binary search, so the array must be sorted in ascending order.
     */
    private int[] entries;
    private String unit;

    private Drawable thumbDrawable;
    private int incrementStep;

    public CustomSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are parsed first so that setSeekBarIncrement and setMin receive the values
        // read from XML.
        parseAttributes(attrs);
        setSeekBarIncrement(incrementStep);
        setMin(minValue);
    }

    public CustomSeekBarPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The label is looked up before the listener is set below, because setProgress there
        // triggers onProgressChanged, which writes to this label.
        mSeekBarValueTextView = (TextView) holder.findViewById(R.id.seekbar_value);
        // When a unit is set, the label wraps its content and is not ellipsized, so text such as
        // 15km is not cut off.
        if(!TextUtils.isEmpty(unit)){
            ViewGroup.LayoutParams layoutParams  = mSeekBarValueTextView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mSeekBarValueTextView.setLayoutParams(layoutParams);
            mSeekBarValueTextView.setEllipsize(null);
        }

        mSeekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        if (thumbDrawable != null) {
            mSeekBar.setThumb(thumbDrawable);
        }
        int progress = 0;
        // The stored value is read with 0 as fallback. With entries it becomes that value's index;
        // for example, entries {10,20,50} and a stored 20 give position 1.
        progress = OptionManager.getIntOptVal(optionCategory, getKey(), progress);
        if(entries != null){
            mSeekBar.setMax(entries.length-1);
            int index = Arrays.binarySearch(entries,progress);
            if(index <= mSeekBar.getMax()) {
                mSeekBar.setProgress(index);
            }
        }else {
            // Without entries the position is the offset from the minimum; for example, min 5 and
            // a stored 25 give progress 20.
            mSeekBar.setProgress(progress - getMin());
        }


    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns the attribute index held at that position of the typed array, not a parsed
        // value.
        return a.getIndex(index);
    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionCategory, 0, 0);
            try {
                optionCategory = a.getNonResourceString(0);
                // The unit is read from index 9 of the category styleable. Null becomes an empty
                // string, so appending it to the label adds nothing.
                unit =  a.getNonResourceString(9);
                if(unit == null)
                    unit = "";
            } finally {
                a.recycle();
            }
            //custom attributes for seek bar
            TypedArray sb = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeekBarPreference, 0, 0);
            try {
                minValue = sb.getInteger(7, 0);
                incrementStep= sb.getInteger(5, 1);
                thumbDrawable = sb.getDrawable(11);
                // -1 means no entries array was given; entries then stays null and the step-based
                // mapping applies.
                int optionValuesResId = sb.getResourceId(0, -1); //get the array resource id
                if (optionValuesResId != -1) {
                    entries = getContext().getResources().getIntArray(optionValuesResId);
                }
            } finally {
                sb.recycle();
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called on every move, including ones made from code such as setProgress during binding.
        // It shows the mapped value plus the unit without saving.
        mSeekBarValueTextView.setText(String.valueOf(valueAt(progress))+unit);
    }

    /**
     * The value a bar position stands for, shown in the label and stored alike.
     */
    private int valueAt(int progress) {
        if(entries != null){
            //if entries are defined , get the actual value
            if(progress >= entries.length){
                // Positions past the end are clamped to the last entry.
                progress = entries.length - 1;
            }
            return entries[progress];
        }
        // Rounds down to a multiple of the step above the minimum, e.g. step 5 and progress 13
        // shows the minimum plus 10; a step of 0 throws ArithmeticException.
        return getMin() + incrementStep * (progress / incrementStep);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving happens only when the drag ends, so each move updates the label alone.
        // With entries the mapped value is stored; otherwise the same rounded value the label shows.
        saveOption(valueAt(seekBar.getProgress()));
    }

    @Override
    protected int getPersistedInt(int defaultReturnValue) {
        // Reads come from the option manager, so saveOption must keep it in step with the regular
        // persistence.
        return OptionManager.getIntOptVal(optionCategory, getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistInt(int value) {
        return super.persistInt(value);
    }

    /**
     * Writes the option manager first, then the regular persistence, and returns the result of the
     * latter.
     */
    private boolean saveOption(int value){
        OptionManager.setOptionInt(optionCategory, getKey(), value);
        return persistInt(value);
    }
}
