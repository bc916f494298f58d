/*
 * Tests the broadcast API other apps reach with the APICALL action. Each call puts one command in
 * an intent extra; call() broadcasts it and drains the main looper, and replies() collects the
 * APIRESULT broadcasts sent since a recorded count that carry a given key. A call is handled only
 * when a boolean preference keyed by API_STATE plus the device serial is true, written by api().
 * Some tests start the map screen so the engine runs and then check RouteManager's route; others
 * leave it unstarted to see calls refused. tearDown closes any started map screen through its menu
 * and destroys it.
 */
package mm.android.helper;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.mapview.MapaMapActivity;
import mm.android.mapview.MapaMapActivityTest;
import mm.android.utils.Utils;
import mm.host.Start;
import mm.natives.route.RouteManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broadcast API other apps call, gated by the per-serial API preference. */
@RunWith(RobolectricTestRunner.class)
public class ApiReceiverTest {

    /**
     * Set only by startMap; it stays null in tests that never open the map screen, which tearDown
     * checks.
     */
    private ActivityController<MapaMapActivity> map;

    @Before
    public void setUp() {
        Start.online();
        // All preferences are cleared so each test sets the API switch itself.
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
    }

    @After
    public void tearDown() {
        if (map != null) {
            // A screen already finishing, e.g. after APPCLOSE, is not closed from the menu again.
            if (!map.get().isFinishing()) {
                MapaMapActivityTest.closeFromMenu(map);
            }
            MapaMapActivityTest.destroyRefusingExit(map);
        }
    }

    /** The API switch as the maps manager stores it for this installation's serial. */
    private static void api(boolean on) {
        Utils.getSharedPrefs(Start.app()).edit().putBoolean(ApiReceiver.API_STATE + Utils.getSerial(Start.app()), on).commit();
    }

    private void startMap(boolean apiOn) {
        // The order matters: startMap clears preferences, so the switch is written after it or it
        // would be lost.
        map = MapaMapActivityTest.startMap(); // starts with cleared preferences
        api(apiOn);
    }

    private static int sent() {
        // Counts every broadcast the app has sent so far; used as the start index for replies.
        return shadowOf(Start.app()).getBroadcastIntents().size();
    }

    /** The replies (APIRESULT broadcasts) sent since the given count, holding the key. */
    private static List<Intent> replies(int since, String key) {
        List<Intent> all = shadowOf(Start.app()).getBroadcastIntents();
        List<Intent> r = new ArrayList<>();
        // Only broadcasts after since are examined, so replies to earlier calls in the same test
        // are not counted again.
        for (Intent i : all.subList(since, all.size())) {
            if (ApiReceiver.API_RESULT.equals(i.getAction()) && i.hasExtra(key)) {
                r.add(i);
            }
        }
        return r;
    }

