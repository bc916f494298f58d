/*
 * Checks that the About activity fills its labels from the app version, the stored preferences, a
 * mapset folder under the base path and texts read through NativesTools.getTextFromPak. It also
 * checks that the licence button opens a dialog holding the licence text. All state is prepared
 * before the activity is built, and the labels are checked straight after setup().
 */
package mm.android.settings;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mm.android.helper.Conf;
import mm.android.utils.Utils;
import mm.host.Start;
import mm.natives.NativesTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen, filled from the app, its preferences and the engine. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    /**
     * Returns the shown text of the view with this id; the cast fails when the id names a view
     * that is not a TextView.
     */
    private static String text(AppInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionSerialTheEnginesMapsetAndTexts() throws Exception {
        Start.online();
        Start.engine();
        // Every stored preference is cleared before the last e-mail is stored, so the user label
        // can only come from this value and no serial is left over.
        Utils.getSharedPrefs(Start.app()).edit().clear().putString("last_email", "jan@example.com").commit();
        // an installed mapset, as the engine finds it
        File mapset = new File(Conf.getBasePath(), "Maps/Polska");
        // mkdirs and createNewFile return false when the entry already exists or cannot be made,
        // so these assertions stop the test rather than let it run on another tree.
        assertTrue(mapset.mkdirs());
        assertTrue(new File(mapset, "countries.txt").createNewFile());

        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("10.23.0", text(about, R.id.app_version_label));
        // After the clear above no serial is stored, so the label shows the no-serial string.
        assertEquals(about.getString(R.string.map_no_serial), text(about, R.id.serial_label));
        assertEquals("Polska", text(about, R.id.map_version_label));
        assertEquals("jan@example.com", text(about, R.id.user_label));
        String copyright = NativesTools.getTextFromPak(2004);
        // The non-empty check keeps the next equality from passing on two empty strings.
        assertFalse(copyright.isEmpty());
        assertEquals(copyright, text(about, R.id.copyrights));

        about.findViewById(R.id.show_licence_btn).performClick();
        // Idling the main looper runs the work the click posted before the latest dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog licence = ShadowDialog.getLatestDialog();
        String licenceText = NativesTools.getTextFromPak(1478);
        assertFalse(licenceText.isEmpty());
        assertEquals(licenceText, ((TextView) licence.findViewById(R.id.dialog_message)).getText().toString());
    }
}
