/*
 * Writes a small route file to the cache directory and opens FileBrowserActivity on it with an
 * ACTION_VIEW intent. It then checks four things: the file was copied byte for byte into the
 * add-ins folder, its name was saved in the shared preferences, LauncherActivity was started in a
 * new task, and the activity finished itself.
 */
package mm.android;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import mm.android.helper.Conf;
import mm.android.utils.Utils;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A .trs opened from another app is copied into the add-ins and the app is started. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    @Test
    public void aViewedRouteFileIsCopiedRememberedAndTheAppStarted() throws Exception {
        Start.online();
        // The preferences are cleared first, so the stored route name can only come from this run.
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        File shared = new File(Start.app().getCacheDir(), "trip.trs");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("<ROUTE><POINT x=\"19937000\" y=\"50061400\"/></ROUTE>".getBytes("UTF-8"));
        }

        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))).setup().get();

        File copy = new File(Conf.getMapaAddinsPath(), "trip.trs");
        // Both files are read whole and compared as text, so any difference in content fails the
        // test.
        assertEquals(new String(Files.readAllBytes(shared.toPath()), "UTF-8"), new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals("trip.trs", Utils.getSharedPrefs(activity).getString("extra_route_file_name", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        // Only the FLAG_ACTIVITY_NEW_TASK bit is checked; other flags on the started intent are
        // ignored.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
