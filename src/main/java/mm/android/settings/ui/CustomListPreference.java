/*
 * A list preference that keeps its value in an option manager, under an option category read from
 * XML, as well as in the normal shared-preference store. The constructor parses the category and a
 * default value from the attribute set. Reads go through getPersistedString to the option manager.
 * Writes in persistString go to both stores and refresh the summary. The summary is always the
 * current entry, so it follows the selection without any summary attribute.
 */
package mm.android.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.brimedor.mapamap.R;

import mm.android.utils.OptionManager;
import mm.android.utils.Utils;

import timber.log.Timber;

public class CustomListPreference extends ListPreference {

    private static final String TAG = Utils.getLogTag(CustomListPreference.class);

    /**
     * Category the option manager files this preference under; it stays null when the preference
     * is built without attributes.
     */
    private String optionCategory;
    private Object defaultValue;

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public CustomListPreference(Context context) {
        this(context, null);
    }

    private void parseAttributes(AttributeSet attrs) {
        if(attrs != null) {
            Context context = getContext();
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionCategory, 0, 0);
            try {
                optionCategory = a.getNonResourceString(0);
            } finally {
                a.recycle();
            }
            a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.Preference, 0, 0);
            try {
                // Index 18 is preferred over index 11 when both are present; with neither,
                // defaultValue stays null.
                if (a.hasValue(18)) {
                    defaultValue = onGetDefaultValue(a, 18);
                } else if(a.hasValue(11)) {
                    defaultValue = onGetDefaultValue(a, 11);
                }
                Timber.d("parseAttributes: "+getKey()+" "+defaultValue);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return OptionManager.getStringOptVal(optionCategory, getKey(), defaultReturnValue);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // restorePersistedValue is ignored, so the option manager value is always used and the XML
        // default is only its fallback. The cast expects the default to be a String or null.
        this.setValue(getPersistedString((String) defaultValue));
    }

    @Override
    public CharSequence getSummary() {
        //the summary always shows the current entry
        return getEntry();
    }

    @Override
    protected boolean persistString(String value) {
        // getEntry is null when the value matches no entry, and in that case the summary is left
        // unchanged.
        if(this.getEntry() != null) {
            this.setSummary(this.getEntry());
        }
        OptionManager.setOptionString(optionCategory, getKey(), value); //also persisted in the option manager
        return super.persistString(value);
    }
}
