/*
 * Drives the map activity under Robolectric and checks what each screen action starts, what
 * reaches RouteManager, OptionManager and TtsPlayer, and what the engine's reports do to the
 * views. The engine answers from its own thread, so any check that depends on it goes through
 * await, which pumps the main looper until the condition holds. The engine and the route last
 * across tests in the JVM, so startMap clears the route before a test uses it, and tearDown closes
 * and destroys any map a test left running. startMap, await, closeFromMenu and destroyRefusingExit
 * are public static and hold no per-test state.
 */
package mm.android.mapview;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brimedor.mapamap.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mm.android.LauncherActivity;
import mm.android.MapManagerActivity;
import mm.android.MapaMapApp;
import mm.android.OfferActivity;
import mm.android.SelectAppActivity;
import mm.android.data.AddressModel;
import mm.android.helper.ApiReceiver;
import mm.android.helper.media.TtsPlayer;
import mm.android.route.RouteActivity;
import mm.android.search.Dialogs;
import mm.android.search.LocationAction;
import mm.android.search.SelectLocationActivity;
import mm.android.settings.AppInfoActivity;
import mm.android.settings.SettingsActivity;
import mm.android.settings.poi.PoiSettingsActivity;
import mm.android.ui.traces.TracesActivity;
import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.android.views.MainView;
import mm.android.views.MapaMapAlertDialog;
import mm.gps.LocationService;
import mm.host.ShadowVoiceData;
import mm.host.Start;
import mm.natives.NativeLocationManager;
import mm.natives.Natives;
import mm.natives.NativesTools;
import mm.natives.route.RouteManager;
import mm.natives.route.navigation.NavigationData;
import mm.natives.route.navigation.NavigationInfoListener;
import mm.natives.route.navigation.RoadData;
import mm.natives.route.navigation.RoadInfoListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen over the engine stand-in, from the map's side. */
@RunWith(RobolectricTestRunner.class)
public class MapaMapActivityTest {

    /**
     * Set by start() or by the permission test; tearDown treats a non-null value as a map that was
     * built and still needs shutting down.
     */
    private ActivityController<MapaMapActivity> controller;
    /**
     * The activity of controller, kept so tests and tearDown can query it without going through
     * controller.get().
     */
    private MapaMapActivity map;

