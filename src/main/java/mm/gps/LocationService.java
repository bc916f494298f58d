/*
 * Runs a foreground service that listens to the GPS provider and its status. It reports fixes and
 * events as DataGPS records to native code and relays each location to bound clients through a
 * Messenger. onCreate shows the foreground notification and then opens GPS; onDestroy closes it.
 * Registering and unregistering with LocationManager are posted to messageHandler, so they run in
 * posting order on its looper. The isGPSActiveCallback watchdog also runs there every few seconds.
 * Two elapsedRealtime timestamps, last location and last GPS event, decide whether to report
 * FIX_ACQUIRED or FIX_LOST and when to restart GPS.
 */
package mm.gps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import mm.android.mapview.MapaMapActivity;
import mm.android.utils.Utils;

import timber.log.Timber;

public class LocationService extends Service implements GpsStatus.Listener, LocationListener{

	private static final String TAG = Utils.getLogTag(LocationService.class);
	/**
	 * Watchdog period in milliseconds.
	 */
	private static final long MAX_GPS_IDLE_TIME = 3000;
	/**
	 * A gap longer than this many milliseconds since the last location counts as a lost fix and
	 * triggers a GPS restart.
	 */
	private static final long FIX_IDLE_TIME = 20000;
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // Zero milliseconds
	/**
	 * Notification id passed to startForeground.
	 */
	private static final int SERVICE_ID = 6754;
	private static final String NOTI_CHANNEL_ID = "mapamap_channel";

	public static final String STOP_ACTION = "STOP";

	/**
	 * elapsedRealtime of the last location, in milliseconds.
	 */
	private long mLastLocationTimestamp;
	private long mLastGPSEventTimestamp;
	/**
	 * Clients send MSG_REGISTER or MSG_UNREGISTER with replyTo set to their own Messenger.
	 * MSG_UPDATE carries a Location under MSG_DATA.
	 */
	public static final int MSG_REGISTER = 1;
	public static final int MSG_UNREGISTER = 2;
	public static final int MSG_UPDATE = 3;
	public static final String MSG_DATA = "msg_data";
	private Location lastLocation;

	/**
	 * Read and changed only inside MessageHandler.handleMessage, so all access happens on one
	 * looper.
	 */
	ArrayList<Messenger> serviceClients = new ArrayList<Messenger>();
	final Handler messageHandler = new MessageHandler();
	final Messenger serviceMessenger = new Messenger(messageHandler);

	/**
	 * After the first fix, restarts GPS when no location has arrived for FIX_IDLE_TIME. It reposts
	 * itself every MAX_GPS_IDLE_TIME whether or not it restarted.
	 */
	private Runnable isGPSActiveCallback = new Runnable() {
		public void run()
		{
			if(isFirstGpsFixAcquired.get()){
				if(SystemClock.elapsedRealtime() - mLastLocationTimestamp > FIX_IDLE_TIME){
					// Resetting the timestamp first gives the restarted GPS a fresh 20 s window.
					// Without it, every later 3 s tick would restart GPS again.
					mLastLocationTimestamp = SystemClock.elapsedRealtime();
					CloseGps();
					OpenGps();
				}
			}
			messageHandler.postDelayed(this, MAX_GPS_IDLE_TIME);
		}
	};
	AtomicBoolean isFirstGpsFixAcquired = new AtomicBoolean(false);
	private AtomicBoolean gpsWasReseted = new AtomicBoolean(false);

