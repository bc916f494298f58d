/*
 * Drives SelectLocationActivity, the place picker, through its tabs, spinners, dialogs and the
 * keyboard of GetLocationActivity, and checks the place and LocationAction it returns. Each test
 * opens the picker with a calling-dialog name, which decides which tabs appear and whether
 * confirming a place first shows locationActionDlg or finishes at once. Address fields are filled
 * by starting GetLocationActivity from the field tap, touching keys on its CustomKeyboardView and
 * handing its result back to the picker by hand. setUp clears preferences, the route, location
 * history and favourites, so each test starts from a known state.
 */
package mm.android.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mm.android.GetLocationActivity;
import mm.android.data.AddressModel;
import mm.android.data.LocationType;
import mm.android.utils.Utils;
import mm.android.views.CustomKeyboardView;
import mm.host.Start;
import mm.natives.NativeLocationManager;
import mm.natives.poi.PoiHelper;
import mm.natives.route.RouteManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a place and the home pick: SelectLocationActivity started as
 * MapaMapActivity starts it, its pages driven by their views, against the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    /**
     * Fixed ADDRESS places. They serve as navigation destinations in the history test and as a
     * favourite, and the history test compares the returned place with KRAKOW by equals.
     */
    private static final AddressModel KRAKOW = place("Kraków", 19944544, 50049683);
    private static final AddressModel GDANSK = place("Gdańsk", 18646638, 54352025);

    private SelectLocationActivity activity;

    /**
     * Sets only city, country id 1, coordinates and type; every other field keeps the builder's
     * value.
     */
    private static AddressModel place(String city, int x, int y) {
        return new AddressModel.Builder().setCityName(city).setCountryID(1).setX(x).setY(y)
                .setType(LocationType.ADDRESS).build();
    }

    @Before
    public void setUp() {
        Start.online();
        Start.engine();
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        RouteManager.clearRoute();
        // History and favourites are emptied item by item, so the history test's count of two
        // covers only its own destinations.
        for (AddressModel a : NativeLocationManager.getLocationHistoryList()) {
            NativeLocationManager.removeHistoryItem(a);
        }
        for (AddressModel a : NativeLocationManager.getFavoriteLocations()) {
            NativeLocationManager.removeFavoriteLocation(a);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the picker with the extras MapaMapActivity.selectAddress (or RouteActivity) gives. */
    private void open(Dialogs caller) {
        // EXTRA_CALLING_DIALOG carries the Dialogs constant's name, from which the picker chooses
        // its tabs, as callingDialogChoosesThePages checks.
        Intent intent = new Intent(Start.app(), SelectLocationActivity.class)
                .putExtra(SelectLocationActivity.EXTRA_CALLING_DIALOG, caller.name())
                .putExtra(SelectLocationActivity.EXTRA_ACTIVITY_TITLE, "Find");
        activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        idle();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tabs);
    }

    /**
     * Matches a tab by the text of its custom view and clicks the tab's own view. It throws when
     * no tab matches, so a missing tab fails the test by name.
     */
    private void tab(String title) {
        for (int i = 0; i < tabs().getTabCount(); i++) {
            if (title.contentEquals(((TextView) tabs().getTabAt(i).getCustomView()).getText())) {
                tabs().getTabAt(i).view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Items are compared with equals against the name, so the spinner's items must be the
     * displayed country strings.
     */
    private void country(String name) {
        Spinner s = activity.findViewById(R.id.search_country_spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (name.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no country " + name);
    }

    /**
     * Taps an address field, types on GetLocationActivity's own keyboard (OK takes the first
     * match) and hands its result back; returns the GetLocationActivity.
     */
    private GetLocationActivity type(int field, String keys) {
        tap(field);
        // The field tap starts GetLocationActivity for result. Start.next returns that start, and
        // its intent is used both to build the activity and to deliver its result.
        ShadowActivity.IntentForResult started = Start.next(activity);
        GetLocationActivity g = Robolectric.buildActivity(GetLocationActivity.class, started.intent).setup().get();
        CustomKeyboardView kb = g.findViewById(R.id.keyboard);
        // Keys are space-separated labels. An empty string presses no key, which leaves the input
        // blank and shows the unfiltered list.
        for (String key : keys.isEmpty() ? new String[0] : keys.split(" ")) {
            // Scans every key and keeps the last one whose label matches; null labels compare as
            // the empty string.
            Keyboard.Key k = null;
            for (Keyboard.Key each : kb.getKeyboard().getKeys()) {
                k = key.contentEquals(each.label == null ? "" : each.label) ? each : k;
            }
            // A down event and an up event 50 ms apart at the key's centre form a tap. For a key
            // at x 100 with width 40, the touch lands at x 120.
            long t = SystemClock.uptimeMillis();
            kb.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, k.x + k.width / 2f, k.y + k.height / 2f, 0));
            kb.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, k.x + k.width / 2f, k.y + k.height / 2f, 0));
            idle();
        }
        // The result is delivered only once GetLocationActivity has finished, as after OK.
        // Otherwise the caller gets it still open to inspect.
        if (g.isFinishing()) {
            shadowOf(activity).receiveResult(started.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
            idle();
        }
        return g;
    }

    /** The text of the latest toast (Utils.showToast gives its toasts a view of their own). */
    private static String toast() {
        // Toasts with their own view keep the text in toast_message. Plain toasts fall back to
        // ShadowToast's text.
        Toast t = ShadowToast.getLatestToast();
        return t.getView() != null ? ((TextView) t.getView().findViewById(R.id.toast_message)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View dialogView(String tag, int id) {
        // Finds the shown DialogFragment by tag, failing with the tag's name if it is absent, and
        // returns a view from its dialog.
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", d);
        return d.getDialog().findViewById(id);
    }

    /** The picked place and action the picker returned to its caller. */
    private AddressModel result(LocationAction action) {
        // Idles first so the picker can finish. It then requires RESULT_OK and the given action,
        // and parses the place from the LOC_SEARCH_RESULT string.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(action, data.getSerializableExtra(SelectLocationActivity.LOC_EXTRA_ACTION));
        return AddressModel.parseAddress(data.getStringExtra(SelectLocationActivity.LOC_SEARCH_RESULT));
    }

    private static RecyclerView.ViewHolder row(View list, int position) {
        RecyclerView r = (RecyclerView) list;
        // Null when the row is not laid out, so the row helpers suit only visible positions.
        return r.findViewHolderForAdapterPosition(position);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    @Test
    public void addressTypedOnTheKeyboardIsNavigatedTo() {
        open(Dialogs.MainViewDlg);
        country("Poland");
        // In city mode, typing W A R and then OK takes the first of two matches, Warszawa. The
        // extras show that country id 1 and GBCITYMODE were passed for Poland.
        GetLocationActivity towns = type(R.id.search_city_container, "W A R OK");
        assertEquals(1, towns.getIntent().getIntExtra(GetLocationActivity.COUNTRY_FIELD, 0));
        assertEquals(NativeLocationManager.GeocoderMode.GBCITYMODE, towns.getIntent().getSerializableExtra(GetLocationActivity.SEARCH_MODE_KEY));
        assertEquals("WAR", ((TextView) towns.findViewById(R.id.input_field)).getText().toString().toUpperCase());
        assertEquals("2", ((TextView) towns.findViewById(R.id.result_counter)).getText().toString());
        assertEquals("Warszawa", text(R.id.search_city_field));
        // A chosen town enables the street field, which street and number typing need.
        assertTrue(activity.findViewById(R.id.search_street_container).isEnabled());

        type(R.id.search_street_container, "M A R OK");
        assertEquals("Marszałkowska", text(R.id.search_street_field));
        type(R.id.search_number_container, "1 2 OK");
        assertEquals("12", text(R.id.search_number_field));

        // Confirming opens locationActionDlg. Its label starts with street and number, then the
        // town on the next line.
        tap(R.id.search_confirm_btn);
        assertTrue(((TextView) dialogView("locationActionDlg", R.id.address_label)).getText().toString().startsWith("Marszałkowska 12\nWarszawa"));
        dialogView("locationActionDlg", R.id.navigate_btn).performClick();
        AddressModel place = result(LocationAction.Navigate);
        assertEquals("Warszawa", place.getCityName());
        assertEquals("Marszałkowska", place.getStreetName());
        assertEquals("12", place.getStreetNumber());
        assertFalse(place.isEmpty());
    }

    @Test
    public void emptyTownKeepsTheStreetClosedAndListsTheTownsPickedBefore() {
        open(Dialogs.MainViewDlg);
        // Lithuania starts with an empty town, so street and number stay disabled and the street
        // hint reads city_plan_missing. Confirming only toasts select_address_prompt.
        country("Lithuania");
        assertEquals("", text(R.id.search_city_field));
        assertFalse(activity.findViewById(R.id.search_street_container).isEnabled());
        assertFalse(activity.findViewById(R.id.search_number_container).isEnabled());
        assertEquals(activity.getText(R.string.city_plan_missing), ((com.google.android.material.textfield.TextInputLayout)
                activity.findViewById(R.id.search_street_layout)).getHint());
        tap(R.id.search_confirm_btn);
        assertEquals(activity.getString(R.string.select_address_prompt), toast());

        type(R.id.search_city_container, "V I OK");
        assertEquals("Vilnius", text(R.id.search_city_field));
        // Reopening the town field without typing shows one entry, Vilnius, the town picked just
        // before. The chosen place comes back in ADDRESS_OBJECT.
        GetLocationActivity again = type(R.id.search_city_container, "");
        assertEquals("", ((TextView) again.findViewById(R.id.input_field)).getText().toString());
        assertEquals("1", ((TextView) again.findViewById(R.id.result_counter)).getText().toString());
        Start.touch(((ListView) again.findViewById(R.id.address_list)).getChildAt(0)); // a finger on the row picks it
        assertTrue(again.isFinishing());
        assertEquals("Vilnius", ((AddressModel) shadowOf(again).getResultIntent().getParcelableExtra(GetLocationActivity.ADDRESS_OBJECT)).getCityName());
    }

    @Test
    public void historyListsTheEngineDestinationsAndDeletesOne() {
        // Navigating records both places in history, and clearing the route afterwards keeps them.
        // Gdańsk, the later one, is listed first.
        RouteManager.navigateToAddress(KRAKOW);
        RouteManager.navigateToAddress(GDANSK);
        RouteManager.clearRoute();
        open(Dialogs.MainViewDlg);
        tab(activity.getString(R.string.address_history_title));
        View list = activity.findViewById(R.id.recent_locations_list);
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());
        assertEquals("Gdańsk", ((TextView) row(list, 0).itemView.findViewById(R.id.poi_title)).getText().toString());

        // The row's action button opens a dialog, and in it btn_negative removes the entry,
        // leaving only Kraków.
        row(list, 0).itemView.findViewById(R.id.action_btn).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), R.id.btn_negative);
        assertEquals(1, NativeLocationManager.getLocationHistoryList().size());
        assertEquals("Kraków", NativeLocationManager.getLocationHistoryList().get(0).getCityName());

        // Confirming with no row chosen toasts the prompt. After the remaining row is chosen
        // through its description, show_on_map returns a place equal to KRAKOW.
        tap(R.id.search_confirm_btn);
        assertEquals(activity.getString(R.string.select_address_prompt), toast());
        idle();
        row(list, 0).itemView.findViewById(R.id.description_wrapper).performClick();
        tap(R.id.search_confirm_btn);
        dialogView("locationActionDlg", R.id.show_on_map_btn).performClick();
        assertEquals(KRAKOW, result(LocationAction.ShowOnMap));
    }

    @Test
    public void favouriteIsRenamedAndDeleted() {
        NativeLocationManager.addFavoriteLocation("Wawel", KRAKOW);
        open(Dialogs.MainViewDlg);
        tab(activity.getString(R.string.favorite_places));
        View list = activity.findViewById(R.id.list);

        // The action button opens a popup menu. In the rename dialog, btn_negative applies the
        // typed name both to the stored favourite and to the visible row.
        row(list, 0).itemView.findViewById(R.id.action_btn).performClick();
        popupItem(activity.getString(R.string.search_menu_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_field)).setText("Castle");
        click(rename, R.id.btn_negative);
        assertEquals("Castle", NativeLocationManager.getFavoriteLocations().get(0).getName());
        assertEquals("Castle", ((TextView) row(list, 0).itemView.findViewById(R.id.poi_title)).getText().toString());

        // Delete goes through the same popup, and btn_negative in its confirmation removes the
        // favourite.
        row(list, 0).itemView.findViewById(R.id.action_btn).performClick();
        popupItem(activity.getString(R.string.search_menu_delete));
        click(ShadowDialog.getLatestDialog(), R.id.btn_negative);
        assertTrue(NativeLocationManager.getFavoriteLocations().isEmpty());
    }

    /** Taps an item of the shown popup menu. */
    private static void popupItem(String title) {
        // Searches each popup root for views with the title text and takes the first one. It then
        // climbs the parents to the direct child of an AdapterView and clicks that item by
        // position and id, and throws if no root yields one.
        idle();
        for (View root : Start.popups()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            for (View v = found.isEmpty() ? null : found.get(0); v != null; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> menu = (AdapterView<?>) v.getParent();
                    int position = menu.getPositionForView(v);
                    menu.performItemClick(v, position, menu.getItemIdAtPosition(position));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    @Test
    public void poiCategorySearchListsItsPointsAndOpensTheirInfo() {
        open(Dialogs.PoiSearchDlg);
        // PoiSearchDlg shows a single tab. Picking the Fuel category and tapping functional_btn
        // runs the search.
        assertEquals(1, tabs().getTabCount());
        Spinner category = activity.findViewById(R.id.poi_search_category_spinner);
        for (int i = 0; i < category.getCount(); i++) {
            if ("Fuel".equals(category.getItemAtPosition(i))) {
                category.setSelection(i);
            }
        }
        idle();
        tap(R.id.functional_btn);
        RecyclerView list = activity.findViewById(R.id.poi_locations_list);
        // Nine points are expected. Each of the first three summaries must start with one of three
        // fuel kinds followed by a comma and more text.
        assertEquals(9, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            String summary = ((TextView) row(list, i).itemView.findViewById(R.id.poi_summary)).getText().toString();
            assertTrue(summary, summary.matches("(Petrol station|LPG station|EV charging), .*"));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_confirm_btn).getVisibility());

        String name = ((TextView) row(list, 0).itemView.findViewById(R.id.poi_title)).getText().toString();
        // A row's action button opens poiInfoDlg, showing the same name as the row.
        row(list, 0).itemView.findViewById(R.id.action_btn).performClick();
        idle();
        assertEquals(name, ((TextView) dialogView("poiInfoDlg", R.id.name)).getText().toString());
    }

    @Test
    public void poiSearchWithoutResultsSaysSo() {
        // User visibility with a name matching nothing gives the no_results toast, hides the
        // result container and makes confirm invisible.
        open(Dialogs.PoiSearchDlg);
        ((Spinner) activity.findViewById(R.id.poi_search_visibility_spinner)).setSelection(PoiHelper.PoiVisibilityOption.User.ordinal());
        ((EditText) activity.findViewById(R.id.poi_search_name)).setText("no such point");
        idle();
        tap(R.id.functional_btn);
        assertEquals(activity.getString(R.string.no_results), toast());
        assertEquals(View.GONE, activity.findViewById(R.id.result_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_confirm_btn).getVisibility());
    }

    @Test
    public void typedCoordinatesGiveAPlaceAndOutOfRangeIsRefused() {
        open(Dialogs.MainViewDlg);
        tab(activity.getString(R.string.coordinates_search));
        EditText latitude = activity.findViewById(R.id.d_latitude);
        ((EditText) activity.findViewById(R.id.d_longitude)).setText("19.5");
        // Latitude 95 is out of range. The field gets coordinate_input_error, the prompt is
        // toasted and no action dialog is added.
        latitude.setText("95");
        tap(R.id.search_confirm_btn);
        assertEquals(activity.getString(R.string.coordinate_input_error), latitude.getError().toString());
        assertEquals(activity.getString(R.string.select_address_prompt), toast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("locationActionDlg"));

        latitude.setText("50.25");
        tap(R.id.search_confirm_btn);
        dialogView("locationActionDlg", R.id.navigate_btn).performClick();
        AddressModel place = result(LocationAction.Navigate);
        // Degrees become millionths: longitude 19.5 gives x 19500000, latitude 50.25 gives y
        // 50250000, and the place is of type MAP.
        assertEquals(19500000, place.getX());
        assertEquals(50250000, place.getY());
        assertEquals(LocationType.MAP, place.getType());
    }

    @Test
    public void homePickReturnsTheAddressWithoutAskingForAnAction() {
        // AddHomeDlg shows one tab and hides navigate_btn. Confirming a town finishes at once with
        // the Unspecified action and no action dialog.
        open(Dialogs.AddHomeDlg);
        assertEquals(1, tabs().getTabCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.navigate_btn).getVisibility());
        country("Germany");
        type(R.id.search_city_container, "B E R OK");
        tap(R.id.search_confirm_btn);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("locationActionDlg"));
        assertEquals("Berlin", result(LocationAction.Unspecified).getCityName());
    }

    @Test
    public void callingDialogChoosesThePages() {
        // MainViewDlg shows all six tabs in this order. FavMainDlg shows four, with points of
        // interest second, and StartUpDlg shows none.
        String[] all = {"Search", "History", "Favourites", "Points of interest", "Point on the map", "Coordinates"};
        open(Dialogs.MainViewDlg);
        assertEquals(all.length, tabs().getTabCount());
        for (int i = 0; i < all.length; i++) {
            assertEquals(all[i], ((TextView) tabs().getTabAt(i).getCustomView()).getText().toString());
        }
        open(Dialogs.FavMainDlg);
        assertEquals("Points of interest", ((TextView) tabs().getTabAt(1).getCustomView()).getText().toString());
        assertEquals(4, tabs().getTabCount());
        open(Dialogs.StartUpDlg);
        assertEquals(0, tabs().getTabCount());

        // the route planner takes the place as it is: no action dialog
        open(Dialogs.RouteMainDlg);
        // RouteMainDlg also shows all six tabs. Confirming on the coordinates tab without typing
        // still returns a non-empty place with the Unspecified action.
        assertEquals(all.length, tabs().getTabCount());
        tab("Coordinates");
        tap(R.id.search_confirm_btn);
        assertFalse(result(LocationAction.Unspecified).isEmpty());
    }
}
