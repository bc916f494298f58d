/*
 * A dialog preference whose dialog uses the multi_choice_dialog layout; getDialogLayoutResource
 * returns that fixed id in place of the default lookup.
 */
package mm.android.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.brimedor.mapamap.R;

public class MultiChoicePreference extends DialogPreference {

    private int mDialogLayoutResId = R.layout.multi_choice_dialog;

    public MultiChoicePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A constructor for creating the preference in code; with null attrs the preference gets no
     * XML attributes.
     */
    public MultiChoicePreference(final Context context) {
        this(context, null);
    }

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }

}
