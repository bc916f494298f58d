/*
 * Drives the route planner screen through its UI and checks the engine's route after each step.
 * setUp clears preferences with both tutorial flags off, empties the route, sends a GPS fix at
 * speed 0, deletes stored route files and opens the planner. Points are chosen by pick(), which
 * takes the SelectLocationActivity launch the planner asked for, fills in coordinates on the
 * picker's last tab, confirms, and feeds the result back while the planner is paused. rows() reads
 * the titles on screen and engineRoute() the engine's points, so each test can compare the two; a
 * GPS speed above 0 makes the planner refuse edits.
 */
package mm.android.route;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mm.android.data.AddressModel;
import mm.android.helper.Conf;
import mm.android.search.Dialogs;
import mm.android.search.SelectLocationActivity;
import mm.android.utils.Utils;
import mm.host.Start;
import mm.natives.NativesTools;
import mm.natives.route.RouteManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route planner RouteActivity with RoutePresenter on the engine stand-in, started as
 * the map screen's drawer starts it; its points are picked through SelectLocationActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    /**
     * Kept so pick can pause and resume the planner around the picker.
     */
    private ActivityController<RouteActivity> controller;
    private RouteActivity activity;

    @Before
    public void setUp() {
        Start.online();
        Start.engine();
        Utils.getSharedPrefs(Start.app()).edit().clear()
                .putBoolean("show_route_view_tutorial", false).putBoolean("show_route_point_drag_tutorial", false).commit();
        RouteManager.clearRoute();
        gps(0); // standing
        // Routes saved by earlier tests are removed so the save test starts with none stored.
        for (String path : RouteManager.getStoredRoutes()) {
            new File(path).delete();
        }
        open();
    }

    private void open() {
        controller = Robolectric.buildActivity(RouteActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix at the engine's start place, at this speed. */
    private static void gps(int kmh) {
        // Only the speed field changes between calls; the other fields are the same each time
        // apart from the current time.
        NativesTools.SendGpsData(1, "RMC:" + System.currentTimeMillis() + ":52229676:21012229:100:" + kmh + ":90:5:8:");
    }

    private void tap(int id) {
        // Each tap drains the main looper so the click's posted work is done before the next
        // check.
        activity.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.route_points);
    }

    private View row(int position) {
        // Works only for rows the RecyclerView has laid out; an unbound position gives null and a
        // NullPointerException.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the rows shown. */
    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The names of the engine's route points, start first. */
    private static List<String> engineRoute() {
        List<String> names = new ArrayList<>();
        for (AddressModel a : RouteManager.getRoute().getPoints()) {
            // The engine's integer coordinates, e.g. longitude 19.94 reads as 19940000, so each
            // entry is x,y.
            names.add(a.getX() + "," + a.getY());
        }
        return names;
    }

    /**
     * The picker the planner opened: the point is given on its coordinates page and handed back,
     * the planner paused meanwhile as under the picker.
     */
    private void pick(String title, String lon, String lat) {
        // Start.next gives the activity the planner started for a result, or null when it started
        // none.
        ShadowActivity.IntentForResult started = Start.next(activity);
        assertEquals(SelectLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Dialogs.RouteMainDlg.name(), started.intent.getStringExtra(SelectLocationActivity.EXTRA_CALLING_DIALOG));
        assertEquals(title, started.intent.getStringExtra(SelectLocationActivity.EXTRA_ACTIVITY_TITLE));
        // The planner is paused while the picker runs and resumed after the result, as in use, so
        // code run on resume sees the new point.
        controller.pause();
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, started.intent).setup().get();
        TabLayout tabs = picker.findViewById(R.id.tabs);
        // The last tab is the coordinates page holding the longitude and latitude fields.
        tabs.getTabAt(tabs.getTabCount() - 1).view.performClick();
        idle();
        ((EditText) picker.findViewById(R.id.d_longitude)).setText(lon);
        ((EditText) picker.findViewById(R.id.d_latitude)).setText(lat);
        picker.findViewById(R.id.search_confirm_btn).performClick();
        idle();
        // The picker's result code and intent are delivered to the planner as its activity result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
        idle();
    }

    /** A via point picked and added exactly (the planner asks how). */
    private void addVia(String lon, String lat) {
        tap(R.id.add_via_btn);
        pick("Select a via point", lon, lat);
        // The negative button of the dialog that asks how to add the via is the choice that adds
        // the point exactly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        idle();
    }

    /** Types a name in the planner's TextEnterDlg on its own keyboard and presses OK. */
    private void name(String text) {
        // The dialog is found by its fragment tag; the field is touched before typing, then the OK
        // key on the dialog's own keyboard is pressed.
        Dialog dlg = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("route_text_enter_dlg")).getDialog();
        EditText field = dlg.findViewById(R.id.input_field);
        Start.touch(field);
        field.setText(text);
        assertTrue(Start.pressKey(dlg.getWindow().getDecorView(), "OK"));
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pointsArePickedReorderedAndRemovedThenTheRouteIsCalculated() {
        // A fresh planner shows the current position as the start and an empty destination row.
        assertEquals(List.of("Current position", "Add destination"), rows());
        tap(R.id.add_via_btn);
        // A via point needs an end first: the planner shows a message and starts no picker.
        assertEquals(activity.getString(R.string.route_select_end_first_msg), toast());
        assertNull(Start.next(activity));

        row(1).performClick();
        pick("Select the destination", "19.94", "50.06");
        row(0).performClick();
        // The start is picked after the end, replacing the current position.
        pick("Select the start", "14.44", "50.08");
        addVia("17.0", "51.1");
        assertEquals(List.of("E 14.44° N 50.08°", "E 17.0° N 51.1°", "E 19.94° N 50.06°"), rows());
        assertEquals(List.of("14440000,50080000", "17000000,51100000", "19940000,50060000"), engineRoute());

        // Dragging the second row onto the first swaps start and via in the engine as well as on
        // screen.
        Start.drag(row(1), row(0));
        idle();
        assertEquals(List.of("17000000,51100000", "14440000,50080000", "19940000,50060000"), engineRoute());
        assertEquals(List.of("E 17.0° N 51.1°", "E 14.44° N 50.08°", "E 19.94° N 50.06°"), rows());

        row(1).findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(List.of("E 17.0° N 51.1°", "E 19.94° N 50.06°"), rows());

        // Navigate closes the planner and leaves the route status NAVIGATING.
        tap(R.id.navigate_btn);
        assertTrue(activity.isFinishing());
        assertEquals(RouteManager.RouteStatus.NAVIGATING, RouteManager.getRouteStatus());
    }

    @Test
    public void removingTheLastViaLeavesStartAndEndWithTheirOwnTexts() {
        row(1).performClick();
        pick("Select the destination", "19.94", "50.06");
        addVia("14.44", "50.08");
        addVia("17.0", "51.1");
        // Deleting the second via leaves one; deleting that one too must bring back the plain
        // start and end rows.
        row(2).findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(List.of("Current position", "E 14.44° N 50.08°", "E 19.94° N 50.06°"), rows());
        row(1).findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(List.of("Current position", "E 19.94° N 50.06°"), rows());
        // the end has no town: no summary (not the removed via's)
        assertEquals(View.GONE, row(1).findViewById(R.id.summary).getVisibility());
        // With only start and end left, the end row has no delete button.
        assertEquals(View.GONE, row(1).findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void routeIsNotChangedWhileDrivingAlongIt() {
        row(1).performClick();
        pick("Select the destination", "19.94", "50.06");
        addVia("17.0", "51.1");
        // 60 km/h counts as driving; from here on every edit is refused.
        gps(60);
        List<String> route = engineRoute();
        String refused = activity.getString(R.string.route_edit_not_enabled_msg);

        // Each edit below (picking the start, dragging, deleting, reversing and adding a via) must
        // leave the engine route unchanged.
        row(0).performClick();
        assertEquals(refused, toast());
        assertNull(Start.next(activity));
        // The toast is reset so the check after the drag proves the drag raised the message
        // itself.
        ShadowToast.reset();
        Start.drag(row(1), row(0));
        idle();
        assertEquals(refused, toast());
        assertEquals(List.of("Current position", "E 17.0° N 51.1°", "E 19.94° N 50.06°"), rows());
        row(1).findViewById(R.id.delete_btn).performClick();
        menu(R.id.route_revert);
        tap(R.id.add_via_btn);
        assertNull(Start.next(activity));
        assertEquals(route, engineRoute());

        gps(0); // stopped: the route can be changed again
        // Once stopped, reversing works: the old end becomes the engine route's first point.
        menu(R.id.route_revert);
        assertEquals("19940000,50060000", engineRoute().get(0));
    }

    @Test
    public void routeIsSavedUnderATypedNameAndSharedAsATrsFile() throws Exception {
        menu(R.id.route_save);
        // Saving an empty route is refused with a message.
        assertEquals(activity.getString(R.string.route_is_empty_msg), toast());
        row(1).performClick();
        pick("Select the destination", "19.94", "50.06");

        menu(R.id.route_save);
        // An empty name is refused and nothing is stored.
        name("");
        assertEquals(activity.getString(R.string.route_invalid_name_msg), toast());
        assertTrue(RouteManager.getStoredRoutes().isEmpty());
        menu(R.id.route_save);
        name("Trip");
        // The name is stored upper-cased with the .trs extension in the add-ins folder.
        assertTrue(new File(Conf.getMapaAddinsPath(), "TRIP.trs").exists());
        menu(R.id.route_save);
        // trip matches TRIP regardless of case, so the planner asks before overwriting.
        name("trip");
        assertEquals(activity.getString(R.string.route_overwrite_prompt, "TRIP"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        menu(R.id.route_share);
        // Sharing writes a copy, not upper-cased, under routes in the files folder and offers it
        // through a chooser.
        name("trip-copy");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The chooser's EXTRA_INTENT holds the send intent, whose stream is the file's content uri
        // under the app's provider.
        assertEquals("content://com.brimedor.mapamap/routes/trip-copy.trs", uri.toString());
        File shared = new File(Conf.getFilesDir(), "routes/trip-copy.trs");
        // The shared file holds exactly the route XML RouteManager produces, read as UTF-8.
        assertEquals(RouteManager.convertRouteToXml(), new String(Files.readAllBytes(shared.toPath()), "UTF-8"));
    }
}
