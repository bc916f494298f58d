/*
 * Covers both ends of the GPS path. LocationService, started as a foreground service, passes fixes
 * from the LocationManager to the engine until it is destroyed. DataGPS.format turns a Location
 * into an RMC line, or an event into an EVT line.
 */
package mm.gps;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import mm.host.Start;
import mm.natives.NativeLocationManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The GPS feed, LocationService turning fixes into the engine's RMC lines. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Every fix carries this time, which becomes the first field of the RMC line.
     */
    private static Location fix(double lat, double lon) {
        return Start.fix(lat, lon, 1700000000123L);
    }

    @Test
    public void aFixFromTheGpsReachesTheEngine() {
        Start.online();
        Start.engine();
        // Fine location is granted before the service is created.
        shadowOf(Start.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationService> c = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Notification running = shadowOf(c.get()).getLastForegroundNotification();
        // The service must go to the foreground with a notification on this channel.
        assertEquals("mapamap_channel", running.getChannelId());

        LocationManager gps = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(fix(50.061947, 19.936856));
        shadowOf(Looper.getMainLooper()).idle();
        double[] engine = new double[2];
        NativeLocationManager.getLastLocationCoordinates(engine);
        // The engine holds the fix to within 1e-6 degrees.
        assertArrayEquals(new double[] {50.061947, 19.936856}, engine, 1e-6);

        c.destroy(); // GPS closed: later fixes stay away from the engine
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gps).simulateLocation(fix(52.2297, 21.0122));
        shadowOf(Looper.getMainLooper()).idle();
        NativeLocationManager.getLastLocationCoordinates(engine);
        assertArrayEquals(new double[] {50.061947, 19.936856}, engine, 1e-6);
    }

    @Test
    public void rmcLineKeepsItsFieldsWhenTheFixLacksThemAndEventsGoByNumber() {
        Location full = fix(50.0619475, -19.9368565);
        full.setAltitude(220.7);
        full.setSpeed(10.5f);
        full.setBearing(271.9f);
        full.setAccuracy(4.8f);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        full.setExtras(extras);
        // Fractions are dropped: 50.0619475 gives 50061947 and -19.9368565 gives -19936856,
        // altitude 220.7 gives 220, speed 10.5 gives 37 (10.5 × 3.6 = 37.8), bearing 271.9 gives
        // 271, accuracy 4.8 gives 4, then the satellites extra 7.
        assertEquals("RMC:1700000000123:50061947:-19936856:220:37:271:4:7:", DataGPS.format(full));

        Location bare = fix(0.5, 1.25);
        // A fix without altitude, speed, bearing or accuracy leaves those four fields empty, and a
        // missing satellites count is written as -1, with or without an extras bundle.
        assertEquals("RMC:1700000000123:500000:1250000:::::-1:", DataGPS.format(bare));
        bare.setExtras(new Bundle());
        assertEquals("RMC:1700000000123:500000:1250000:::::-1:", DataGPS.format(bare));

        // the engine reads 1 as disconnected and 4 as fix lost
        assertEquals("EVT:1", DataGPS.format(DataGPS.event.DISCONNECTED));
        assertEquals("EVT:4", DataGPS.format(DataGPS.event.FIX_LOST));
    }
}
