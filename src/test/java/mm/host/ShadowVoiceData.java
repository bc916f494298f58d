package mm.host;

import android.speech.tts.TextToSpeech;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The host's text-to-speech (not app code; set for all runs in robolectric.properties).
 * Robolectric's shadow knows a language only as available or not, while a phone's engine also
 * answers LANG_MISSING_DATA for a language whose voice data is not installed yet. A language in
 * missingData answers that.
 */
@Implements(TextToSpeech.class)
public class ShadowVoiceData extends ShadowTextToSpeech {

    public static final Set<Locale> missingData = new HashSet<>();

    @Implementation
    @Override
    protected int isLanguageAvailable(Locale locale) {
        return missingData.contains(locale) ? TextToSpeech.LANG_MISSING_DATA : super.isLanguageAvailable(locale);
    }

    @Resetter
    public static void reset() {
        missingData.clear();
        ShadowTextToSpeech.reset();
    }
}