    /** Broadcasts a call as another app does; returns the broadcast count before it. */
    private static int call(Intent extras) {
        int before = sent();
        // Broadcast through the app context as an outside app would; the receiver runs when the
        // main looper is idled.
        Start.app().sendBroadcast(new Intent("com.brimedor.mmapi.intent.APICALL").putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        return before;
    }

    private static Intent goToXy(float lon, float lat) {
        // GOTOXY takes a float array of longitude then latitude, plus a location name.
        return new Intent().putExtra("GOTOXY", new float[] {lon, lat}).putExtra("location_name", "Rynek");
    }

    private static AddressModel end() {
        return RouteManager.getRoute().getEnd();
    }

    @Test
    public void withTheApiOffCallsAreDroppedUnanswered() {
        startMap(false);
        // before comes from the first call, so the checks below cover the replies to both calls.
        int before = call(goToXy(19.94f, 50.06f));
        call(new Intent().putExtra("APPVERSION", ""));
        assertTrue(RouteManager.getRoute().isEmpty());
        assertTrue(replies(before, "ROUTERSTATUS").isEmpty());
        assertTrue(replies(before, "APPVERSION").isEmpty());
    }

    @Test
    public void theVersionIsAnswered() throws Exception {
        api(true);
        // call returns the broadcast count from before sending, which replies uses as its start.
        Intent reply = replies(call(new Intent().putExtra("APPVERSION", "")), "APPVERSION").get(0);
        JSONObject version = new JSONObject(reply.getStringExtra("APPVERSION"));
        // The APPVERSION extra is a JSON object whose appVersion joins the app version and the
        // revision with a colon.
        assertEquals(Conf.getAppVersion() + ":" + Conf.getRevision(), version.getString("appVersion"));
        assertEquals("3.22", version.getString("apiVersion"));
    }

    @Test
    public void callsThatNeedTheEngineAreRefusedBeforeItRuns() {
        api(true);
        // The switch is on but no map screen was started, so the engine is not running and the
        // reply carries APPSTATUS false.
        Intent reply = replies(call(goToXy(19.94f, 50.06f)), "APPSTATUS").get(0);
        assertFalse(reply.getBooleanExtra("APPSTATUS", true));
    }

    @Test
    public void placesAndRoutesReachTheEngineAndTheRouterStatusIsAnswered() {
        startMap(true);
        call(goToXy(19.94f, 50.06f));
        // Coordinates reach the engine scaled by a million, so 19.94 becomes 19940000; the delta
        // of 1 absorbs float rounding.
        assertEquals(19940000, end().getX(), 1);
        assertEquals(50060000, end().getY(), 1);
        assertEquals("Rynek", end().getName());

        // GOTOADDRESS carries a JSON address; it replaces the end point, whose street and number
        // are checked below.
        call(new Intent().putExtra("GOTOADDRESS", "{\"country\":\"Polska\",\"city\":\"Kraków\",\"street\":\"Floriańska\","
                + "\"number\":\"5\",\"postal_code\":\"31-019\",\"navigate\":\"false\"}"));
        assertEquals("Floriańska", end().getStreetName());
        assertEquals("5", end().getStreetNumber());

        // LOADROUTE takes a JSON array of points in route order, and each alias becomes that
        // point's name.
        call(new Intent().putExtra("LOADROUTE", "[{\"longitude\":19.94,\"latitude\":50.06,\"alias\":\"A\"},"
                + "{\"longitude\":19.95,\"latitude\":50.07,\"alias\":\"B\",\"type\":1},"
                + "{\"longitude\":19.96,\"latitude\":50.08,\"alias\":\"C\"}]"));
        List<AddressModel> route = RouteManager.getRoute().getPoints();
        assertEquals(3, route.size());
        assertEquals("A", route.get(0).getName());
        assertEquals("B", route.get(1).getName());
        assertEquals("C", route.get(2).getName());

        int before = call(new Intent().putExtra("ROUTERSTATUS", ""));
        // The router status reply does not come within one idle pass, so the test polls until it
        // appears.
        MapaMapActivityTest.await("the router status", () -> !replies(before, "ROUTERSTATUS").isEmpty());
        // The reply's integer is the ordinal of RouteManager's current route status.
        assertEquals(RouteManager.getRouteStatus().ordinal(), replies(before, "ROUTERSTATUS").get(0).getIntExtra("ROUTERSTATUS", -1));
    }

    @Test
    public void badParametersAreRefused() {
        startMap(true);
        // coordinates: lon,lat pairs within range
        assertEquals(4, replies(call(goToXy(19.94f, 91f)), "ROUTERSTATUS").get(0).getIntExtra("ROUTERSTATUS", -1));
        // An array with one value or none lacks a lon,lat pair and gets the same status.
        int before = call(new Intent().putExtra("GOTOXY", new float[] {19.94f}));
        assertEquals(4, replies(before, "ROUTERSTATUS").get(0).getIntExtra("ROUTERSTATUS", -1));
        before = call(new Intent().putExtra("GOTOXY", new float[0]));
        assertEquals(4, replies(before, "ROUTERSTATUS").get(0).getIntExtra("ROUTERSTATUS", -1));
        assertTrue(RouteManager.getRoute().isEmpty());

        // a route needs a start and an end; the old route is gone either way
        call(goToXy(19.94f, 50.06f));
        before = call(new Intent().putExtra("LOADROUTE", "[{\"longitude\":19.94,\"latitude\":50.06,\"alias\":\"A\"}]"));
        assertEquals(4, replies(before, "ROUTERSTATUS").get(0).getIntExtra("ROUTERSTATUS", -1));
        // Two points are given here, but the first lacks an alias, which is refused as well.
        before = call(new Intent().putExtra("LOADROUTE", "[{\"longitude\":19.94,\"latitude\":50.06},"
                + "{\"longitude\":19.95,\"latitude\":50.07,\"alias\":\"B\"}]"));
        assertEquals(4, replies(before, "ROUTERSTATUS").get(0).getIntExtra("ROUTERSTATUS", -1));
        assertTrue(RouteManager.getRoute().isEmpty());

        // an address lacking a field goes nowhere and is not answered
        before = call(new Intent().putExtra("GOTOADDRESS", "{\"country\":\"Polska\",\"city\":\"Kraków\"}"));
        assertTrue(RouteManager.getRoute().isEmpty());
        assertTrue(replies(before, "ROUTERSTATUS").isEmpty());

        // a route file name must stay inside the add-ins folder
        before = call(new Intent().putExtra("GOTOTRSFILE", "../outside").putExtra("TRS_CONTENT", "<trs/>"));
        assertEquals(4, replies(before, "ROUTERSTATUS").get(0).getIntExtra("ROUTERSTATUS", -1));
        assertFalse(new File(new File(Conf.getMapaAddinsPath()).getParentFile(), "outside.trs").exists());

        // an unknown app mode
        before = call(new Intent().putExtra("APPMODE", 7));
        // An unknown mode number is answered on APPEVENT with -1.
        assertEquals(-1, replies(before, "APPEVENT").get(0).getIntExtra("APPEVENT", 0));
    }

    @Test
    public void appCloseEndsTheRunningApp() {
        startMap(true);
        // Marks the app as started, as launching does, so APPCLOSE has a running app to end.
        MapaMapApp.start(); // as the launcher does
        call(new Intent().putExtra("APPCLOSE", ""));
        // APPCLOSE is handled by starting the map activity with a new intent, which the test
        // delivers by hand.
        Intent close = shadowOf(Start.app()).getNextStartedActivity();
        assertEquals(MapaMapActivity.class.getName(), close.getComponent().getClassName());
        map.newIntent(close); // the map screen is single-task
        // The screen finishes only after the engine reacts, so the test waits for it.
        MapaMapActivityTest.await("the engine's goodbye", map.get()::isFinishing);
    }
}