    /** Runs the main looper (and its clock) until ok holds; the engine calls back from its own thread. */
    public static void await(String what, BooleanSupplier ok) {
        // The deadline is 15 s of real time. Each turn moves the looper clock 50 ms but sleeps
        // only 10 ms, so the main thread's clock runs about five times faster than the wall clock,
        // and delayed posts fire well inside the deadline.
        long end = System.currentTimeMillis() + 15000;
        while (!ok.getAsBoolean()) {
            // Fails with the label once the deadline passes, so an engine that never answers ends
            // the test instead of blocking the run.
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            // idleFor runs the queued work and moves the paused looper's clock forward, so delayed
            // runnables such as animations and timers run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives the engine's thread time to post its callbacks to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, so the loop does not spin on after it.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the map screen as the launcher does, with clean preferences, until the engine shows the map. */
    public static ActivityController<MapaMapActivity> startMap() {
        Start.online();
        // commit writes synchronously, so the home address, API switch and options of earlier
        // tests are gone before the activity reads them.
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        // Granted before setup so the map can open the GPS right away, unlike
        // withoutThePermissionTheGpsOpensOnceGranted.
        shadowOf(Start.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out
        // before the engine is awaited.
        ActivityController<MapaMapActivity> c = Robolectric.buildActivity(MapaMapActivity.class).setup();
        MapaMapActivity a = c.get();
        // The unlocked drawer is used as the ready signal.
        await("the map shown", () -> a.drawer.getDrawerLockMode(a.navigationMenu) == DrawerLayout.LOCK_MODE_UNLOCKED);
        // the engine lives on in this JVM between tests: no route from an earlier one
        RouteManager.cancelRoute();
        RouteManager.clearRoute();
        // Both the empty route and the IDLE status are awaited, because the engine applies the
        // cancel and the clear on its own schedule.
        await("no route", () -> RouteManager.getRoute().isEmpty() && RouteManager.getRouteStatus() == RouteManager.RouteStatus.IDLE);
        return c;
    }

    /**
     * Destroys the map screen once the app is finishing. onDestroy then ends the process with
     * System.exit(0): here the JVM refuses that call (a security manager for the moment of the
     * destroy), so the test run goes on. Returns the exit status asked for, -1 for none.
     */
    public static int destroyRefusingExit(ActivityController<MapaMapActivity> c) {
        // Saved so the finally can put it back, leaving exit checks off for the rest of the run.
        SecurityManager before = System.getSecurityManager();
        // A one-slot array lets the anonymous manager store the code; it stays -1 when nothing
        // calls exit.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the ordinary work in destroy, and the later
            // setSecurityManager(before), from failing.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the status and throws instead of exiting, which unwinds out of destroy
                // at the exit call.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // Pause and stop come first so destroy follows the activity's lifecycle order.
            c.pause().stop().destroy();
        } catch (SecurityException e) {
            // the exit refused
        } finally {
            // Restored even when destroy throws something other than the refused exit.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    /** Closes the app from its drawer and waits for the engine's goodbye. */
    public static void closeFromMenu(ActivityController<MapaMapActivity> c) {
        MapaMapActivity a = c.get();
        // Calls the drawer's listener directly with the close item; unlike tapMenu, the drawer
        // need not be open.
        a.onNavigationItemSelected(a.navigationMenu.getMenu().findItem(R.id.nav_close_app));
        // Closing goes through the engine, so finish() happens later on the main looper; the await
        // pumps it until then.
        await("the goodbye", a::isFinishing);
    }

    @After
    public void tearDown() {
        // Skips tests that never built a map or already destroyed it.
        if (controller != null && !map.isDestroyed()) {
            // A map that is already finishing goes straight to destroy.
            if (!map.isFinishing()) {
                closeFromMenu(controller);
            }
            // The exit is refused so the JVM goes on to the remaining tests.
            destroyRefusingExit(controller);
        }
    }

    private void start() {
        controller = startMap();
        map = controller.get();
    }

    private void tapMenu(int id) {
        // performIdentifierAction returns false when no item with that id handled it, so a missing
        // menu entry fails here.
        assertTrue(map.navigationMenu.getMenu().performIdentifierAction(id, 0));
        // Runs what the selection posted, such as starting the next screen, before the test looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult r = Start.next(map);
        // Tests that expect nothing to start call Start.next directly and assert null instead.
        assertNotNull("nothing started", r);
        return r;
    }

    private void assertOpens(Class<?> screen, int requestCode, ShadowActivity.IntentForResult r) {
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        // ShadowActivity records requestCode -1 for a plain startActivity, which is how screens
        // opened without a result are checked.
        assertEquals(requestCode, r.requestCode);
    }

    private String text(int id) {
        // Unchecked cast: the id must name a TextView in the current layout, or this throws.
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** Draws the screen as the display would, which moves the drawer's slide along. */
    private void draw() {
        // The bitmap takes the decor's size, so the decor must already be laid out with a nonzero
        // size.
        View decor = map.getWindow().getDecorView();
        // Drawing calls DrawerLayout's computeScroll, which moves the settling slide on while the
        // looper is paused.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void clickButton(Dialog d, int which) {
        // These dialogs use their own layout, so buttons are found by btn_negative or
        // btn_positive; any value other than BUTTON_NEGATIVE clicks the positive one.
        d.findViewById(which == DialogInterface.BUTTON_NEGATIVE ? R.id.btn_negative : R.id.btn_positive).performClick();
        // Lets the click's posted dismiss and follow-up run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddressModel place(String street, double dLat) {
        double[] here = new double[2];
        // Fills two values: [0] becomes Y, offset by dLat, and [1] becomes X, so each place lies
        // straight along Y from the current location; for example, dLat 0.004 moves only Y, by
        // 0.004.
        NativeLocationManager.getLastLocationCoordinates(here);
        return new AddressModel.Builder().setStreetName(street).setCityName("Testowo")
                .setY(here[0] + dLat).setX(here[1]).build();
    }

    private static AddressModel routeEnd() {
        return RouteManager.getRoute().getEnd();
    }

    private static void assertSamePlace(AddressModel expected, AddressModel actual) {
        // Null fails here, so a missing route end is reported as such; only X and Y are compared,
        // never the street or city.
        assertNotNull(actual);
        assertEquals(expected.getX(), actual.getX());
        assertEquals(expected.getY(), actual.getY());
    }

    private void returnResult(ShadowActivity.IntentForResult r, Intent data) {
        // receiveResult finds the request code from the recorded intent, so onActivityResult sees
        // the code the screen was started with.
        shadowOf(map).receiveResult(r.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent searchResult(AddressModel place, LocationAction action) {
        return new Intent().putExtra("location_search_result", place.toJson()).putExtra("extra_loc_action", action);
    }

    @Test
    public void theEngineStartsOpensTheGpsAndItsFramesAreShown() {
        start();
        // 1 while the engine is running; closingSaysGoodbyeToTheEngineAndEndsTheProcess expects 0
        // once it is released.
        assertEquals(1, Natives.NativeInitialized());
        // the engine's GpsOpen starts the location service
        Intent service = shadowOf(Start.app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());

        // the map view shows the engine's paint block
        MainView view = map.findViewById(R.id.MainView);
        int w = view.getWidth(), h = view.getHeight();
        // The layout must have given the view a size, or the pixel comparison below would compare
        // nothing.
        assertTrue(w > 0 && h > 0);
        await("the engine's frame on the map", () -> {
            // The paint block holds one ARGB int per pixel, row by row, so its length must be w*h;
            // for example, a 480 by 800 view needs 384000 entries.
            int[] px = Natives.GetPaintBlock();
            Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Drawing the view itself shows what the user would see, not only what the engine
            // handed over.
            view.draw(new Canvas(shown));
            return px != null && px.length == w * h && sameColours(px, shown);
        });
    }

    /** The picture as the engine painted it, give or take the canvas' colour rounding. */
    private static boolean sameColours(int[] px, Bitmap shown) {
        // The width of the drawn bitmap fixes how the flat index maps to rows.
        int w = shown.getWidth();
        for (int i = 0; i < px.length; i++) {
            // Index i is column i % w, row i / w; with w 100, i 250 is pixel (50, 2).
            int c = shown.getPixel(i % w, i / w);
            // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha of the ARGB ints.
            for (int shift = 0; shift < 32; shift += 8) {
                // Each channel may differ by up to 8; for example, 0x30 against 0x2A passes with
                // 6, but 0x30 against 0x26 fails with 10.
                if (Math.abs((px[i] >>> shift & 0xff) - (c >>> shift & 0xff)) > 8) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void withoutThePermissionTheGpsOpensOnceGranted() {
        Start.online();
        // Denied before setup, so the map has to ask instead of opening the GPS.
        shadowOf(Start.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        controller = Robolectric.buildActivity(MapaMapActivity.class).setup();
        map = controller.get();
        // The request may come only after the engine has started, so it is awaited.
        await("the permission request", () -> shadowOf(map).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        // The activity's own request code, fed back unchanged below.
        assertEquals(345, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // No location service yet: the GPS stays closed while the permission is missing.
        assertNull(shadowOf(Start.app()).getNextStartedService());

        // Granted on the shadow as well, because calling onRequestPermissionsResult does not
        // change what checkSelfPermission reports.
        shadowOf(Start.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(345, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(LocationService.class.getName(), shadowOf(Start.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensAndEachEntryOpensItsScreen() {
        start();
        map.findViewById(R.id.side_menu_btn).performClick();
        // Each wait turn draws, because the drawer's slide only moves when it is drawn.
        await("the drawer open", () -> {
            draw();
            return map.drawer.isDrawerOpen(map.navigationMenu);
        });

        tapMenu(R.id.nav_search);
        ShadowActivity.IntentForResult r = next();
        assertOpens(SelectLocationActivity.class, 104, r);
        // calling_dialog tells the search screen which dialog asked it; here it is the main view.
        assertEquals(Dialogs.MainViewDlg.name(), r.intent.getStringExtra("calling_dialog"));
        assertEquals(map.getString(R.string.find_address_label), r.intent.getStringExtra("activity_title"));

        // Read before the taps so the extras can be compared with the engine's map info: [0] goes
        // out as mapset_info and [1] as selected_map.
        String[] mapInfo = NativesTools.getMapInfo();
        tapMenu(R.id.nav_maps);
        r = next();
        assertOpens(MapManagerActivity.class, 103, r);
        assertEquals(mapInfo[0], r.intent.getStringExtra("mapset_info"));
        assertEquals(mapInfo[1], r.intent.getStringExtra("selected_map"));
        tapMenu(R.id.nav_shop);
        r = next();
        assertOpens(OfferActivity.class, 102, r);
        assertEquals(mapInfo[0], r.intent.getStringExtra("mapset_info"));
        assertEquals(mapInfo[1], r.intent.getStringExtra("selected_map"));

        tapMenu(R.id.nav_route);
        // -1 means these screens are started without a result.
        assertOpens(RouteActivity.class, -1, next());
        tapMenu(R.id.nav_poi_options);
        assertOpens(PoiSettingsActivity.class, -1, next());
        tapMenu(R.id.nav_my_traces);
        assertOpens(TracesActivity.class, -1, next());
        tapMenu(R.id.nav_about);
        assertOpens(AppInfoActivity.class, -1, next());
        tapMenu(R.id.nav_advanced_options);
        r = next();
        assertOpens(SettingsActivity.class, -1, r);
        // The general settings open with no screen key; the option entries below pass one each.
        assertFalse(r.intent.hasExtra(SettingsActivity.EXTRA_PREF_SCREEN_KEY));
        tapMenu(R.id.nav_map_options);
        assertEquals("pref_map_opt", next().intent.getStringExtra(SettingsActivity.EXTRA_PREF_SCREEN_KEY));
        tapMenu(R.id.nav_route_options);
        assertEquals("pref_navi_opt", next().intent.getStringExtra(SettingsActivity.EXTRA_PREF_SCREEN_KEY));
        // After the entries the drawer must close; drawing lets its slide finish.
        await("the drawer closed", () -> {
            draw();
            return !map.drawer.isDrawerVisible(map.navigationMenu);
        });
    }

    @Test
    public void homeNavigatesWhenSetAndIsPickedWhenNot() {
        start();
        // 0.004 along Y from the current location, so the route end differs from the start.
        AddressModel home = place("Domowa", 0.004);
        Utils.storeStringPref(map, "home_address", home.toJson());
        map.navHomeBtn.performClick();
        // With a home stored, the button starts no screen and sets a route straight to it.
        assertNull(Start.next(map));
        assertSamePlace(home, routeEnd());

        Utils.getSharedPrefs(map).edit().remove("home_address").commit();
        map.navHomeBtn.performClick();
        ShadowActivity.IntentForResult r = next();
        assertOpens(SelectLocationActivity.class, 120, r);
        assertEquals(Dialogs.AddHomeDlg.name(), r.intent.getStringExtra("calling_dialog"));
        assertEquals(map.getString(R.string.add_home_address_label), r.intent.getStringExtra("activity_title"));
        AddressModel picked = place("Nowa", -0.003);
        // The result carries only the place, with no action extra.
        returnResult(r, new Intent().putExtra("location_search_result", picked.toJson()));
        // The pick is both stored as home_address and navigated to.
        assertSamePlace(picked, AddressModel.parseAddress(Utils.getSharedPrefs(map).getString("home_address", "")));
        assertSamePlace(picked, routeEnd());
    }

    @Test
    public void theDrawerTogglesChangeTheEngineOptions() {
        start();
        // The values are read before the toggles so the changes can be checked after.
        int voice = OptionManager.getOptionVal("SoundVideo", "VoiceEnabled");
        int display = OptionManager.getOptionVal("Map", "MapDisplayMode");
        int view3d = OptionManager.getOptionVal("Map", "MapView3D");
        map.navSpeakerBtn.performClick();
        map.navScreenBtn.performClick();
        map.nav2d3dBtn.performClick();
        // The buttons' selected states follow the engine's reports, which come back later, so the
        // wait compares them with OptionManager's getters.
        await("the engine's option reports", () -> map.navSpeakerBtn.isSelected() == OptionManager.isSpeakerOn()
                && map.navScreenBtn.isSelected() == (OptionManager.getDayNightMode() == 0)
                && map.nav2d3dBtn.isSelected() == (OptionManager.getMapViewMode() != 0));
        // VoiceEnabled flips between 0 and 1; for example, 0 becomes 1.
        assertEquals(voice == 0 ? 1 : 0, OptionManager.getOptionVal("SoundVideo", "VoiceEnabled"));
        // Display mode and 3D view only need to change; the test does not fix which value they
        // take.
        assertTrue(display != OptionManager.getOptionVal("Map", "MapDisplayMode"));
        assertTrue(view3d != OptionManager.getOptionVal("Map", "MapView3D"));

        // a long press opens the other options
        map.navSpeakerBtn.performLongClick();
        ShadowActivity.IntentForResult r = next();
        assertOpens(SettingsActivity.class, -1, r);
        assertEquals("pref_other_opt", r.intent.getStringExtra(SettingsActivity.EXTRA_PREF_SCREEN_KEY));
    }

    @Test
    public void theAppSwitchButtonPicksAnAppThenSwitchesToIt() {
        start();
        View button = map.findViewById(R.id.app_switch_btn);
        // Hidden while the API switch and the AppSwitchMsg option are off.
        assertFalse(button.isShown());
        // shown with the API on and its option set
        Utils.getSharedPrefs(map).edit().putBoolean(ApiReceiver.API_STATE + Utils.getSerial(map), true).commit();
        OptionManager.setOption("Automate", "AppSwitchMsg", 1, true);
        // Pausing and resuming makes the map show the button once both settings hold.
        controller.pause().resume();
        assertTrue(button.isShown());

        button.performClick();
        ShadowActivity.IntentForResult r = next();
        assertOpens(SelectAppActivity.class, 109, r);
        Start.installApp("org.example.weather", "Weather");
        Utils.storeStringPref(map, "external_app_package", "org.example.weather"); // as the list stores the pick
        // null data: the pick is read from the stored preference, not from the result.
        returnResult(r, null);
        button.performClick();
        Intent launch = next().intent;
        assertEquals("org.example.weather", launch.getComponent().getPackageName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward instead of starting a
        // new one.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // A long press offers the list again even with an app already stored.
        button.performLongClick();
        assertOpens(SelectAppActivity.class, 109, next());
    }

    @Test
    public void aDoubleTapOpensThePointMenuWhoseActionsReachTheEngine() {
        start();
        MainView view = map.findViewById(R.id.MainView);
        // The middle column and upper third of the view; the second tap lands 60 px lower at a
        // different point.
        float x = view.getWidth() / 2f, y = view.getHeight() / 3f;
        Start.doubleTap(view, x, y);
        View menu = map.findViewById(R.id.context_menu);
        TextView title = map.findViewById(R.id.title);
        // The title is filled in once the engine names the tapped point.
        await("the point menu", () -> title.isShown() && title.getText().length() > 0);
        assertFalse("no route yet: no via", map.findViewById(R.id.add_to_route_btn).isShown());

        map.findViewById(R.id.navigate_btn).performClick();
        AddressModel end = routeEnd();
        assertNotNull(end);
        // Navigate makes a two-point route ending at the tapped point.
        assertEquals(2, RouteManager.getRoute().getPoints().size());

        Start.doubleTap(view, x, y + 60);
        await("the point menu again", () -> map.findViewById(R.id.add_to_route_btn).isShown());
        map.findViewById(R.id.add_to_route_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the point menu's buttons take one click a turn
        List<AddressModel> points = RouteManager.getRoute().getPoints();
        assertEquals(3, points.size());
        // The added point goes in before the end: the first destination stays last, at index 2.
        assertSamePlace(end, points.get(2));

        map.findViewById(R.id.add_to_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input_field)).setText("Ulubione");
        // The negative button is the one that saves the name here; the engine's favourites must
        // then contain it.
        clickButton(name, DialogInterface.BUTTON_NEGATIVE);
        boolean found = false;
        for (AddressModel f : NativeLocationManager.getFavoriteLocations()) {
            // Any favourite with the name counts, so earlier favourites of the same name don't
            // break the check.
            found |= "Ulubione".equals(f.getName());
        }
        assertTrue(found);
        assertNotNull(menu);
    }

    @Test
    public void aChosenSearchResultNavigatesAndAskedFirstDuringNavigation() {
        start();
        map.searchView.performClick();
        ShadowActivity.IntentForResult r = next();
        assertOpens(SelectLocationActivity.class, 104, r);
        AddressModel first = place("Pierwsza", 0.005);
        returnResult(r, searchResult(first, LocationAction.Navigate));
        assertSamePlace(first, routeEnd());
        // Either status counts as navigating.
        await("navigation", () -> RouteManager.getRouteStatus() == RouteManager.RouteStatus.NAVIGATING
                || RouteManager.getRouteStatus() == RouteManager.RouteStatus.SIMULATING);

        // while navigating, a new destination is asked for first
        map.searchView.performClick();
        r = next();
        AddressModel second = place("Druga", -0.005);
        returnResult(r, searchResult(second, LocationAction.Navigate));
        // While navigating, the new result leaves the route alone until the question is answered.
        assertSamePlace(first, routeEnd());
        MapaMapAlertDialog ask = (MapaMapAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button confirms the new destination.
        clickButton(ask, DialogInterface.BUTTON_NEGATIVE);
        assertSamePlace(second, routeEnd());

        // a result for a via point goes before the destination
        map.searchView.performClick();
        AddressModel via = place("Trzecia", 0.002);
        // AddExactViaPoint inserts before the destination, so the points are start, via and
        // destination.
        returnResult(next(), searchResult(via, LocationAction.AddExactViaPoint));
        List<AddressModel> points = RouteManager.getRoute().getPoints();
        assertEquals(3, points.size());
        assertSamePlace(via, points.get(1));
        assertSamePlace(second, points.get(2));
    }

    @Test
    public void theNavigationPanelShowsWhatTheEngineSends() {
        start();
        NavigationData[] nav = new NavigationData[1];
        RoadData[] road = new RoadData[1];
        // One-slot arrays let the lambdas keep the latest report from each listener.
        NavigationInfoListener navListener = data -> nav[0] = data;
        RoadInfoListener roadListener = data -> road[0] = data;
        RouteManager.addNavigationInfoListener(navListener);
        RouteManager.addRoadInfoListener(roadListener);
        // The listeners are removed in finally, because RouteManager outlives the test.
        try {
            RouteManager.navigateToAddress(place("Lipowa", 0.03)); // some 3 km away
            // the panel inflates its navigation layout when the engine switches to navigation
            await("the navigation panel", () -> nav[0] != null && road[0] != null
                    && map.findViewById(R.id.distance_to_end_label) != null && map.findViewById(R.id.distance_to_end_label).isShown());
            // Distance is in metres, shown as km with one decimal: for example, 3046 m gives 3.0,
            // and Locale.US keeps the decimal point.
            String km = String.format(Locale.US, "%.1f", nav[0].getDistanceToEnd() / 1000d);
            assertEquals(km, text(R.id.distance_to_end_label));
            assertEquals("km", text(R.id.distance_to_end_unit_label));
            // The next maneuver is expected at the same distance as the end.
            assertEquals(km, text(R.id.maneuver_distance_label));
            assertEquals(String.valueOf(nav[0].getCurrentSpeed()), text(R.id.speed_label));
            // Time to end is in milliseconds, shown as whole minutes and truncated; for example,
            // 330000 ms shows 5.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(nav[0].getTimeToEnd());
            assertTrue("minutes for 3 km: " + minutes, minutes > 0);
            assertEquals(String.valueOf(minutes), text(R.id.time_to_end_label));
            assertEquals("Lipowa", road[0].getStreetName());
            assertEquals("Lipowa", text(R.id.streetLabel));
            assertTrue(map.findViewById(R.id.roadInfoPanel).isShown());

            // its stop button ends the navigation once confirmed
            map.findViewById(R.id.stopBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The negative button confirms the stop.
            clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
            // The status is IDLE right after the click, while the panel's switch back to the map
            // is awaited.
            assertEquals(RouteManager.RouteStatus.IDLE, RouteManager.getRouteStatus());
            await("the map mode", () -> !map.findViewById(R.id.navigation_panel).isShown());
        } finally {
            RouteManager.removeNavigationInfoListener(navListener);
            RouteManager.removeRoadInfoListener(roadListener);
        }
    }

    /** Installs a speech engine on the phone, found as its CHECK_TTS_DATA activity. */
    private static void addSpeechEngine(String packageName) {
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = packageName;
        // The activity name only needs to be present for the resolve; no such class is launched.
        engine.activityInfo.name = packageName + ".CheckVoiceData";
        engine.activityInfo.applicationInfo = new ApplicationInfo();
        engine.activityInfo.applicationInfo.packageName = packageName;
        // A plain label lets the engine list show the package without loading resources.
        engine.nonLocalizedLabel = packageName;
        // Matched by action only, so every query for CHECK_TTS_DATA finds each added engine.
        shadowOf(Start.app().getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), engine);
    }

    /**
     * Turns speech on as the map does when the engine asks, and checks that the setup starts an
     * engine again. The looper isn't run: the scan's progress dots restart on every frame here,
     * so it would never go idle.
     */
    private static void speechOnAgain(Activity map) {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TtsPlayer.getInstance().setState(TtsPlayer.STATE_ENABLED, map);
        // A new instance proves the setup built a fresh engine rather than reusing the previous
        // one.
        assertNotSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void withoutASpeechEngineSpeechStaysOffWithAnError() {
        start();
        // No engine has been added in this test, so turning speech on ends in the tts_error
        // dialog.
        TtsPlayer.getInstance().setState(TtsPlayer.STATE_ENABLED, map);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.tts_error), ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
        error.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error leaves speech off.
        assertFalse(TtsPlayer.getInstance().isEnabled());
    }

    @Test
    public void theSpeechEngineScanOutlivesAFailedEngineAndEachAnswerEndsTheSetup() {
        start();
        TtsPlayer tts = TtsPlayer.getInstance();
        // Two engines to scan, in the order added.
        addSpeechEngine("com.example.voice");
        addSpeechEngine("com.example.broken");
        // The default locale's voice data is reported missing, which brings the install question
        // later.
        ShadowVoiceData.missingData.add(Locale.getDefault());

        // each engine is started in turn; the second one fails, and the scan still ends
        speechOnAgain(map);
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan.isShowing());
        // onInit is answered by hand, once per engine in turn: success for the first, error for
        // the second; the scan dialog closes after the last answer.
        tts.onInit(TextToSpeech.SUCCESS);
        tts.onInit(TextToSpeech.ERROR);
        assertFalse(scan.isShowing());
        // backing out of the engine list ends the setup, so it can be asked for again
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        speechOnAgain(map);
        tts.onInit(TextToSpeech.SUCCESS);
        tts.onInit(TextToSpeech.ERROR);
        // clickOnItem(0) chooses the first engine listed.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

        // the chosen engine lacks the voice data; backing out of the question ends the setup
        tts.onInit(TextToSpeech.SUCCESS);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // so does the chosen engine failing to start
        speechOnAgain(map);
        tts.onInit(TextToSpeech.ERROR);
        // and the installer being opened
        speechOnAgain(map);
        tts.onInit(TextToSpeech.SUCCESS);
        // The positive button opens the installer, checked by its action.
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadowOf(Start.app()).getNextStartedActivity().getAction());
        // once the voice data is installed, speech turns on with that engine
        ShadowVoiceData.missingData.clear();
        // With data present and the language available, the next success enables speech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        speechOnAgain(map);
        tts.onInit(TextToSpeech.SUCCESS);
        assertTrue(tts.isEnabled());
        // TtsPlayer is a single shared instance, so speech is turned off for the tests after this
        // one.
        tts.setState(0, map); // off
    }

    @Test
    public void aNewerVersionOnTheStorePageIsOffered() throws Exception {
        Start.servers();
        // The page sits at store/apps/details under Start.FILES, the same path the store link
        // checked below ends with.
        File page = new File(Start.FILES, "store/apps/details");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("<html><body><h1>MapaMap</h1><div>Version 10.24.0</div>"
                + "<div>✓ Faster routes<br>✓ New maps</div></body></html>").getBytes(StandardCharsets.UTF_8));
        try {
            start();
            assertTrue(OptionManager.shouldCheckAppUpgrade());
            await("the upgrade prompt", () -> ShadowDialog.getLatestDialog() instanceof MapaMapAlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Deleted in finally so later tests never find the page, even when the wait fails.
            page.delete();
        }
        MapaMapAlertDialog prompt = (MapaMapAlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString();
        // The <br> lines come out as newline-separated text.
        assertTrue(text, text.contains("10.24.0") && text.contains("✓ Faster routes\n✓ New maps"));
        clickButton(prompt, DialogInterface.BUTTON_NEGATIVE);
        Intent store = shadowOf(Start.app()).getNextStartedActivity();
        // Other activities may start first; only the ACTION_VIEW one is the store link.
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(Start.app()).getNextStartedActivity();
        }
        assertNotNull(store);
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.brimedor.mapamap"));
    }

    @Test
    public void closingSaysGoodbyeToTheEngineAndEndsTheProcess() {
        start();
        MapaMapApp.start(); // as the launcher does
        map.findViewById(R.id.side_menu_btn).performClick();
        tapMenu(R.id.nav_close_app);
        await("the engine's goodbye", map::isFinishing);
        // 0 is the status onDestroy asks for when ending the process.
        assertEquals(0, destroyRefusingExit(controller));
        assertEquals("the engine released", 0, Natives.NativeInitialized());
        assertFalse(MapaMapApp.isRunning());
        // The location service started at launch is stopped on close.
        assertEquals(LocationService.class.getName(), shadowOf(Start.app()).getNextStoppedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) Start.app().getSystemService(Context.ALARM_SERVICE);
        // An ordinary close asks for no restart, unlike the restart result below.
        assertNull("no restart asked for", shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aRestartResultSchedulesTheRestartNotification() throws Exception {
        start();
        tapMenu(R.id.nav_maps);
        ShadowActivity.IntentForResult r = next();
        assertOpens(MapManagerActivity.class, 103, r);
        // restart=true from the map manager makes the map close itself and schedule a restart.
        returnResult(r, new Intent().putExtra("restart", true));
        await("the engine's goodbye", map::isFinishing);
        assertEquals(0, destroyRefusingExit(controller));

        // the alarm wakes the boot receiver, which offers to start the app again
        AlarmManager alarms = (AlarmManager) Start.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(restart);
        // send() fires the alarm's PendingIntent as the system would.
        restart.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) Start.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is shown, with the restart prompt.
        assertEquals(1, shown.size());
        assertEquals(map.getString(R.string.app_restart_notification_prompt),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's full-screen intent leads back to the launcher, so the app starts the
        // usual way.
        Intent launch = shadowOf(shown.get(0).fullScreenIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
    }
}
