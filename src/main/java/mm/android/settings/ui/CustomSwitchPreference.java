/*
 * A compat switch preference whose category comes from XML. The initial checked state is taken
 * from the option manager without going through the superclass setter, and every later persist
 * writes both the option manager and shared preferences.
 */
package mm.android.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.brimedor.mapamap.R;

import mm.android.utils.OptionManager;
import mm.android.utils.Utils;

/**
 * This class does two important things:
 * 1. Allows the title of the switches to span several lines.
 * 2. saves the state of the switch in the option manager as well as in the shared-prefs.
 */
public class CustomSwitchPreference extends SwitchPreferenceCompat {

    private static final String TAG = Utils.getLogTag(CustomSwitchPreference.class);
    private String optionCategory;

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The null check covers layouts that have no title view.
        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        if (textView != null) {
            textView.setSingleLine(false);
        }

    }

    public CustomSwitchPreference(Context context) {
        this(context, null);
    }


    private void parseAttributes(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.OptionCategory, 0, 0);
            try {
                optionCategory = a.getNonResourceString(0);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        // The argument is not used; a missing option reads as false.
        return OptionManager.isOptionEnabled(optionCategory, getKey(), false );
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        // Stored as 1 or 0 in the option manager, then as a boolean in shared preferences.
        OptionManager.setOptionInt(optionCategory, getKey(), value? 1 : 0); //also persisted in the option manager
        return super.persistBoolean(value);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Both arguments are ignored: the state always comes from the option manager. It is
        // applied without notification, so no listener or persist call runs during setup.
        setChecked(getPersistedBoolean(mChecked), false);
    }

    /**
     * With notify false, only the inherited mChecked field is set, which skips the superclass
     * setter and its side effects.
     */
    private void setChecked(boolean checked,boolean notify) {
        if (notify) {
            super.setChecked(checked);
        } else {
            mChecked = checked;
        }
    }
}
