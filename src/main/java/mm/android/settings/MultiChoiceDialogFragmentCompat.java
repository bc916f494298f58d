/*
 * A preference dialog that shows the WarningLevels array as a checkable list and limits how many
 * entries can be checked at once. onBindDialogView builds the list when the dialog view is bound.
 * onItemClick then keeps mCheckCount in step with the checked rows and unchecks any row beyond the
 * limit. Only the key from newInstance links the fragment to its preference.
 */
package mm.android.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.brimedor.mapamap.R;

import mm.android.utils.Utils;

import timber.log.Timber;

public class MultiChoiceDialogFragmentCompat extends PreferenceDialogFragmentCompat implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = Utils.getLogTag(MultiChoiceDialogFragmentCompat.class);
    private ListView choiceList;

    /**
     * Number of rows the user has checked in this dialog, counted from zero as clicks arrive.
     */
    private int mCheckCount = 0;
    private ArrayAdapter<String> adapter;

    /**
     * The preference key goes in ARG_KEY, which PreferenceDialogFragmentCompat reads to find the
     * DialogPreference it belongs to.
     */
    public static DialogFragment newInstance(String key) {

        MultiChoiceDialogFragmentCompat frag = new MultiChoiceDialogFragmentCompat();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
        choiceList = view.findViewById(R.id.multi_choice_list);
        // Entries come from the WarningLevels string array; the platform's multiple-choice row
        // layout gives each row a check mark.
        String[] arr = getResources().getStringArray(R.array.WarningLevels);
        adapter =
                new ArrayAdapter<String>(getContext(),
                                         android.R.layout.simple_list_item_multiple_choice, arr);
        choiceList.setAdapter(adapter);
        choiceList.setOnItemClickListener(this);
        choiceList.setOnItemSelectedListener(this);

    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        Timber.d("onDialogClosed: ");

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // ListView has already toggled the row before calling this listener, so isItemChecked
        // reports the new state.
        if (choiceList.isItemChecked(i)) {
            // At most two rows stay checked. With two already counted, checking a third reverts it
            // and shows a toast, and the count stays at 2.
            if (mCheckCount >= 2) {
                Toast.makeText(getContext(), "Wybrano maksymalną liczbę opcji", Toast.LENGTH_LONG)
                     .show();
                choiceList.setItemChecked(i, false);
            } else {
                mCheckCount++;
            }

        } else {
            // Unchecking a row lowers the count, which frees a slot for another row.
            mCheckCount--;
        }
        Timber.d("onItemClick: " + mCheckCount);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
