/*
 * Bridges the legacy GpsStatus.Listener onto GnssStatus callbacks. Adding a listener wraps it in a
 * callback registered with ShadowLocationManager, and each GNSS event is replayed as the matching
 * GPS_EVENT constant. The last satellite status and time to first fix are kept so getGpsStatus can
 * build a GpsStatus from them. When blocked() holds, each overridden method falls back to the
 * parent's behaviour instead.
 */
package mm.host;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's LocationManager (not app code; set for all runs in robolectric.properties).
 * Robolectric's shadow refuses the old GpsStatus listener on every SDK above 30, while Android
 * refuses it only to apps that target above 30 (change BLOCK_GPS_STATUS_USAGE). This app targets
 * 30, so here, as on a phone, a GpsStatus.Listener hears STARTED, FIRST_FIX, SATELLITE_STATUS and
 * STOPPED on its own looper from the GNSS status that ShadowLocationManager's simulateGnssStatus*
 * feed, and getGpsStatus gives the last satellites seen.
 */
@Implements(LocationManager.class)
public class ShadowLegacyGpsStatus extends ShadowLocationManager {

    /**
     * One callback per listener, so adding the same listener twice registers it once, and removal
     * can find the callback to unregister.
     */
    private final Map<GpsStatus.Listener, GnssStatus.Callback> legacyListeners = new HashMap<>();
    /**
     * Shared by all listeners: whichever callback fires last sets these, and they stay after the
     * listener is removed.
     */
    private GnssStatus lastStatus;
    private int timeToFirstFix;

    /**
     * Read on every call from the running application's targetSdkVersion; above R (30) the legacy
     * API is refused.
     */
    private static boolean blocked() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (blocked()) {
            return super.addGpsStatusListener(listener);
        }
        if (!legacyListeners.containsKey(listener)) {
            GnssStatus.Callback callback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
                }

                @Override
                public void onStopped() {
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    timeToFirstFix = ttffMillis;
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    lastStatus = status;
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                }
            };
            legacyListeners.put(listener, callback);
            // Callbacks are posted through a Handler on the adding thread's looper, so that thread
            // needs one, and listeners hear events only when that looper runs.
            registerGnssStatusCallback(new Handler(Looper.myLooper())::post, callback);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (blocked()) {
            super.removeGpsStatusListener(listener);
            return;
        }
        // Removing a listener that was never added, or was already removed, does nothing.
        GnssStatus.Callback callback = legacyListeners.remove(listener);
        if (callback != null) {
            unregisterGnssStatusCallback(callback);
        }
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        if (blocked()) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
        // Before any satellite status arrives, the caller's object comes back untouched, or a new
        // empty GpsStatus is made through the hidden createEmpty.
        if (lastStatus == null) {
            return status != null ? status : ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
        }
        // With a status seen, null asks for a new GpsStatus built from it and the time to first
        // fix.
        if (status == null) {
            return ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
                    ClassParameter.from(GnssStatus.class, lastStatus), ClassParameter.from(int.class, timeToFirstFix));
        }
        // Otherwise the caller's object is refilled through the hidden setStatus and returned, so
        // callers can reuse one instance.
        ReflectionHelpers.callInstanceMethod(status, "setStatus",
                ClassParameter.from(GnssStatus.class, lastStatus), ClassParameter.from(int.class, timeToFirstFix));
        return status;
    }

    @Resetter
    public static void reset() {
        // Only the parent's static state is reset; the listener map and last status live on each
        // shadow instance.
        ShadowLocationManager.reset();
    }
}
