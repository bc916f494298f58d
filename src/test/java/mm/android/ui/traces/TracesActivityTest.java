/*
 * Exercises the traces screen end to end against the running engine. setUp writes two logs under
 * LOGS and builds the activity, and each test drives it through menu items, row buttons and the
 * document picker. The tests then check files on disk, the rows shown, toasts and GPSLogger
 * options. Row titles are the log file names without their extension, and row looks a row up by
 * that title.
 */
package mm.android.ui.traces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mm.android.helper.Conf;
import mm.android.utils.OptionManager;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GPS traces in Maps/LOGS listed, shown, deleted, exported to GPX/KML and imported
 * through the engine stand-in, and recorded by the engine's GPS logger option.
 */
@RunWith(RobolectricTestRunner.class)
public class TracesActivityTest {

    private File logs;
    private TracesActivity activity;

    @Before
    public void setUp() throws Exception {
        Start.online();
        Start.engine();
        // The folder the screen lists; exports and imports land here too, as the asserts on
        // morning.gpx and walk.glog show.
        logs = new File(Conf.getMapComponentPath(), "LOGS");
        // Two RMC lines for morning and one for evening. The second morning line's
        // 50061600:19937400 reappears after GPX export as lat 50.061600, lon 19.937400, so these
        // fields are millionths of a degree.
        write(new File(logs, "morning.glog"), "RMC:1714550400000:50061400:19937000:210:40:90:5:8:\n"
                + "RMC:1714550401000:50061600:19937400:210:42:90:5:8:\n");
        write(new File(logs, "evening.glog"), "RMC:1714663800000:52229700:21012200:100:50:0:5:9:\n");
        // Both logs exist before the activity is built, so its first layout must already list
        // them, as the main test checks first thing.
        activity = Robolectric.buildActivity(TracesActivity.class).setup().get();
    }

    private static void write(File f, String text) throws Exception {
        // Creates LOGS or Download on first use; the result of mkdirs is ignored, so a folder that
        // cannot be made shows up as the stream failing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void idle() {
        // Runs everything queued on the main looper, where clicks and the screen post their
        // follow-up work; without it, asserts would see the state from before that work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private List<String> titles() {
        RecyclerView list = activity.findViewById(R.id.traces);
        List<String> titles = new ArrayList<>();
        // Counts only rows the RecyclerView has laid out as children, which covers every trace
        // here since there are at most three.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        RecyclerView list = activity.findViewById(R.id.traces);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        // The failure lists the titles present, so a missing row shows what the list held instead.
        throw new AssertionError("no row " + title + " in " + titles());
    }

    private void export(int menuId, String trace) {
        menu(menuId);
        // Choosing an export format enters a selection mode, whose buttons must be showing before
        // a row can be checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exportBtns).getVisibility());
        // One click checks the row, so this assumes the row starts unchecked, as it does at the
        // start of each selection.
        row(trace).findViewById(R.id.checkbox).performClick();
        click(R.id.exportBtn);
    }

