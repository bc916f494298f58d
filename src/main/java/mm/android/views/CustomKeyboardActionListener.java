/*
 * Turns presses on an on-screen KeyboardView into KeyEvents. They go to the EditText set with
 * registerInput or, when none is set, to the activity given at construction. Presses, releases and
 * swipes do nothing.
 */
package mm.android.views;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.widget.EditText;

public abstract class CustomKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
  private Activity mActivityContext = null;
  private EditText inputField;

  public CustomKeyboardActionListener(Activity context) {
    mActivityContext = context;
  }

  @Override
  public void onPress(int primaryCode) {
  }

  @Override
  public void onRelease(int primaryCode) {
  }

  @Override
  public void onKey(int primaryCode, int[] keyCodes) {
    long eventTime = System.currentTimeMillis();
    // Only an ACTION_DOWN event is built. It uses primaryCode as the key code, no repeat,
    // caps-lock meta state, and flags marking a soft keyboard that keeps touch mode.
    KeyEvent event =
        new KeyEvent(
            eventTime,
            eventTime,
            KeyEvent.ACTION_DOWN,
            primaryCode,
            0,
            KeyEvent.META_CAPS_LOCK_ON,
            0,
            0,
            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
    if (inputField == null) {
      mActivityContext.dispatchKeyEvent(event);
    } else {
      inputField.dispatchKeyEvent(event);
    }
  }

  @Override
  public void onText(CharSequence text) {
    // This constructor builds a multi-character event that carries the text itself. The text is
    // upper-cased in the default locale first, so "abc" is sent as "ABC".
    KeyEvent event =
        new KeyEvent(
            System.currentTimeMillis(),
            text.toString().toUpperCase(),
            0,
            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
    if (inputField == null) {
      mActivityContext.dispatchKeyEvent(event);
    } else {
      inputField.dispatchKeyEvent(event);
    }
  }

  @Override
  public void swipeLeft() {}

  @Override
  public void swipeRight() {}

  @Override
  public void swipeDown() {}

  @Override
  public void swipeUp() {}

  /**
   * Passing null sends later keys to the activity again.
   */
  public void registerInput(EditText editText) {
    inputField = editText;
  }
}
