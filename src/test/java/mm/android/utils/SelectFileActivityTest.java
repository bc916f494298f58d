/*
 * Builds two POI files in the engine's POI folder, opens the picker from the POI settings' import,
 * and loads a third file from storage through the picker's menu. It then taps one row and hands
 * the picker's result back to the settings, which must import it into the user POIs.
 */
package mm.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mm.android.helper.ApiReceiver;
import mm.android.helper.Conf;
import mm.android.settings.poi.PoiSettingsActivity;
import mm.host.Start;
import mm.natives.poi.PoiHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file picker as the POI import uses it: the engine's POI files listed by name, with a file
 * added from the phone's storage, and the tapped one returned and imported.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFileActivityTest {

    @Test
    public void theFolderFilesAreListedAndTheChosenOneReturned() throws Exception {
        Start.online();
        Start.engine();
        // The POI files live in a POI folder under the map component path.
        File poi = new File(Conf.getMapComponentPath(), "POI");
        poi.mkdirs();
        for (String name : new String[] {"FRIENDS", "SHOPS"}) {
            try (FileOutputStream out = new FileOutputStream(new File(poi, name + ".poi"))) {
                // Each file holds one JSON line with a name, coordinates and a subcategory.
                out.write(("{\"name\":\"" + name + "\",\"x\":19937000,\"y\":50061400,\"subcategory\":901}\n").getBytes("UTF-8"));
            }
        }
        PoiSettingsActivity settings = Robolectric.buildActivity(PoiSettingsActivity.class).setup().get();
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.poi_import));
        // The import starts the picker for a result, so its intent can be reused below.
        ShadowActivity.IntentForResult pick = Start.next(settings);
        assertEquals(SelectFileActivity.class.getName(), pick.intent.getComponent().getClassName());

        // Built from the settings' own intent so it receives the same extras.
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, pick.intent).setup().get();
        // with the API on, a file from the phone's storage is copied in and listed with them
        Utils.getSharedPrefs(Start.app()).edit().putBoolean(ApiReceiver.API_STATE + Utils.getSerial(Start.app()), true).commit();
        File cafes = new File(Start.app().getCacheDir(), "CAFES.poi");
        assertTrue(cafes.createNewFile());
        assertTrue(picker.onOptionsItemSelected(new RoboMenuItem(R.id.load_file_from_disk)));
        Intent disk = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The file's Uri is handed back as a document picker would.
        shadowOf(picker).receiveResult(disk, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cafes)));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.routes);
        List<String> names = new ArrayList<>();
        View shops = null;
        // The names are read from the laid-out rows, so all three must fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
            names.add(name);
            if (name.equals("SHOPS")) {
                shops = list.getChildAt(i);
            }
        }
        assertEquals(3, names.size());
        assertTrue(names.containsAll(List.of("FRIENDS", "SHOPS", "CAFES")));

        shops.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen file is returned by name, without the .poi ending.
        assertEquals("SHOPS", result.getStringExtra(SelectFileActivity.EXTRA_SELECTED_FILE_NAME));

        // Feeding the result back makes the settings import SHOPS into the user POIs.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertTrue(PoiHelper.getUserPoi().stream().anyMatch(p -> "SHOPS".equals(p.getName())));
    }
}
