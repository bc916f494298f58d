/*
 * Callback that receives entered text as a single string.
 */
package mm.android.utils.text;

public interface TextEnteredListener {

  public void onTextEntered(String text);

}
