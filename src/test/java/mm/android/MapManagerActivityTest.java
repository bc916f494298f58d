/*
 * Builds a mapset folder named Europe with a countries.txt and a .map file for each of eu, pl and
 * de. It then opens MapManagerActivity with a MAPSET_INFO extra and waits until the file-list
 * request for the serial has been printed and the mapset's licence state is Expired. Helpers read
 * the visible texts of the expandable list, tap a row by its text and check dialogs.
 * returnsRestart presses back and reads the restart extra from the result.
 */
package mm.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mm.android.helper.Conf;
import mm.android.logic.MapStatusEnum;
import mm.android.logic.MapsetInfo;
import mm.android.utils.Constants;
import mm.android.utils.Utils;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maps screen as the drawer opens it, over a mapset on disk; the licence stand-in
 * refuses the file list (51, no files).
 */
@RunWith(RobolectricTestRunner.class)
public class MapManagerActivityTest {

    /**
     * The serial appears in the map info, in the selected_map extra, in the logged request and in
     * the api_state_ preference key.
     */
    private static final String SERIAL = "ABCDEF123456";
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    private PrintStream out;
    private File mapset;
    private MapManagerActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        Start.online();
        Start.servers();
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        mapset = new File(Conf.getMapComponentPath(), "Europe");
        // countries.txt names the areas under an [en] section. eu has no name and gets no row of
        // its own. Czechia has a name but no folder on disk.
        write(new File(mapset, "countries.txt"), "[en]\npl=Poland\ncz=Czechia\nde=Germany\n");
        for (String area : new String[] {"eu", "pl", "de"}) {
            write(new File(mapset, area + "/" + area + ".map"), area);
        }
        out = System.out;
        System.setOut(new PrintStream(seen, true));
        // as MapaMapActivity's drawer item nav_maps starts it, with the engine's map info:
        // the mapset with base area eu, Poland and Germany installed, Czechia not
        Intent intent = new Intent(Start.app(), MapManagerActivity.class)
                .putExtra(Constants.MAPSET_INFO, SERIAL + "^Europe^2^3^3^eu^2^pl^2^cz^0^de^2$3")
                .putExtra("selected_map", SERIAL);
        activity = Robolectric.buildActivity(MapManagerActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.map_list);
        // Both the request and the Expired state must be reached before any test body runs, so
        // every test starts from the refused licence.
        await(() -> seen.toString().contains("/draco/ws/pris/fl numerSeryjny=" + SERIAL)
                && mapsetInfo().getLicState() == MapStatusEnum.LicState.Expired);
    }

    @After
    public void tearDown() {
        System.setOut(out);
        out.print(seen);
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Each round gives 100 ms of looper time and 20 ms of real time, up to 500 rounds. If done
        // never holds, the wait fails with the captured output.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("not reached; the stand-in saw:\n" + seen, done.getAsBoolean());
        // Laying the list out at a fixed 360 by 640 after each wait turns the adapter's current
        // data into child rows, which collect and tapRow read.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
    }

    private MapsetInfo mapsetInfo() {
        return (MapsetInfo) list.getExpandableListAdapter().getGroup(0);
    }

    private List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Only TextViews that are shown are collected; hidden labels are left out of the compared
        // lists.
        if (v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private void tapRow(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                // The position passed is the flat adapter position, the first visible position
                // plus the child index, because the list's children are only the rows on screen.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + shownTexts());
    }

    private Dialog shownDialog(int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(message),
                ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        return d;
    }

    private boolean returnsRestart() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // In both tests, back finishes with RESULT_OK. Whether maps changed is carried only by the
        // restart extra, which reads false when absent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBooleanExtra("restart", false);
    }

    @Test
    public void listsTheMapsetsAreasAndDeletesAnInstalledOneFromDisk() throws Exception {
        // The expected order is the mapset name, the serial, then the areas pl, cz, de. Czechia is
        // not installed, so the download label follows its name.
        assertEquals(Arrays.asList("Europe", SERIAL, "Poland", "Czechia",
                activity.getString(R.string.map_ico_download_desc), "Germany"), shownTexts());

        tapRow("Germany");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reg_maps_delete_prompt, "Germany"),
                ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.btn_positive).performClick();
        // The test waits until the de area reports NotInstalled before it checks the disk.
        await(() -> mapsetInfo().getMapArea("de").getMapState() == MapStatusEnum.MapState.NotInstalled);

        assertFalse(new File(mapset, "de").exists());
        // Germany now shows the download label like Czechia, while the pl and eu files stay on
        // disk.
        assertEquals(Arrays.asList("Europe", SERIAL, "Poland", "Czechia", activity.getString(R.string.map_ico_download_desc),
                "Germany", activity.getString(R.string.map_ico_download_desc)), shownTexts());
        assertTrue(new File(mapset, "pl/pl.map").exists());
        assertTrue(new File(mapset, "eu/eu.map").exists());
        // Deleting an area makes the result ask the caller to restart.
        assertTrue(returnsRestart());
    }

    @Test
    public void refusedFileListMarksTheLicenceExpiredAndOffersNoDownload() throws Exception {
        ImageView icon = list.getChildAt(0).findViewById(R.id.mapset_ico);
        assertEquals(R.drawable.map_state_expired, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The default of true makes this fail if the key was never written, so the refusal must
        // have stored false.
        assertFalse(Utils.getSharedPrefs(activity).getBoolean("api_state_" + SERIAL, true));

        tapRow("Czechia");
        // With the licence expired, an area that is not installed offers no action, only the
        // reg_maps_no_action message.
        shownDialog(R.string.reg_maps_no_action).cancel();

        tapRow("Europe");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(activity.getString(R.string.map_action_remove), activity.getString(R.string.map_action_info)),
                shownTextsOf(menu));
        // Nothing was changed, so no restart is asked and de/de.map is still on disk.
        assertFalse(returnsRestart());
        assertTrue(new File(mapset, "de/de.map").exists());
    }

    private static List<String> shownTextsOf(Dialog d) {
        // The menu is expected to be a framework AlertDialog with a list. Items are read from its
        // adapter, so items off screen count too.
        android.widget.ListView items = ((android.app.AlertDialog) d).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return texts;
    }
}