    private void pick(File file) {
        menu(R.id.importFile);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void tracesAreListedExportedDeletedImportedAndRecorded() throws Exception {
        // setUp's two logs, in whatever order the list puts them.
        assertEquals(2, titles().size());
        assertTrue(titles().containsAll(List.of("morning", "evening")));

        // GPX export writes morning.gpx next to the log; the point asserted is from the second RMC
        // line, so the export goes past the first point.
        export(R.id.exportToGpx, "morning");
        assertTrue(text(new File(logs, "morning.gpx")).contains("<trkpt lat=\"50.061600\" lon=\"19.937400\"/>"));
        assertEquals(View.GONE, activity.findViewById(R.id.exportBtns).getVisibility());
        export(R.id.exportToKml, "morning");
        // KML puts longitude, then latitude, then altitude, here the first RMC line with altitude
        // 0.
        assertTrue(text(new File(logs, "morning.kml")).contains("19.937000,50.061400,0"));
        // Only the checked row is exported.
        assertFalse(new File(logs, "evening.gpx").exists());

        // Deleting asks first; the file goes only once the dialog's positive button is clicked.
        row("evening").findViewById(R.id.deleteBtn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveBtn).performClick();
        idle();
        assertFalse(new File(logs, "evening.glog").exists());
        assertEquals(List.of("morning"), titles());

        File walk = new File(Conf.getBasePath(), "Download/walk.gpx");
        write(walk, "<gpx><trk><trkseg><trkpt lat=\"49.2992\" lon=\"19.9496\"/>"
                + "<trkpt lat=\"49.2995\" lon=\"19.9501\"/></trkseg></trk></gpx>");
        pick(walk);
        // The picked file is copied into LOGS under its own name as well as being converted.
        assertTrue(new File(logs, "walk.gpx").exists());
        // Each GPX trkpt becomes one RMC line in walk.glog: two points give an empty leading piece
        // plus two pieces, three in all, minus one.
        assertEquals(2, text(new File(logs, "walk.glog")).split("RMC:").length - 1);
        assertTrue(titles().contains("walk"));

        TextView label = activity.findViewById(R.id.recordBtnLabel);
        // The record button toggles the engine's recording, and its label follows the state.
        click(R.id.recordBtn);
        assertTrue(OptionManager.isRecordingInProgress());
        assertEquals(activity.getString(R.string.stop_recording_label), label.getText().toString());
        click(R.id.recordBtn);
        assertFalse(OptionManager.isRecordingInProgress());
        assertEquals(activity.getString(R.string.start_recording_label), label.getText().toString());
        // The list now holds morning, walk and the new recording: stopping adds the recorded log.
        assertEquals(3, titles().size());
    }

    @Test
    public void importTakesOnlyKmlOrGpxFilesWithPoints() throws Exception {
        File notes = new File(Conf.getBasePath(), "Download/notes.txt");
        // The content is GPX, yet the .txt name alone gets it refused, and nothing is copied into
        // LOGS.
        write(notes, "<gpx/>");
        pick(notes);
        assertEquals(activity.getString(R.string.wrong_extension_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(logs, "notes.txt").exists());

        File empty = new File(Conf.getBasePath(), "Download/empty.kml");
        // A KML with a Placemark but no coordinates is refused as a trace, and the list keeps
        // setUp's two rows.
        write(empty, "<kml><Placemark><name>nothing</name></Placemark></kml>");
        pick(empty);
        assertEquals(activity.getString(R.string.wrong_trace_file_format), ShadowToast.getTextOfLatestToast());
        assertEquals(2, titles().size());
    }

    @Test
    public void exportNeedsACheckedTraceAndCancelEndsIt() {
        menu(R.id.exportToGpx);
        // Checking and unchecking the same row leaves nothing selected, so export only toasts and
        // selection mode stays open.
        row("morning").findViewById(R.id.checkbox).performClick();
        row("morning").findViewById(R.id.checkbox).performClick();
        click(R.id.exportBtn);
        assertEquals(activity.getString(R.string.no_trace_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exportBtns).getVisibility());

        // Cancel with a row checked exports nothing and restores the normal screen: the record
        // button is back and the checkboxes are hidden.
        row("morning").findViewById(R.id.checkbox).performClick();
        click(R.id.cancelBtn);
        assertEquals(View.GONE, activity.findViewById(R.id.exportBtns).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordBtn).getVisibility());
        assertEquals(View.GONE, row("morning").findViewById(R.id.checkbox).getVisibility());
        assertFalse(new File(logs, "morning.gpx").exists());
    }

    @Test
    public void oneTraceIsShownAndDeletingItClearsTheMap() {
        // Showing a trace points the GPSLogger LogPath option at its log. Showing another replaces
        // it, so one trace is shown at a time, as the two icons confirm.
        row("morning").findViewById(R.id.showBtn).performClick();
        idle();
        assertEquals(new File(logs, "morning.glog").getPath(), OptionManager.getStringOptVal("GPSLogger", "LogPath", ""));
        row("evening").findViewById(R.id.showBtn).performClick();
        idle();
        assertEquals(new File(logs, "evening.glog").getPath(), OptionManager.getStringOptVal("GPSLogger", "LogPath", ""));
        assertEquals(R.drawable.ic_visibility_off_white_24dp, icon(row("morning")));
        assertEquals(R.drawable.ic_visibility_white_24dp, icon(row("evening")));

        // Deleting the trace that is shown also sets LogPath to an empty string.
        row("evening").findViewById(R.id.deleteBtn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        idle();
        assertEquals("", OptionManager.getStringOptVal("GPSLogger", "LogPath", ""));
        assertEquals(List.of("morning"), titles());
    }

    /**
     * Reads which drawable resource the show button's image was created from, telling the shown
     * icon from the hidden one.
     */
    private static int icon(View row) {
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.showBtn)).getDrawable()).getCreatedFromResId();
    }
}
