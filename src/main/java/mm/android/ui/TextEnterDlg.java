/*
 * A dialog fragment for typing text with an in-app keyboard instead of the system one. newInstance
 * stores the title in the arguments and onCreate reads it back. onCreateView inflates the layout,
 * binds the views and sets the title. onStart widens the window, hides the system keyboard and
 * attaches the custom keyboard listener to the input field. Touching the input field shows the
 * keyboard, and key code 66 hands the typed text to the hosting activity, which must implement
 * Callback.
 */
package mm.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import mm.android.utils.Utils;
import mm.android.views.CustomKeyboardActionListener;
import mm.android.views.CustomKeyboardView;

import timber.log.Timber;

public class TextEnterDlg extends DialogFragment{


    private static final String TAG = Utils.getLogTag(TextEnterDlg.class);
    private static final String DIALOG_TITLE_KEY = "dialog_title";
    TextView dialogTitleLabel;
    EditText inputField;
    CustomKeyboardView keyboardView;
    private String dialogTitle;

    /**
     * The title travels in the arguments bundle, which the framework restores when the fragment is
     * recreated.
     */
    public static TextEnterDlg newInstance(String title){
        Timber.d("newInstance: ");
        TextEnterDlg dlg = new TextEnterDlg();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE_KEY, title);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments bundle set by newInstance.
        dialogTitle = getArguments().getString(DIALOG_TITLE_KEY);

    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() != null) {
            // The window spans the full width, with height set by its content. getDialog is null
            // when the fragment is not shown as a dialog.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Runs in onStart because inputField and keyboardView are bound in onCreateView, which
        // runs earlier.
        disableSystemKeyboard();
        setupCustomKeyboard();
    }

    private void setupCustomKeyboard() {
        keyboardView.setEnabled(true);
        CustomKeyboardActionListener customKeyboardActionListener = new CustomKeyboardActionListener(getActivity()){
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                switch (primaryCode) {
                    case 66:
                        // The host activity is cast on each press; a host that does not implement
                        // Callback throws ClassCastException here.
                        Callback callback = (Callback) TextEnterDlg.this.getActivity();
                        callback.onTextSet(inputField.getText().toString());
                        break;
                    case 62:
                        //ignored
                        break;
                    case 204:
                        keyboardView.showLanguagePopup();
                        break;
                    case 78:
                        keyboardView.toggleInputType();
                        break;
                    default:
                        // All other codes go to the base listener's own handling.
                        super.onKey(primaryCode, keyCodes);
                }
            }
        };
        customKeyboardActionListener.registerInput(inputField);
        keyboardView.setOnKeyboardActionListener(customKeyboardActionListener);
    }

    private void disableSystemKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //below code disables the system keyboard when the dialog appears
        imm.hideSoftInputFromInputMethod(inputField.getWindowToken(), 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg =  super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the dialog's content is set, so it is called right
        // after the dialog is created.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.text_enter_dialog_layout, container, false);
        ButterKnife.bind(this, view);
        dialogTitleLabel.setText(dialogTitle);
        return view;
    }

    public boolean onInputTouch() {
        // Returning true consumes the touch, so the field's own touch handling is skipped.
        keyboardView.setVisibility(View.VISIBLE);
        return true;
    }

    public interface Callback{
        /**
         * Receives the input field's text when key code 66 is pressed on the custom keyboard.
         */
        void onTextSet(String text);
    }
}
