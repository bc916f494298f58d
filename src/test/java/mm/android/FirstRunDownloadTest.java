/*
 * Drives LauncherActivity through a first run that has a stored serial and the storage permission
 * but no data on disk. The component zips are written under Start.FILES at the path the launcher
 * then requests. System.out is captured so the request log can be checked, and it is printed again
 * in tearDown. One test supplies all three zips and checks the downloads, the unpacked files and
 * the start of MapaMapActivity. The other supplies none and checks that the network error dialog
 * ends the launcher.
 */
package mm.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mm.android.helper.Conf;
import mm.android.mapview.MapaMapActivity;
import mm.android.utils.IOUtils;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With a serial entered and no app, voice or addins data, the launcher downloads the three
 * component zips from the download server stand-in, unzips them and starts the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunDownloadTest {

    /**
     * Collects everything printed during a test; request lines such as "GET ... -> 200" are looked
     * up in it.
     */
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    private PrintStream out;
    private File components;

    @Before
    public void setUp() throws Exception {
        Start.online();
        Start.servers();
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        Utils.storeSerial(Start.app(), "ABCDEF123456");
        shadowOf(Start.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder name is Conf.getAppProduct() and Conf.getAppVersion() joined by a dot.
        components = new File(Start.FILES, "files/android/components/" + Conf.getAppProduct() + "." + Conf.getAppVersion());
        // The folder is deleted before and after each test. Zips from the download test must not
        // reach the error test, which needs them absent.
        IOUtils.recursiveDelete(components);
        out = System.out;
        System.setOut(new PrintStream(seen, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
        // The captured output is printed to the real stdout, so it still shows in the test report.
        out.print(seen);
        IOUtils.recursiveDelete(components);
        Utils.getSharedPrefs(Start.app()).edit().clear().commit(); // Utils keeps its prefs across tests

    }

    private void zip(String name, String... entries) throws IOException {
        components.mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(components, name)))) {
            // entries alternates name and content: {name0, content0, name1, content1, ...}. A name
            // ending in / with empty content is a folder entry. An odd count would read past the
            // end of the array.
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes());
                z.closeEntry();
            }
        }
    }

    /** Starts the launcher as the launcher icon does and runs the app until done says so. */
    private LauncherActivity launch(java.util.function.BooleanSupplier done) throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Each round advances the main looper by 100 ms and then sleeps 20 ms of real time, so
        // background download threads also get to run. After 500 rounds it returns even if done
        // never held, and the assertions report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return launcher;
    }

    @Test
    public void downloadsAndUnzipsTheComponentsThenStartsTheMap() throws Exception {
        zip("App.zip", "App/", "", "App/app.inf", "MapaMap " + Conf.getAppVersion() + "\n");
        zip("Komunikaty.zip", "Komunikaty/", "", "Komunikaty/pl/", "", "Komunikaty/pl/start.ogg", "voice");
        zip("Addins.zip", "MapaMapAddins/", "", "MapaMapAddins/addins.dat", "addins");

        LauncherActivity launcher = launch(() -> shadowOf(Start.app()).peekNextStartedActivity() != null);

        Intent next = shadowOf(Start.app()).getNextStartedActivity();
        assertEquals(MapaMapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        String url = "GET downloads.example /files/android/components/mapamap." + Conf.getAppVersion() + "/";
        for (String zip : new String[] {"App.zip", "Komunikaty.zip", "Addins.zip"}) {
            assertTrue(seen.toString(), seen.toString().contains(url + zip + " -> 200"));
        }
        String base = Conf.getBasePath();
        assertTrue(new File(base, "Maps/Komunikaty/pl/start.ogg").isFile());
        assertTrue(new File(base, "Maps/MapaMapAddins/addins.dat").isFile());
        DataChecker dc = new DataChecker(base, launcher, launcher.getPackageName());
        dc.Check();
        assertTrue(dc.hasApp() && dc.hasVoiceData() && dc.hasAddinsData());
        // A completed component download must leave no licence file on disk.
        assertFalse(IOUtils.isLicOnDisk(launcher));
    }

    @Test
    public void missingComponentsOnTheServerShowTheNetworkError() throws Exception {
        LauncherActivity launcher = launch(() -> ShadowDialog.getLatestDialog() instanceof MapaMapAlertDialog);

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.network_err2),
                ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
        // No zips were written, so the request for App.zip is answered with 404.
        assertTrue(seen.toString().contains("App.zip -> 404"));
        error.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the error dialog finishes the launcher without starting any other screen.
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(Start.app()).getNextStartedActivity());
    }
}
