/*
 * Checks that a listener registered with OptionManager is told of single option changes, and of
 * whole categories after restoreDefaults, only once the main looper runs. It also checks that the
 * listener hears nothing after it is removed.
 */
package mm.android.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's option changes as the settings screens hear them. */
@RunWith(RobolectricTestRunner.class)
public class OptionManagerTest {

    @Test
    public void listenersHearOptionsAndWholeCategoriesOnTheMainThreadUntilRemoved() {
        Start.online();
        Start.engine();
        final List<String> heard = new ArrayList<>();
        OptionManager.OptionChangeListener listener = new OptionManager.OptionChangeListener() {
            @Override
            public void onCategoryChanged(String category) {
                heard.add(category);
            }

            @Override
            public void onOptionChanged(String category, String option) {
                heard.add(category + "/" + option);
            }
        };
        // Removed in finally, so a failed assert does not leave the listener registered for the
        // steps after the block.
        OptionManager.addOptionSetListener(listener);
        try {
            OptionManager.setOptionBoolean(OptionManager.MAP_CAT, OptionManager.MAP_VIEW_3D_OPT, true);
            assertTrue(heard.isEmpty()); // the engine's report waits for the main thread
            shadowOf(Looper.getMainLooper()).idle();
            // A single option arrives through onOptionChanged as category/option, and the 3D view
            // mode reads back once the looper has run.
            assertEquals(Arrays.asList("Map/MapView3D"), heard);
            assertEquals(OptionManager.MAP_VIEW_MODE_3D, OptionManager.getMapViewMode());

            heard.clear();
            // containsAll allows categories beyond these three; the view mode is back to 2D.
            OptionManager.restoreDefaults(); // every category at once
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(heard.containsAll(Arrays.asList("Map", "SoundVideo", "Gps")));
            assertEquals(OptionManager.MAP_VIEW_MODE_2D, OptionManager.getMapViewMode());
        } finally {
            OptionManager.removeOptionSetListener(listener);
        }
        heard.clear();
        // Any option change would do here: after removal nothing reaches the listener, even once
        // the looper runs.
        OptionManager.setOptionInt(OptionManager.SOUND_VIDEO_CAT, OptionManager.VOICE_VOLUME_OPT, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }
}
