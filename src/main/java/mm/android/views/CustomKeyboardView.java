/*
 * Draws and manages an on-screen keyboard. Its layout is chosen from an input type and a persisted
 * language, and it greys out keys outside an allowed set. Every change of input type or language
 * goes through updateKeyboard, which builds a new Keyboard and passes it to setKeyboard.
 * setKeyboard rebuilds the label-to-code map, enables every key and then reapplies any stored
 * letter filter, so the enabled set always follows the current layout. onDraw paints every key
 * itself with paints built once in the constructor, and the key coded 204 opens a popup keyboard
 * whose key codes are matched against LANG codes to switch language.
 */
package mm.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.PopupWindow;

import com.brimedor.mapamap.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import mm.android.utils.Utils;

import timber.log.Timber;

public class CustomKeyboardView extends KeyboardView {

    private static final String          TAG                  = Utils
        .getLogTag(CustomKeyboardView.class);

    public static final char[]           NUMERIC_KEY_SET      = { '0', '1', '2',
        '3', '4', '5', '6', '7', '8', '9', '.',                 };

    private static final float           BORDER_WIDTH         = 3;

    /**
     * Shared-preferences key under which the current LANG code is kept, so the chosen language
     * survives the creation of a new view.
     */
    private static final String          KEYBOARD_LANG_CODE   = "keyboard_lang_code";

    /**
     * Maps each label to the first key code for the current layout and is rebuilt on each
     * setKeyboard; when two keys share a label, the later key wins.
     */
    private HashMap<CharSequence, Integer> mKeyMap;
    /**
     * Codes of keys treated as enabled; isKeyDisabled returns false only for codes held here.
     */
    private Set<Integer>                 mEnabledKeySet      = new HashSet<Integer>();
    /**
     * Last filter given to setEnabledLetters, kept so setKeyboard can reapply it after a layout
     * change; null means no filter, so every key stays enabled.
     */
    private char[]                       mEnabledLetters     = null;
    private boolean                      mVisible            = true;

    private boolean                      mLocked;
    /**
     * In updateKeyboard, 1 selects the letter layouts and 2 the numeric ones; any other value
     * falls back to the default layout.
     */
    private int                          mInputType;
    private boolean                      mInputTypeLocked;
    /**
     * Compared with InputType.TYPE_NUMBER_FLAG_DECIMAL when the type is 2; the -1 passed by the
     * two-argument setInputType never matches, which gives the numpad layout.
     */
    private int                          mInputFlag;

    private LANG                         mCurrentLang        = LANG.PL;

    private PopupWindow                  mLanguageSwitchPopup;

    /**
     * SRC_IN keeps each icon's alpha shape but replaces its colours with the key stroke colour.
     */
    private PorterDuffColorFilter        iconColorFilter;

    private Paint                        textPaint;
    private Paint                        disabledTextPaint;
    private Paint                        borderPaint;
    private Paint                        backgroundPaint;

    public enum KEYBOARD_MODE {
        KBM_NUMERIC,
        KBM_HEX,
        KBM_ALPHA,
        KBM_QWERTY;
    }

    public enum LANG {
        /**
         * These codes must equal the primary codes of the keys on the language popup keyboard,
         * because onKey in showLanguagePopup matches against them to pick a language.
         */
        PL(-100), RUS(-101);

        private int code = 0;

