/*
 * Full-screen text entry screen driven by a custom on-screen keyboard that reports results to
 * native code. onCreate reads an optional hint and keyboard mode from the intent extras. init then
 * builds the input field, configures the keyboard and links the keyboard listener to the field.
 * Every text change is pushed to native code as it happens. When the activity finishes, onPause
 * uses mDialogActionId to tell the native keyboard dialog whether input was accepted or dismissed.
 */
package mm.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brimedor.mapamap.R;

import mm.android.views.CustomKeyboardActionListener;
import mm.android.views.CustomKeyboardView;
import mm.natives.Natives;
import mm.natives.NativesTools;

import timber.log.Timber;

public class TextActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * The keyboard mode arrives as a string holding a KEYBOARD_MODE ordinal, not as an int extra.
     */
    private static final String EXTRA_KEYBOARD_MODE = "mode";
    private static final String EXTRA_TEXT = "extra_text";

    // action passed to the native keyboard dialog: 2 = dismissed, 1 = accepted
    private int mDialogActionId = 2;
    private CustomKeyboardView keyboardView;
    private TextInputEditText mInputField;
    private String mInitialHint = null;
    /**
     * Stays QWERTY unless a valid ordinal is supplied.
     */
    private CustomKeyboardView.KEYBOARD_MODE mKeyboardMode = CustomKeyboardView.KEYBOARD_MODE.KBM_QWERTY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.text_enter_activity);

        if (getIntent().getExtras() != null) {
            mInitialHint = getIntent().getExtras().getString(EXTRA_TEXT);
            try {
                // getString returns null when the mode extra is absent, and Integer.parseInt(null)
                // throws NumberFormatException, so a missing mode is logged below and QWERTY is
                // kept. A value such as "7" past the end of the enum is also ignored, by the range
                // check.
                int modeOrdinal = Integer.parseInt(getIntent().getExtras().getString(EXTRA_KEYBOARD_MODE));
                if (modeOrdinal >= 0 && modeOrdinal < CustomKeyboardView.KEYBOARD_MODE.values().length) {
                    mKeyboardMode = CustomKeyboardView.KEYBOARD_MODE.values()[modeOrdinal];
                }
            } catch (NumberFormatException e) {
                Timber.e(e, "onCreate: ");
            }
        }
        init();
    }

    private void init() {
        // setupInput runs first because registerInput below needs mInputField assigned; the
        // listener itself already exists, since it is a field initialized at construction.
        setupInput();
        setupKeyboard();
        keyboardActionListener.registerInput(mInputField);
    }

    private void setupKeyboard() {
        keyboardView = ((CustomKeyboardView) findViewById(R.id.keyboard));
        if (keyboardView != null) {
            // Numeric mode switches the keyboard to decimal number input and restricts it to the
            // numeric key set.
            if (CustomKeyboardView.KEYBOARD_MODE.KBM_NUMERIC.equals(mKeyboardMode)) {
                keyboardView.setInputType(InputType.TYPE_CLASS_NUMBER, InputType.TYPE_NUMBER_FLAG_DECIMAL, true);
                keyboardView.setEnabledLetters(CustomKeyboardView.NUMERIC_KEY_SET);
            }
            keyboardView.setEnabled(true);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        }
    }

    /**
     * Handles keys from the custom keyboard; codes not intercepted here go to the base listener,
     * which edits the registered input field.
     */
    private CustomKeyboardActionListener keyboardActionListener = new CustomKeyboardActionListener(this) {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Disabled keys are dropped before any other handling, including the special codes
            // below.
            if (keyboardView.isKeyDisabled(primaryCode)) {
                return;
            }

            switch (primaryCode) {
                case 204:
                    // language switch
                    keyboardView.showLanguagePopup();
                    break;
                case 66:
                    // done
                    mDialogActionId = 1;
                    finish();
                    break;
                case 78:
                    keyboardView.toggleInputType();
                    break;
                case 56:
                    // decimal point: only one allowed in numeric mode
                    if (CustomKeyboardView.KEYBOARD_MODE.KBM_NUMERIC.equals(mKeyboardMode)) {
                        String currentValue = mInputField.getText().toString();
                        // In numeric mode a second decimal point is rejected: with "3.5" already
                        // entered, the key is ignored.
                        if (currentValue.contains(".")) {
                            return;
                        }
                    }
                    super.onKey(primaryCode, keyCodes);
                    break;
                default:
                    // While the keyboard is locked, only the keys handled by the cases above still
                    // act.
                    if (!keyboardView.isKeyboardLocked()) {
                        super.onKey(primaryCode, keyCodes);
                    }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The result is sent only when the activity is really closing, not on a plain pause such
        // as switching apps.
        if (isFinishing()) {
            try {
                NativesTools.passActionToNativeDialog(Natives.DIALOGS.KEYBOARD_DLG.ordinal(),
                        mDialogActionId);
            } catch (UnsatisfiedLinkError e) {
                Timber.e(e, "onPause: ");
            }
        }
    }


    private void setupInput() {
        mInputField = (TextInputEditText) findViewById(R.id.input_field);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the system soft keyboard, so only the custom keyboard is used for entry.
        mgr.hideSoftInputFromInputMethod(mInputField.getWindowToken(), 0);
        mInputField.setOnTouchListener(this);
        mInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the full current text to native code after each edit, not just the changed
                // part.
                NativesTools.passEnteredText(s.toString());
            }
        });
        if (!TextUtils.isEmpty(mInitialHint)) {
            TextInputLayout container = (TextInputLayout) findViewById(R.id.input_container);
            // The hint is applied to the TextInputLayout wrapper, and only when it is non-empty.
            container.setHint(mInitialHint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for the input field consumes its touches, so the field's own touch
        // handling, such as cursor placement and opening the system keyboard, is skipped; touches
        // on other views pass through.
        return v.getId() == R.id.input_field;
    }
}
