/*
 * Screen showing live GPS satellites as a sky plot and as a grid of signal-strength bars. While
 * resumed it obtains fine location permission where runtime permissions apply, then registers for
 * GPS status and location updates, and it unregisters on pause. On satellite status events, at
 * most once every three seconds, it reads the current satellites into a static list and hands
 * copies to the polar chart and to the adapter's backing list. Because that list and the throttle
 * timestamp are static, they outlive a recreated activity, which redraws the last data at once in
 * onCreate.
 */
package mm.android.settings.gps;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;

import mm.android.helper.ApiReceiver;
import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;

import timber.log.Timber;

public class GpsSettingsActivity extends CustomToolbarActivity implements GpsStatus.Listener,LocationListener {

    /**
     * Shared by all instances and cleared on every read; updateSatellites copies it, so neither
     * view holds this list itself.
     */
    private static List<GpsSatellite> mSatellites = new ArrayList<>();
    /**
     * Time of the last accepted status event in milliseconds; it is 0 until the first one, so the
     * first event always passes the throttle.
     */
    private static long mLastUpdate;
    private static final String IS_RESTORING = "is_restoring";
    private static final String TAG = Utils.getLogTag(GpsSettingsActivity.class);
    private static final String LAST_UPDATE_TIMESTAMP = "last_update";
    private GridView gpsSnrBarChart;
    /**
     * Backing list shared by reference with gpsSnrAdapter; it is refilled in place and the adapter
     * is then notified.
     */
    private ArrayList<GpsSatellite> satellites = new ArrayList<>();
    private GpsPolarChart gpsPolarChart;
    private GpsSnrAdapter gpsSnrAdapter;
    /**
     * Limits the plain permission request to once per activity instance, so resuming after a
     * refusal does not ask again.
     */
    private boolean mPermissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        setContentView(R.layout.gps_settings);
        super.onCreate(savedInstanceState);
        
        gpsPolarChart = findViewById(R.id.gps_polar_chart);
        gpsSnrBarChart = findViewById(R.id.gps_snr_bar_chart);
        
        // The adapter must exist before any updateSatellites call, since that call notifies it.
        gpsSnrAdapter = new GpsSnrAdapter(this, satellites);
        gpsSnrBarChart.setAdapter(gpsSnrAdapter);
        // Runs only after recreation and only if earlier data survives in the static list; a fresh
        // start waits for the first status event.
        if (savedInstanceState != null && mSatellites != null && !mSatellites.isEmpty()) {
            mLastUpdate = savedInstanceState.getLong(LAST_UPDATE_TIMESTAMP);
            updateSatellites(mSatellites);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are live only between onResume and onPause.
        registerGpsStatusListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterGpsStatusListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_RESTORING, true);
        // Restored in onCreate, so the three-second throttle continues across recreation.
        outState.putLong(LAST_UPDATE_TIMESTAMP, mLastUpdate);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu when the API is not enabled; the item handler repeats the
        // same check.
        if (ApiReceiver.isApiEnabled(this)) {
            MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(R.menu.gps_settings_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (ApiReceiver.isApiEnabled(this) && item.getItemId() == R.id.gps_system_settings) {
            openGpsSystemSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Open the system settings for the GPS sensor
     */
    private void openGpsSystemSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK starts the system settings outside this app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void unregisterGpsStatusListener() {
        Timber.d("unregisterGpsStatusListener: ");
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Removes both registrations made in registerForGpsUpdates.
        locationManager.removeGpsStatusListener(this);
        locationManager.removeUpdates(this);
    }
    
    private void registerGpsStatusListener() {
        // Below Android M, permissions are granted at install time, so updates are registered
        // directly.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                // After an earlier refusal, the explanatory prompt is shown on every resume;
                // otherwise the system request is made at most once per instance. Registration
                // happens only from onResume, so a grant takes effect on the next resume.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationPermissionPrompt();
                } else {
                    if (!mPermissionRequested) {
                        mPermissionRequested = true;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 345);
                    }
                }
            } else {
                registerForGpsUpdates();
            }
            
        } else {
            registerForGpsUpdates();
        }
    }
    
    /**
     * Register for GPS updates
     */
    private void registerForGpsUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.addGpsStatusListener(this);
        // Minimum interval of 3000 ms and distance 0. The location callbacks below are empty, so
        // this request only keeps the GPS provider producing updates while status events are read.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, this);
    }
    
    @Override
    public void onGpsStatusChanged(int event) {
        if (gpsPolarChart != null) {
            // Throttled to one refresh per three seconds: if the last refresh was at time t, an
            // event at t + 2000 ms is skipped and one at t + 3100 ms redraws.
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS 
                    && (System.currentTimeMillis() - mLastUpdate > 3000)) {
                updateSatellites(retrieveSatelliteData());
                mLastUpdate = System.currentTimeMillis();
            }
        }
    }

    private List<GpsSatellite> retrieveSatelliteData() {
        // Clearing first means that a missing permission yields an empty list, which empties both
        // charts.
        mSatellites.clear();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationPermissionPrompt();
                } else {
                    // Unlike registerGpsStatusListener, this path is not limited by
                    // mPermissionRequested.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 345);
                }
            } else {
                // Passing null makes LocationManager create a new GpsStatus instead of filling an
                // existing one.
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> satelliteIterable = gpsStatus.getSatellites();
                for (GpsSatellite satellite : satelliteIterable) {
                    mSatellites.add(satellite);
                }
            }
        } else {
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            Iterable<GpsSatellite> satelliteIterable = gpsStatus.getSatellites();
            for (GpsSatellite satellite : satelliteIterable) {
                mSatellites.add(satellite);
            }
        }

        // Returns the static list itself, not a copy.
        return mSatellites;
    }

    private void updateSatellites(List<GpsSatellite> satellites2) {
        // Both views copy the list, so later clears of mSatellites do not change what they show.
        gpsPolarChart.setSatellites(satellites2);
        updatePnrChart(satellites2);
    }

    private void updatePnrChart(List<GpsSatellite> satellites2) {
        // Null leaves the bars unchanged, while an empty list clears them.
        if (satellites2 != null) {
            satellites.clear();
            satellites.addAll(satellites2);
            gpsSnrAdapter.notifyDataSetChanged();
        }
    }

    private void showLocationPermissionPrompt() {
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(this, R.string.location_permission_title, R.string.location_permission_prompt, false);
        // The yes-labelled button repeats the permission request; the cancel-labelled one does
        // nothing.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getText(R.string.ans_yes).toString(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(GpsSettingsActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                345);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getText(R.string.ans_cancel).toString(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.show();
    }
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


}