	@Override
	public void onGpsStatusChanged(int pEvent){
		switch(pEvent){
			// On the first fix only, GPS is closed and reopened once; gpsWasReseted keeps later
			// first-fix events from doing it again.
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				isFirstGpsFixAcquired.set(true);
				if(isFirstGpsFixAcquired.get() && !gpsWasReseted.get()){
					gpsWasReseted.set(true);
					CloseGps();
					OpenGps();
				}
			break;
			// Nothing is reported before any location has arrived. For example, a last location at
			// 100000 ms and an event at 125000 ms give a 25000 ms gap, which is not under 20000,
			// so FIX_LOST is sent.
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				mLastGPSEventTimestamp = SystemClock.elapsedRealtime();
				if(lastLocation != null){
					boolean acquired = mLastGPSEventTimestamp - mLastLocationTimestamp < FIX_IDLE_TIME;
					DataGPS.send(3, DataGPS.format(acquired? DataGPS.event.FIX_ACQUIRED : DataGPS.event.FIX_LOST));
				}
			break;
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if(location != null){
			mLastLocationTimestamp = mLastGPSEventTimestamp = SystemClock.elapsedRealtime();
			lastLocation = location;
			DataGPS.send(3, DataGPS.format(DataGPS.event.FIX_ACQUIRED));
			DataGPS.send(1,DataGPS.format(location));
			notifyServiceClients(location);
		}
	}



	/**
	 * Posts to this service's own Messenger, so fan-out to clients happens in MessageHandler on
	 * its looper.
	 */
	private void notifyServiceClients(Location location) {
		Message msg = Message.obtain(null, MSG_UPDATE);
		Bundle b = new Bundle();
		b.putParcelable(MSG_DATA, location);
		msg.setData(b);
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			Timber.e(e, "notifyServiceClients: ");
		}
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only OUT_OF_SERVICE is reported; other statuses are ignored.
		if(LocationManager.GPS_PROVIDER.equals(provider)){
			if(status == LocationProvider.OUT_OF_SERVICE){
				DataGPS.send(3, DataGPS.format(DataGPS.event.NOT_RESPONDING));
			}
		}
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		if(LocationManager.GPS_PROVIDER.equals(provider)){
			DataGPS.send(3, DataGPS.format(DataGPS.event.CONNECTED));
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		if(LocationManager.GPS_PROVIDER.equals(provider)){
			DataGPS.send(3, DataGPS.format(DataGPS.event.NOT_RESPONDING));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setupAndStart();
		OpenGps();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloseGps();
	}

	/**
	 * Returns true even when permission is missing. In that case nothing is registered, but the
	 * watchdog is still scheduled.
	 */
	public boolean OpenGps() {
		Timber.d("OpenGps: ");
		messageHandler.post(new Runnable() {
			
			@Override
			public void run() {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if(canAccessLocation()) {
						// Zero time and distance limits ask for every fix. Because the call runs
						// on the handler's looper, callbacks arrive on that looper.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, LocationService.this);
						locationManager.addGpsStatusListener(LocationService.this);
						// Seeds the GPS-event timestamp at registration time.
						mLastGPSEventTimestamp = SystemClock.elapsedRealtime();
						DataGPS.send(3, DataGPS.format(DataGPS.event.CONNECTED));
					}
			}
		});

		messageHandler.postDelayed(isGPSActiveCallback, 3000);
		return true;
	}

	/**
	 * A runtime permission check is needed only from Android M on.
	 */
	private boolean canAccessLocation() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Unregistration is queued behind any pending OpenGps work. Removing the watchdog callbacks
	 * stops restart checks until the next OpenGps.
	 */
	public void CloseGps() {
		Timber.d("CloseGps: ");
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				unregisterLocationAndGpsStatusUpdates();
			}
		});
		messageHandler.removeCallbacks(isGPSActiveCallback);
	}

	private void registerLocationAndGpsStatusReceiver() {
	}

	/**
	 * On O and later a notification channel must exist before posting. Its importance is low. The
	 * foreground notification opens MapaMapActivity when tapped.
	 */
	private void setupAndStart() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			CharSequence name = getText(R.string.notification_channel_name);
			NotificationChannel mChannel = new NotificationChannel(NOTI_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(mChannel);
		}

		NotificationCompat.Builder notification = getServiceNotification();
		notification.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MapaMapActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
		startForeground(SERVICE_ID, notification.build());
	}

	private void addStopAction(NotificationCompat.Builder notification) {
		notification.addAction(R.drawable.ic_stat_noti_icon, STOP_ACTION, PendingIntent.getService(this, 0,
				new Intent(this, LocationService.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private void unregisterLocationAndGpsStatusUpdates() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationManager.removeUpdates(this);
		locationManager.removeGpsStatusListener(this);
	}

	private NotificationCompat.Builder getServiceNotification() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,NOTI_CHANNEL_ID)
				.setContentTitle(getText(R.string.service_notification_msg))
				.setContentText(getText(R.string.app_name))
				.setSmallIcon(R.drawable.ic_stat_noti_icon);
		return mBuilder;
	}

	/**
	 * Removing a client drops one matching entry, so a Messenger registered twice stays registered
	 * once.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER:
					serviceClients.add(msg.replyTo);
					break;
				case MSG_UNREGISTER:
					serviceClients.remove(msg.replyTo);
					break;
				case MSG_UPDATE:
					Iterator<Messenger> clients = serviceClients.iterator();
					while (clients.hasNext()) {
						Messenger client = clients.next();
						try {
							// The bundle travels as the message's obj rather than its data, so
							// clients read it from obj.
							client.send(Message.obtain(null, MSG_UPDATE, msg.getData()));
						} catch (RemoteException e) {
							// the client is gone, drop it
							clients.remove();
						}
					}
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

}
