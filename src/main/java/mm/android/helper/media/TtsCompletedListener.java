/*
 * Callback that TtsPlayer fires each time an utterance finishes.
 */
package mm.android.helper.media;

public interface TtsCompletedListener {
	public void onSpeechCompleted();
}
