/*
 * Drives PoiSettingsActivity over the engine's POI categories. A tap on a subcategory row moves it
 * through warn, show and hide, and the state is written to the engine and read back when the
 * screen is reopened. The export menu writes a .poi file named from text typed in its dialog, and
 * the reset menu restores warnings after a Yes. A second test builds a PoiListAdapter straight
 * from Gson-parsed subcategories to check the section control's two-step cycle and the cap of
 * fifteen warnings. Rows are made with the adapter's getChildView and located by their shown name,
 * and engine state is read through PoiHelper.getCategories.
 */
package mm.android.settings.poi;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brimedor.mapamap.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mm.android.helper.Conf;
import mm.android.views.CustomKeyboardView;
import mm.host.Start;
import mm.natives.poi.PoiHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The POI settings over the engine stand-in's categories (WARN/SHOW/HIDE per
 * subcategory, kept by the engine), export of the user points and reset; and PoiListAdapter's
 * state rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiSettingsActivityTest {

    /**
     * The activity open() built last; list(), subcategoryRow and typeAndEnter all read from it, so
     * reopening points them at the new screen.
     */
    private PoiSettingsActivity activity;

    @Before
    public void setUp() {
        Start.online();
        Start.engine();
    }

    private PoiSettingsActivity open() {
        activity = Robolectric.buildActivity(PoiSettingsActivity.class).setup().get();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExpandableListView list() {
        return activity.findViewById(R.id.poi_list);
    }

    /**
     * Group names in adapter order; subcategoryRow takes a name's index here as the group
     * position.
     */
    private List<String> groups() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getExpandableListAdapter().getGroupCount(); i++) {
            names.add((String) list().getExpandableListAdapter().getGroup(i));
        }
        return names;
    }

    /** The row of a subcategory as the list shows it, its group expanded. */
    private View subcategoryRow(String category, String subcategory) {
        ExpandableListView list = list();
        int group = groups().indexOf(category);
        list.expandGroup(group);
        for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
            // A new child view each time, with no view to reuse, so clicks on the returned row act
            // through the adapter rather than on a row of the on-screen list.
            View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
            if (subcategory.equals(((TextView) row.findViewById(R.id.subcategory_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no " + subcategory);
    }

    /**
     * Scans the engine's current subcategories for the id and returns its state name, or null when
     * no subcategory has that id.
     */
    private static String engineState(int subcategoryId) {
        for (PoiSubcategory s : PoiHelper.getCategories()) {
            if (s.getSubcategoryId() == subcategoryId) {
                return s.getState().name();
            }
        }
        return null;
    }

    private static int stateIcon(View row) {
        // Gives the resource id the state icon's drawable was created from, so states are compared
        // by icon resource.
        return shadowOf(((ImageView) row.findViewById(R.id.state_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Types a name in TextEnterDlg and presses the in-app keyboard's Enter key. */
    private void typeAndEnter(String text) {
        DialogFragment dlg = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("poi_export_dlg");
        View root = dlg.getDialog().getWindow().getDecorView();
        EditText field = root.findViewById(R.id.input_field);
        long t = SystemClock.uptimeMillis();
        // A touch on the field comes first; the next assertion expects the in-app keyboard to be
        // visible after it.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.setText(text);
        CustomKeyboardView keyboard = root.findViewById(R.id.keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            // Keys are matched by their first code; each match gets a down and an up at its
            // centre, shifted by the keyboard's padding into view coordinates.
            if (key.codes[0] == 66) {
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f, y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    @Test
    public void categoriesAreSwitchedExportedAndReset() {
        open();
        // Seven groups in the engine's order, with the user points last.
        assertEquals(List.of("Fuel", "Food", "Accommodation", "Transport", "Safety", "Shopping", "User points"), groups());

        // a speed camera warns; taps move it to show, then hide, in the engine too
        View camera = subcategoryRow("Safety", "Speed camera");
        // rows show the icon files the engine names (its category's)
        assertNotNull(((ImageView) camera.findViewById(R.id.subcategory_icon)).getDrawable());
        // The Safety header, built expanded, shows its category icon.
        View safety = list().getExpandableListAdapter().getGroupView(groups().indexOf("Safety"), true, null, list());
        assertEquals(View.VISIBLE, safety.findViewById(R.id.category_icon).getVisibility());
        assertEquals(R.drawable.ic_warning_white_24dp, stateIcon(camera));
        // Each tap moves the speed camera, id 401, one step from WARN to SHOW to HIDE, and the
        // icon and the engine state change together.
        camera.performClick();
        assertEquals(R.drawable.ic_visibility_white_24dp, stateIcon(camera));
        assertEquals("SHOW", engineState(401));
        camera.performClick();
        assertEquals(R.drawable.ic_visibility_off_white_24dp, stateIcon(camera));
        assertEquals("HIDE", engineState(401));

        // kept when the screen is opened again
        open();
        assertEquals(R.drawable.ic_visibility_off_white_24dp, stateIcon(subcategoryRow("Safety", "Speed camera")));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.poi_export));
        idle();
        typeAndEnter("my points");
        // The typed name is stored upper-cased with a .poi extension in the POI folder under the
        // map component path.
        File exported = new File(Conf.getMapComponentPath(), "POI/MY POINTS.poi");
        assertTrue(exported.exists());
        // The toast carries the exported file's path.
        assertEquals(activity.getString(R.string.poi_export_done_msg, exported.getPath()), ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.poi_reset));
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Yes on the reset prompt brings the camera back to WARN in the engine, and a newly built
        // row shows the warning icon.
        clickButton(prompt, activity.getString(R.string.ans_yes));
        idle();
        assertEquals("WARN", engineState(401));
        assertEquals(R.drawable.ic_warning_white_24dp, stateIcon(subcategoryRow("Safety", "Speed camera")));
    }

    /**
     * Fails with the text as message when no shown TextView carries it.
     */
    private static void clickButton(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given text, or null; a
     * view that fails the check still has its children searched.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void sectionControlSkipsShowAndWarningsStopAtFifteen() {
        open();
        // the section speed control only warns or hides
        View section = subcategoryRow("Safety", "Section speed control");
        // The section speed control, id 2345, starts at WARN and goes straight to HIDE, then back
        // to WARN, with no SHOW step.
        section.performClick();
        assertEquals("HIDE", engineState(2345));
        section.performClick();
        assertEquals("WARN", engineState(2345));

        // fifteen warnings: a sixteenth is refused with a prompt and nothing changes
        StringBuilder json = new StringBuilder("[");
        // Builds sixteen subcategories in one category C with ids 101 to 116; the first fifteen
        // are WARN and the last HIDE, so for i = 15 the id is 116 and the state HIDE.
        for (int i = 0; i < 16; i++) {
            json.append(i > 0 ? "," : "").append("{\"categoryName\":\"C\",\"subcategoryId\":").append(101 + i)
                    .append(",\"subcategoryName\":\"S").append(i).append("\",\"iconPath\":\"\",\"state\":\"")
                    .append(i < 15 ? "WARN" : "HIDE").append("\"}");
        }
        List<PoiSubcategory> many = new Gson().fromJson(json + "]", new TypeToken<List<PoiSubcategory>>() {}.getType());
        Map<String, List<PoiSubcategory>> map = new LinkedHashMap<>();
        map.put("C", many);
        // States below are read from the parsed objects in many, not from the engine.
        PoiListAdapter adapter = new PoiListAdapter(activity, map);
        assertEquals(15, adapter.getPoiWarningCount());
        View last = adapter.getChildView(0, 15, true, null, list());
        // From HIDE a tap would make a sixteenth warning, so the state must stay HIDE and the
        // latest dialog must hold the over-limit message.
        last.performClick();
        idle();
        assertEquals(PoiSubcategory.STATE.HIDE, many.get(15).getState());
        List<String> prompt = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), prompt);
        assertTrue(prompt.contains(activity.getString(R.string.poi_warning_count_exceeded)));

        // a warning switched on to show and hide frees its place
        View first = adapter.getChildView(0, 0, false, null, list());
        // Two taps take the first from WARN through SHOW to HIDE, leaving fourteen warnings, so
        // the sixteenth can then move to WARN and the count is back at 15.
        first.performClick();
        first.performClick();
        assertEquals(PoiSubcategory.STATE.HIDE, many.get(0).getState());
        last.performClick();
        assertEquals(PoiSubcategory.STATE.WARN, many.get(15).getState());
        assertEquals(15, adapter.getPoiWarningCount());
    }

    /**
     * Collects the text of every TextView in the tree, shown or not, in depth-first order.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
