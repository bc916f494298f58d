/*
 * Exercises the saved-routes list through Robolectric. Each test saves routes with RouteManager,
 * opens the list the way the route planner's toolbar action does, and then drives the rows,
 * dialogs and toolbar menu of a RouteListActivity built from that intent. setUp resets shared
 * preferences, the current route and every stored route file, so the list always starts empty.
 * openList keeps the planner controller in a field, so a test can later hand the list's result
 * back to it and resume it. Rows are read through view holders, so the activity must be set up and
 * laid out first.
 */
package mm.android.route;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;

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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mm.android.data.AddressModel;
import mm.android.data.LocationType;
import mm.android.helper.ApiReceiver;
import mm.android.helper.Conf;
import mm.android.utils.Utils;
import mm.host.Start;
import mm.natives.route.RouteManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saved routes, RouteListActivity with RouteListPresenter, opened from the route planner's
 * menu as RouteActivity opens it, on the engine's stored .trs routes.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    /**
     * Planner controller from the latest openList call. It is left paused unless a test delivers a
     * result to it and resumes it.
     */
    private ActivityController<RouteActivity> planner;

    @Before
    public void setUp() {
        Start.online();
        Start.engine();
        // Clearing also drops any API-state flag written by an earlier test, so the import menu
        // item starts hidden. The two tutorial flags are written back as false in the same commit.
        Utils.getSharedPrefs(Start.app()).edit().clear()
                .putBoolean("show_route_view_tutorial", false).putBoolean("show_route_point_drag_tutorial", false).commit();
        // Every file RouteManager reports as stored is deleted, so the names asserted later come
        // only from what the test itself saves.
        RouteManager.clearRoute();
        for (String path : RouteManager.getStoredRoutes()) {
            new File(path).delete();
        }
    }

    /**
     * Runs queued main-looper tasks, so posted UI work such as the list refresh after a delete or
     * an import is applied before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a route from the current position to x/y under this name, as the planner's save does. */
    private static void save(String name, int x, int y) {
        // Only the end is set, as a MAP-type address. saveRoute then stores the route under the
        // name, which the list shows as a row title and keeps as NAME.trs in the addins folder.
        RouteManager.SetEnd(new AddressModel.Builder().setName(name).setX(x).setY(y).setType(LocationType.MAP).build(), false);
        RouteManager.saveRoute(name);
    }

    /** The saved-routes screen the planner's menu opens. */
    private ShadowActivity.IntentForResult openList() {
        // Starts the list by triggering the planner's route_load toolbar action rather than
        // building the list directly. This also checks that the planner asks for
        // RouteListActivity, and the returned intent is the one each test builds the list from.
        planner = Robolectric.buildActivity(RouteActivity.class).setup();
        ((Toolbar) planner.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.route_load, 0);
        ShadowActivity.IntentForResult started = Start.next(planner.get());
        assertEquals(RouteListActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pausing mirrors the planner losing the foreground while the list is on top.
        // savedRouteIsPickedAndLoadedIntoThePlanner resumes it after the result comes back.
        planner.pause();
        return started;
    }

    /**
     * Collects each row's title in adapter order. findViewHolderForAdapterPosition returns null
     * for rows that are not laid out, so this relies on the short lists built here fitting on
     * screen.
     */
    private static List<String> names(RouteListActivity list) {
        RecyclerView view = list.findViewById(R.id.routesRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            names.add(((TextView) view.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private static View row(RouteListActivity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.routesRecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void savedRouteIsPickedAndLoadedIntoThePlanner() {
        // Two routes are saved and the current route is then cleared, so the planner's end after
        // loading must come from the picked route.
        save("LAKE", 19940000, 50060000);
        save("HILLS", 17000000, 51100000);
        RouteManager.clearRoute();
        ShadowActivity.IntentForResult started = openList();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, started.intent).setup().get();
        // The expected order fits both alphabetical and newest-first order. The last-route label
        // shows HILLS, the route saved last.
        assertEquals(List.of("HILLS", "LAKE"), names(list));
        assertEquals("HILLS", ((TextView) list.findViewById(R.id.lastRouteNameLabel)).getText().toString());

        // Clicking the second row finishes the list with the chosen route name as an extra.
        row(list, 1).performClick();
        assertTrue(list.isFinishing());
        assertEquals("LAKE", shadowOf(list).getResultIntent().getStringExtra(RouteListActivity.EXTRA_SELECTED_ROUTE_NAME));
        // The two activities are built separately and are not linked, so the list's result code
        // and intent are delivered to the planner by hand.
        shadowOf(planner.get()).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Resuming and idling lets the planner apply the returned name before its point list is
        // read.
        planner.resume();
        idle();
        RecyclerView points = planner.get().findViewById(R.id.route_points);
        // Row 1 of the planner's points is the end. Its title and X must be LAKE's 19940000, not
        // HILLS's 17000000.
        assertEquals("LAKE", ((TextView) points.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(19940000, RouteManager.getRoute().getEnd().getX());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheRouteFile() {
        save("LAKE", 19940000, 50060000);
        save("HILLS", 17000000, 51100000);
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, openList().intent).setup().get();
        // Row 0 is HILLS, so the confirmation dialog names HILLS.
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete the route HILLS?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // Declining must leave HILLS.trs in the addins folder.
        ask.findViewById(R.id.negativeBtn).performClick();
        assertTrue(new File(Conf.getMapaAddinsPath(), "HILLS.trs").exists());

        // The second attempt confirms. Idling lets the delete, the dialog dismissal and the list
        // refresh run before the file and rows are checked.
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(Conf.getMapaAddinsPath(), "HILLS.trs").exists());
        assertEquals(List.of("LAKE"), names(list));
    }

    @Test
    public void withoutALastRouteItsRowLoadsNothing() throws Exception {
        // With no routes stored, the last-route label is hidden. Tapping its widget only shows the
        // cannot_select_route toast and leaves the list open with RESULT_CANCELED.
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, openList().intent).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.lastRouteNameLabel).getVisibility());
        list.findViewById(R.id.lastRouteWidget).performClick();
        assertEquals(list.getString(R.string.cannot_select_route), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        // a last route whose file gives it no name counts as none
        new File(Conf.getMapaAddinsPath()).mkdirs();
        // The folder is created first because nothing was saved in this test. START-META.trs is
        // then written as the last-route file, with an empty ROUTE element.
        try (FileOutputStream out = new FileOutputStream(new File(Conf.getMapaAddinsPath(), "START-META.trs"))) {
            out.write("<ZXD><ROUTE/></ZXD>".getBytes("UTF-8"));
        }
        // A new list is opened through the planner again, so it reads the freshly written file.
        RouteListActivity nameless = Robolectric.buildActivity(RouteListActivity.class, openList().intent).setup().get();
        assertEquals(View.GONE, nameless.findViewById(R.id.lastRouteNameLabel).getVisibility());
    }

    @Test
    public void importFromDiskIsOfferedOnlyWithTheApiOnAndAddsThePickedRoute() throws Exception {
        save("LAKE", 19940000, 50060000);
        RouteListActivity off = Robolectric.buildActivity(RouteListActivity.class, openList().intent).setup().get();
        // With the API flag unset, the toolbar has no load_file_from_disk item at all, not merely
        // a hidden one.
        assertNull(((Toolbar) off.findViewById(R.id.toolbar)).getMenu().findItem(R.id.load_file_from_disk));

        // The flag's key is API_STATE followed by the device serial. Setting it to true before
        // opening a second list makes the item appear.
        Utils.getSharedPrefs(Start.app()).edit().putBoolean(ApiReceiver.API_STATE + Utils.getSerial(Start.app()), true).commit();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, openList().intent).setup().get();
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.load_file_from_disk).isVisible());
        // The menu action starts a document picker for result with ACTION_OPEN_DOCUMENT.
        menu.performIdentifierAction(R.id.load_file_from_disk, 0);
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        // The picked file is SEA.trs in the Download folder under the base path. Its content holds
        // no name, and the expected new row is SEA, matching the file name.
        File shared = new File(Conf.getBasePath(), "Download/SEA.trs");
        shared.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("<route/>".getBytes("UTF-8"));
        }
        // The picker's answer is simulated as RESULT_OK with the file's URI as data. Idling lets
        // the import finish before the rows are read.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shared)));
        idle();
        assertEquals(List.of("LAKE", "SEA"), names(list));
    }
}