        private LANG(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public CustomKeyboardView(Context context) {
        this(context, null);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPreviewEnabled(false);

        // An unknown stored code leaves mCurrentLang at its PL default, and setLang then writes PL
        // back to the preferences.
        final int langCode = Utils.getSharedPrefs(getContext())
            .getInt(KEYBOARD_LANG_CODE, LANG.PL.getCode());
        // Must run before setInputType, because building the layout reads mCurrentLang.
        setLang(langCode);
        // 1 = alphabetic keyboard
        setInputType(1, false);
        setVisibility(GONE);

        setPaints();

        mLanguageSwitchPopup = new PopupWindow(getContext());
        mLanguageSwitchPopup.setBackgroundDrawable(null);
    }

    /**
     * Linear search over LANG; if no value matches, the current language is kept. Either way the
     * resulting code is committed synchronously to preferences, so one call both selects and
     * persists.
     */
    private void setLang(int langCode) {
        for (LANG lang : LANG.values()) {
            if (lang.getCode() == langCode) {
                mCurrentLang = lang;
                break;
            }
        }

        Utils.getSharedPrefs(getContext())
            .edit().putInt(KEYBOARD_LANG_CODE, mCurrentLang.getCode())
            .commit();
    }

    private void setPaints() {
        setBorderPaint();
        setTextPaint();
        setBackgroundPaint();

        iconColorFilter = new PorterDuffColorFilter(getContext().getResources()
            .getColor(R.color.key_stroke_color), PorterDuff.Mode.SRC_IN);
    }

    private void setBorderPaint() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH);
        borderPaint.setColor(getContext().getResources()
            .getColor(R.color.key_stroke_color)
        );
        borderPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
            Typeface.BOLD)
        );
    }

    private void setBackgroundPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(
            getContext().getResources()
                .getColor(R.color.location_selected_bg)
            );
    }

    private void setTextPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getContext().getResources()
            .getColor(R.color.key_stroke_color)
        );

        // getDimension already returns pixels scaled for the display density, so the value becomes
        // the text size after truncation to int; the display metrics are read only for the log
        // line.
        float rawDp = getContext().getResources()
            .getDimension(R.dimen.keyTextSize);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)
            getContext().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getMetrics(metrics);

        textPaint.setTextSize((int) rawDp);
        Timber.d("setTextPaint: rawDp " + rawDp + " " + metrics.densityDpi + " " + DisplayMetrics.DENSITY_DEFAULT );
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
            Typeface.BOLD)
        );

        // The copy constructor keeps size, centring and bold typeface, so disabled labels differ
        // from enabled ones only in colour.
        disabledTextPaint = new Paint(textPaint);
        disabledTextPaint.setColor(getContext().getResources()
            .getColor(R.color.key_disabled_text_color)
        );
    }

    @Override
    public void setKeyboard(final Keyboard keyboard) {
        super.setKeyboard(keyboard);

        // Rebuilding the map enables every key of the new layout, which is why the stored letter
        // filter has to be applied again afterwards.
        generateKeyMap();

        if (mEnabledLetters != null) {
            setEnabledLetters(mEnabledLetters);
        }
    }

    private void generateKeyMap() {
        mKeyMap = new HashMap<CharSequence, Integer>();
        // Each key is enabled here, so with no filter nothing is drawn greyed; only codes[0] is
        // used, both as the map value and as the enabled code.
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            mKeyMap.put(key.label, key.codes[0]);
            enableKey(key.codes[0]);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so this loop fully replaces the base class's key rendering.
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // Disabled keys get no pressed highlight; the rounded rect (radius 10) stops 15 px
            // above the key's bottom edge.
            if (key.pressed && !isKeyDisabled(key.codes[0])) {
                canvas.drawRoundRect(
                    new RectF(key.x, key.y,
                        key.x + key.width, key.y + key.height - 15f),
                    10, 10, backgroundPaint);
            }

            // The label takes precedence, so a key with both a label and an icon shows only its
            // label. Text is centred horizontally, with its baseline 10 px below the key's
            // vertical middle.
            if (!TextUtils.isEmpty(key.label)) {
                canvas.drawText(key.label, 0,
                    key.label.length(),
                    key.x + key.width / 2f,
                    key.y + key.height / 2f + 10,
                    isKeyDisabled(key.codes[0]) ?
                        disabledTextPaint :
                        textPaint
                );
            } else if (key.icon != null) {
                int iconX = key.x + (int)
                    ((float) key.width / 2
                        - (float) key.icon.getIntrinsicWidth() / 2);
                // Dividing the icon height by 1.5 instead of 2 lifts the icon above centre: for a
                // 60 px key and a 30 px icon the top sits at y+10 and the icon's middle at y+25, 5
                // px above the key's middle.
                int iconY = key.y + (int)
                    ((float) key.height / 2
                        - (float) key.icon.getIntrinsicHeight() / 1.5f);
                key.icon.setBounds(iconX, iconY,
                    iconX + key.icon.getIntrinsicWidth(),
                    iconY + key.icon.getIntrinsicHeight());
                // The filter is set on the key's own Drawable, so it also applies wherever else
                // that drawable is drawn.
                key.icon.setColorFilter(iconColorFilter);
                key.icon.draw(canvas);
            }
        }
    }

    /**
     * Requires setKeyboard to have run so mKeyMap exists, and letters must not be null. Characters
     * with no key in the layout look up null, and enableKey skips them.
     */
    public void setEnabledLetters(char[] letters) {
        mEnabledLetters = letters;

        // Clearing first means only the listed letters and the fixed codes below stay enabled, and
        // the keys enabled by generateKeyMap lose that state.
        mEnabledKeySet.clear();
        for (char c : letters) {
            enableKey(mKeyMap.get(String.valueOf(c)));
        }

        // These codes are enabled whatever the letters are. 78 is enabled only while the input
        // type is not locked, and 62, 204 (the language key, see showLanguagePopup) and 124 only
        // outside input type 2.
        enableKey(67);
        if (!mInputTypeLocked) {
            enableKey(78);
        }
        if (mInputType != 2) {
            enableKey(62);
            enableKey(204);
            enableKey(124);
        }
        enableKey(66);
    }

    public boolean isKeyDisabled(CharSequence label) {
        // A label missing from the map gives null, which the set never holds, so unknown labels
        // count as disabled.
        return !mEnabledKeySet.contains(mKeyMap.get(label));
    }

    public boolean isKeyDisabled(int keyCode) {
        return !mEnabledKeySet.contains(keyCode);
    }

    public void enableKey(Integer keyCode) {
        if (keyCode != null) {
            mEnabledKeySet.add(keyCode);
        }
    }

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        return true;
    }

    public void setKeyboardLocked(boolean locked) {
        mLocked = locked;
    }

    public boolean isKeyboardLocked() {
        return mLocked;
    }

    public void setInputType(int inputType, boolean inputTypeLocked) {
        // Passing -1 as the flag means a numeric type set through this overload always gets the
        // numpad layout.
        setInputType(inputType, -1, inputTypeLocked);
    }

    public void setInputType(int inputType, int inputFlag, boolean inputTypeLocked) {
        mInputType = inputType;
        mInputTypeLocked = inputTypeLocked;
        mInputFlag = inputFlag;

        // The keyboard is rebuilt even if nothing changed, which also resets the enabled keys and
        // reapplies the letter filter.
        updateKeyboard();
    }

    private void updateKeyboard() {
        // Default for any input type other than 1 or 2.
        int keyboardLayout = R.xml.qwerty;
        switch (mInputType) {
            case 1:
                switch(mCurrentLang) {
                    case RUS:
                        keyboardLayout = R.xml.qwerty_rus;
                        break;
                    case PL:
                        keyboardLayout = R.xml.qwerty;
                }
                break;
            case 2:
                keyboardLayout = mInputFlag == InputType.TYPE_NUMBER_FLAG_DECIMAL
                    ? R.xml.numeric
                    : R.xml.numpad;
        }

        // A new Keyboard is inflated on every call, and setKeyboard then rebuilds the key map and
        // reapplies the filter.
        setKeyboard(new Keyboard(getContext(), keyboardLayout));
    }

    public void toggleInputType() {
        // 1 goes to 2 and any other value goes to 1. The lock is cleared and the flag reset to -1,
        // so a decimal numeric keyboard toggles back to numpad rather than to decimal.
        setInputType(
            mInputType == 1
                ? 2
                : 1,
            false
        );
    }

    public void showLanguagePopup() {
        // The key coded 204 carries the popup definition; if the current layout has no such key,
        // nothing is shown.
        Keyboard.Key key = null;
        for (Keyboard.Key k : getKeyboard().getKeys()) {
            if (204 == k.codes[0]) {
                key = k;
                break;
            }
        }
        if (key == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater)
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.keyboard_popup, null);

        KeyboardView popupKeyboardView =
            (KeyboardView) popupView.findViewById(R.id.popup_keyboard);
        popupKeyboardView.setOnKeyboardActionListener(
            new OnKeyboardActionListener() {

                public void onKey(int primaryCode, int[] keyCodes) {
                    // The popup is dismissed first, so it closes even when the chosen language is
                    // already current or the code matches no LANG.
                    if (mLanguageSwitchPopup.isShowing()) {
                        mLanguageSwitchPopup.dismiss();
                    }

                    for (LANG lang : LANG.values()) {
                        if (lang.getCode() == primaryCode) {
                            // Choosing the current language again does nothing. A new language is
                            // persisted, the layout is rebuilt for it and all keys are redrawn.
                            if (!mCurrentLang.equals(lang)) {
                                setLang(lang.getCode());
                                updateKeyboard();
                                invalidateAllKeys();
                            }
                            break;
                        }
                    }
                }

                public void swipeUp() {
                }

                public void swipeRight() {
                }

                public void swipeLeft() {
                }

                public void swipeDown() {
                }

                public void onText(CharSequence text) {
                }

                public void onRelease(int primaryCode) {
                }

                public void onPress(int primaryCode) {
                }
            }
        );

        Keyboard keyboard;
        // With popupCharacters, the popup is built from those characters on the popupResId
        // template, and -1 columns fits as many keys per row as possible; otherwise the XML at
        // popupResId defines it.
        if (key.popupCharacters != null) {
            keyboard = new Keyboard(getContext(), key.popupResId,
                key.popupCharacters, -1, getPaddingLeft() + getPaddingRight());
        } else {
            keyboard = new Keyboard(getContext(), key.popupResId);
        }

        popupKeyboardView.setKeyboard(keyboard);
        popupKeyboardView.setPopupParent(this);
        popupKeyboardView.setPreviewEnabled(false);

        // AT_MOST bounds the popup by this view's size while letting it wrap its content, and the
        // measured size then becomes the popup window's size.
        int measureWidth =
            MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int measureHeight =
            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        popupView.measure(measureWidth, measureHeight);

        mLanguageSwitchPopup
            .setContentView(popupView);
        mLanguageSwitchPopup.setOutsideTouchable(true);
        mLanguageSwitchPopup.setWidth(popupView.getMeasuredWidth());
        mLanguageSwitchPopup.setHeight(popupView.getMeasuredHeight());

        int[] location = new int[2];
        getLocationInWindow(location);
        // Puts the popup's right edge on the key's right edge and its bottom on the key's top, in
        // window coordinates. Example: with key x 500, width 100, a popup 200 wide, no paddings
        // and the view at window x 0, popupX is 400.
        int popupX = key.x + getPaddingLeft();
        int popupY = key.y + getPaddingTop();
        popupX += key.width - popupView.getMeasuredWidth();
        popupY -= popupView.getMeasuredHeight();
        popupX += popupView.getPaddingRight() + location[0];
        popupY += popupView.getPaddingBottom() + location[1];

        mLanguageSwitchPopup.showAtLocation(
            this, Gravity.NO_GRAVITY, popupX, popupY
        );
    }

    /**
     * Lets the host consume the back key: returns true only when this call closed the language
     * popup.
     */
    public boolean onBackKey() {
        if (mLanguageSwitchPopup.isShowing()) {
            mLanguageSwitchPopup.dismiss();
            return true;
        }

        return false;
    }

    public void hide() {
        if (mVisible) {
            // On API 12 and up, hiding only slides the view down by its own height and leaves it
            // VISIBLE; older versions switch it to GONE instead.
            if (Build.VERSION.SDK_INT >= 12) {
                animate()
                    .translationY(getHeight())
                    .setInterpolator(new AccelerateInterpolator(5f));
            } else {
                setVisibility(GONE);
            }
            // This flag keeps repeated hide or show calls from restarting the animation.
            mVisible = false;
        }
    }

    public void show() {
        if (!mVisible) {
            // VISIBLE is set first so the view is on screen while it slides back to translation 0.
            setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= 12) {
                animate()
                    .translationY(0)
                    .setInterpolator(new AccelerateInterpolator(5f));
            }
            mVisible = true;
        }
    }
}
