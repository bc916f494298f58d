/*
 * Checks GpsSettingsActivity against GNSS status pushed through Robolectric's LocationManager
 * shadow. One test feeds two satellites and expects one SNR bar per satellite, sized from its SNR
 * and labelled with its PRN, plus orange pixels in the polar chart. The other checks the location
 * permission request when no grant exists. The chart is judged by drawing it into a bitmap and
 * counting pixels of one exact colour.
 */
package mm.android.settings.gps;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brimedor.mapamap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GPS status shows the satellites the phone's GNSS reports. */
@RunWith(RobolectricTestRunner.class)
public class GpsSettingsActivityTest {

    /**
     * Draws the chart into a new ARGB bitmap of its own size and counts the pixels exactly equal
     * to color, so blended edge pixels do not count.
     */
    private static int pixels(GpsPolarChart chart, int color) {
        Bitmap bmp = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bmp));
        int n = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                n += bmp.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void satellitesShowInTheChartAndAsSnrBars() {
        // Fine location is granted before setup here, unlike in the permission test below.
        shadowOf(Start.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsSettingsActivity activity = Robolectric.buildActivity(GpsSettingsActivity.class).setup().get();
        GpsPolarChart chart = activity.findViewById(R.id.gps_polar_chart);
        GridView bars = activity.findViewById(R.id.gps_snr_bar_chart);
        int orange = ContextCompat.getColor(activity, R.color.mapamap_orange);
        // Before any status arrives the chart has no orange pixels.
        assertEquals(0, pixels(chart, orange));

        LocationManager gps = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder status = new GnssStatus.Builder();
        // Two satellites: PRN 5 with SNR 45, marked true, which the final check expects filled
        // orange; and PRN 12 with SNR 15, marked false.
        Start.satellite(status, 5, 45, 60, 90, true);
        Start.satellite(status, 12, 15, 10, 200, false);
        shadowOf(gps).simulateGnssStatus(status.build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, bars.getAdapter().getCount());
        // Bar height per SNR unit is the item height over 60, so SNR 45 gives (int)(45 × height /
        // 60), three quarters of the item height, and SNR 15 gives a quarter.
        float perSnr = activity.getResources().getDimension(R.dimen.gps_snr_item_height) / 60f;
        int[] prn = {5, 12};
        int[] snr = {45, 15};
        for (int i = 0; i < 2; i++) {
            // Each bar is built fresh from the adapter, in the order the satellites were added.
            TextView bar = bars.getAdapter().getView(i, null, bars).findViewById(R.id.bar);
            assertEquals((int) (snr[i] * perSnr), bar.getLayoutParams().height);
            assertEquals(String.valueOf(prn[i]), ((TextView) ((android.view.View) bar.getParent()).findViewById(R.id.bar_label)).getText());
        }
        assertTrue(pixels(chart, orange) > 100); // the satellite used in the fix, filled orange
    }

    @Test
    public void aRefusedLocationPermissionIsAskedForOnce() {
        ActivityController<GpsSettingsActivity> screen = Robolectric.buildActivity(GpsSettingsActivity.class).setup();
        // No permission is granted in this test, so setup asks for fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        screen.pause().resume(); // the refusal came back at once, as after "don't ask again"
        // The same request object after pause and resume shows that no second request was made.
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }
}
