/*
 * Registers two apps through Start.installApp, opens SelectAppActivity and reads the names shown
 * in its RecyclerView rows. Music Player must come before Weather. Tapping the Weather row must
 * store its package under external_app_package and finish the screen with RESULT_OK.
 */
package mm.android;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mm.android.utils.Utils;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launchable apps, sorted by name; a tap stores the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class SelectAppActivityTest {

    @Test
    public void launchableAppsAreListedAndTheTappedOneIsStored() {
        // The preferences are cleared first, so the stored package can only come from the tap.
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        Start.installApp("org.example.weather", "Weather");
        Start.installApp("org.example.music", "Music Player");
        SelectAppActivity activity = Robolectric.buildActivity(SelectAppActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        View weather = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            names.add(name.getText().toString());
            if ("Weather".contentEquals(name.getText())) {
                weather = list.getChildAt(i);
            }
        }
        // Other apps may be listed as well; the check needs only both names present and in sorted
        // order.
        assertTrue(names.toString(), names.indexOf("Music Player") >= 0 && names.indexOf("Music Player") < names.indexOf("Weather"));

        // The tap goes to the whole row found in the loop, not to its name label.
        Start.touch(weather);
        assertEquals("org.example.weather", Utils.getSharedPrefs(activity).getString("external_app_package", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
