/*
 * Builds a data folder under the app's files directory, then runs DataChecker on it and reads its
 * three flags as one string. The folder holds an app.inf naming the current version, plus the
 * voice and addins folders. One test checks that the complete set passes. The other removes the
 * parts one by one and checks that each flag drops as its part goes.
 */
package mm.android;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import mm.android.helper.Conf;
import mm.android.utils.IOUtils;
import mm.host.Start;

import static org.junit.Assert.assertEquals;

/** Whether the app, voice and addins data the launcher needs are on disk. */
@RunWith(RobolectricTestRunner.class)
public class DataCheckerTest {

    private File base;

    @Before
    public void setUp() throws IOException {
        base = new File(Start.app().getFilesDir(), "data");
        // The version comes from Conf.getAppVersion(), so the app flag holds whatever the build's
        // version is. The trailing "build 7" does not stop it from passing.
        write("App/app.inf", "MapaMap " + Conf.getAppVersion() + " build 7\n");
        new File(base, "Maps/Komunikaty/pl").mkdirs();
        new File(base, "Maps/MapaMapAddins").mkdirs();
    }

    private void write(String path, String text) throws IOException {
        File f = new File(base, path);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    private String check(File dir) {
        // Joining the three flags into one string lets a failing assertion show all of them at
        // once.
        DataChecker dc = new DataChecker(dir.getPath(), Start.app(), Start.app().getPackageName());
        dc.Check();
        return "app " + dc.hasApp() + " voice " + dc.hasVoiceData() + " addins " + dc.hasAddinsData();
    }

    @Test
    public void completeDataOfThisVersionPasses() {
        assertEquals("app true voice true addins true", check(base));
    }

    @Test
    public void eachMissingPartIsReported() throws IOException {
        // A different version in app.inf makes hasApp false even though the App folder is still
        // there.
        write("App/app.inf", "MapaMap 9.1.0\n");
        IOUtils.recursiveDelete(new File(base, "Maps/Komunikaty"));
        assertEquals("app false voice false addins true", check(base));

        IOUtils.recursiveDelete(new File(base, "App"));
        IOUtils.recursiveDelete(new File(base, "Maps/MapaMapAddins"));
        assertEquals("app false voice false addins false", check(base));

        // A path that no longer exists, here the deleted app.inf, also gives three false flags.
        assertEquals("app false voice false addins false", check(new File(base, "App/app.inf")));
    }
}
