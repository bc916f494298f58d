/*
 * Drives SettingsActivity through Robolectric: it opens the activity with each drawer screen key
 * or with none, changes switches, range and seek bars and a list choice, and runs a factory reset.
 * Each change is then checked both in the shown widgets and in what OptionManager and NativesTools
 * read back. Every test starts from the online state and engine set up in setUp, and every
 * activity opened through open() is recorded so that tearDown can close it. Rows are found by
 * their visible title text, touches are sent as down/up pairs at a chosen x, and the main looper
 * is idled after each step that may post work.
 */
package mm.android.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brimedor.mapamap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mm.android.helper.Conf;
import mm.android.settings.ui.RangeSeekBar;
import mm.android.utils.OptionManager;
import mm.host.Start;
import mm.natives.NativesTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screens over the engine's options (the map screen has started the engine). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-mdpi")
public class SettingsActivityTest {

    /**
     * Controllers of every activity open() built, several per test, kept so tearDown can close
     * them all.
     */
    private final List<ActivityController<SettingsActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        Start.online();
        Start.engine();
    }

    @After
    public void tearDown() {
        for (ActivityController<SettingsActivity> c : opened) {
            // Runs the rest of each lifecycle in order on activities that setup() left resumed.
            c.pause().stop().destroy();
        }
    }

    /** Opens Settings as the drawer does: with the screen key, or none for the whole tree. */
    private SettingsActivity open(String key) {
        Intent intent = new Intent(Start.app(), SettingsActivity.class);
        if (key != null) {
            // Without the extra the activity shows the whole tree, titled Settings in the first
            // test.
            intent.putExtra(SettingsActivity.EXTRA_PREF_SCREEN_KEY, key);
        }
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        opened.add(c);
        // Idling after setup lets posted work finish before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Finds the first view under the window whose text equals the title string, failing with that
     * string as message when none is found; callers click it or search inside it as the row.
     */
    private static View row(SettingsActivity a, int title) {
        View v = Start.byText(a.getWindow().getDecorView(), a.getString(title));
        assertNotNull(a.getString(title), v);
        return v;
    }

    /**
     * Sends a down and, 50 ms later, an up at the same point: x from the left edge and ten pixels
     * above the bottom. On a bar 360 px wide, width / 4f gives x = 90.
     */
    private static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() - 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() - 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(SettingsActivity a) {
        // The toolbar title tells which screen is open, and the tests tell screens apart by it
        // alone.
        return a.toolbar.getTitle().toString();
    }

    @Test
    public void eachDrawerKeyOpensItsScreenAndTheTreeLeadsIntoThem() {
        assertEquals("Map", title(open(SettingsActivity.MAP_SETTINGS_SCREEN_PREF_KEY)));
        assertEquals("Navigation", title(open(SettingsActivity.NAVI_SETTINGS_SCREEN_PREF_KEY)));
        SettingsActivity other = open(SettingsActivity.OTHER_SETTINGS_SCREEN_PREF_KEY);
        assertEquals("Sound, display and other", title(other));
        row(other, R.string.settings_factory_reset);

        SettingsActivity tree = open(null);
        assertEquals("Settings", title(tree));
        // Tapping a row in the tree moves the same activity to that sub-screen, and back press
        // returns it to the tree instead of finishing it.
        row(tree, R.string.settings_navi_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Navigation", title(tree));
        row(tree, R.string.settings_speed_camera_warnings);
        tree.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", title(tree));
    }

    @Test
    public void changedPreferencesAreStoredInTheEngineAndReadBack() throws Exception {
        // the engine's voices are the folders of Maps/Komunikaty
        assertTrue(new File(Conf.getBasePath(), "Maps/Komunikaty/English").mkdirs());
        assertTrue(new File(Conf.getBasePath(), "Maps/Komunikaty/Polski").mkdirs());

        SettingsActivity map = open(SettingsActivity.MAP_SETTINGS_SCREEN_PREF_KEY);
        View compass = row(map, R.string.settings_show_compass);
        // The compass starts on; one click on the row flips the switch and stores the value at
        // once, so OptionManager reads it as off straight after.
        assertTrue(((SwitchCompat) compass.findViewById(R.id.switchWidget)).isChecked());
        compass.performClick();
        assertFalse(OptionManager.isCompassTurnedOn());
        RangeSeekBar zoom = row(map, R.string.settings_auto_zoom).findViewById(R.id.range_bar);
        // The default auto-zoom range is 50 to 2000.
        assertEquals(50, zoom.getSelectedMinValue());
        assertEquals(2000, zoom.getSelectedMaxValue());
        // A touch a quarter of the way from the left moves the lower thumb; the test requires only
        // a new minimum above 50 and a multiple of 50, the same minimum in the engine and a
        // maximum still at 2000.
        touch(zoom, zoom.getWidth() / 4f);
        int min = zoom.getSelectedMinValue();
        assertTrue(min > 50 && min % 50 == 0);
        assertEquals(min, OptionManager.getIntOptVal("Map", "MapAutoZoomMin", -1));
        assertEquals(2000, OptionManager.getIntOptVal("Map", "MapAutoZoomMax", -1));

        SettingsActivity other = open(SettingsActivity.OTHER_SETTINGS_SCREEN_PREF_KEY);
        View voice = row(other, R.string.settings_voice);
        // Of the two voice folders made above, English is shown as the selected voice.
        assertEquals("English", ((TextView) voice.findViewById(android.R.id.summary)).getText().toString());
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        View polski = Start.byText(choice.getWindow().getDecorView(), "Polski");
        ListView list = (ListView) polski.getParent();
        // The choice list is reached through the parent of the Polski row, and performItemClick
        // fires its item listener as a tap on that position would.
        list.performItemClick(polski, list.getPositionForView(polski), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Polski", NativesTools.getSelectedVoice());
        SeekBar volume = row(other, R.string.settings_voice_volume).findViewById(R.id.seekbar);
        // Volume starts at 80; a touch a third of the way across must move it, and the engine must
        // hold the new level.
        assertEquals(80, volume.getProgress());
        touch(volume, volume.getWidth() / 3f);
        int level = volume.getProgress();
        assertNotEquals(80, level);
        assertEquals(level, OptionManager.getIntOptVal("SoundVideo", "VoiceVolume", -1));

        // a new screen shows what the engine holds
        map = open(SettingsActivity.MAP_SETTINGS_SCREEN_PREF_KEY);
        assertFalse(((SwitchCompat) row(map, R.string.settings_show_compass).findViewById(R.id.switchWidget)).isChecked());
        assertEquals(min, ((RangeSeekBar) row(map, R.string.settings_auto_zoom).findViewById(R.id.range_bar)).getSelectedMinValue());
        other = open(SettingsActivity.OTHER_SETTINGS_SCREEN_PREF_KEY);
        assertEquals("Polski", ((TextView) row(other, R.string.settings_voice).findViewById(android.R.id.summary)).getText().toString());
        assertEquals(level, ((SeekBar) row(other, R.string.settings_voice_volume).findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void factoryResetRestoresTheEngineDefaultsAndTheShownVolume() {
        // The options are set in the engine before the screen opens, so the volume bar shows 30
        // rather than 80.
        OptionManager.setOptionInt(OptionManager.SOUND_VIDEO_CAT, OptionManager.VOICE_VOLUME_OPT, 30);
        OptionManager.setOptionBoolean(OptionManager.MAP_CAT, OptionManager.MAP_VIEW_3D_OPT, true);
        SettingsActivity other = open(SettingsActivity.OTHER_SETTINGS_SCREEN_PREF_KEY);
        SeekBar volume = row(other, R.string.settings_voice_volume).findViewById(R.id.seekbar);
        assertEquals(30, volume.getProgress());

        row(other, R.string.settings_factory_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_negative).performClick(); // Cancel keeps the options
        assertEquals(30, OptionManager.getIntOptVal(OptionManager.SOUND_VIDEO_CAT, OptionManager.VOICE_VOLUME_OPT, -1));
        row(other, R.string.settings_factory_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second confirm dialog is the latest one, and its positive button carries out the
        // reset.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the reset the engine is back at volume 80 and 2D view, and the screen that is
        // already open shows 80 without being reopened.
        assertEquals(80, OptionManager.getIntOptVal(OptionManager.SOUND_VIDEO_CAT, OptionManager.VOICE_VOLUME_OPT, -1));
        assertEquals(OptionManager.MAP_VIEW_MODE_2D, OptionManager.getMapViewMode());
        assertEquals(80, ((SeekBar) row(other, R.string.settings_voice_volume).findViewById(R.id.seekbar)).getProgress());
    }
}
