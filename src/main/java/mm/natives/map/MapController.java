package mm.natives.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import mm.android.data.AddressModel;
import mm.android.utils.Utils;

import timber.log.Timber;

/**
 * Utilities for map usage.
 */
public class MapController {
	private static final String TAG = Utils.getLogTag(MapController.class);
	private static List<MapListener> mapListeners = new ArrayList<>();
	private static MapActionListener mapActionListener = null;
	private static List<PositionTrackingListener> positionTrackingListeners =new ArrayList<>();
	private static final int ON_MAP_READY_CALL = 1432;
	private static final int MAP_ATTACHED_CALL = 1433;
	private static final int MAP_DEATACHED_CALL = 1434;
	private static final int AZIMUTH_CHANGED_CALL = 1435;
	private static final int ZOOM_CHANGED_CALL = 1436;
	private static final int TRACKING_CHANGE_CALL = 1437;
	private static final int ON_MAP_TAP = 1438;
	private static final int ON_MAP_DOUBLE_TAP = 1439;

	// Calls into the native map core
	private native static void ShowLocation(int x, int y);
	private native static void ToggleNorth();
	private native static int GetZoom();
	private native static int GetAzimuthAngle();
	private native static void ZoomMapStart(int dir);
	private native static void ZoomMapRelease();
	private native static void SetZoom(int n);
	private native static void SelectSpeedLimit();
	private native static void ToggleZoom();




	// Zoom modes for inner use

	/**
	 * more detailed map
	 */
	public static final int ZOOM_MODE_ZOOM_IN = 1;
	/**
	 * less detailed map
	 */
	public static final int ZOOM_MODE_ZOOM_OUT = -1;

	/**
	 * Register a MapListener
	 * @param l object that will receive map events
	 */
	public static void addListener(MapListener l) {
		// Plain ArrayList: duplicates are kept and each copy is notified, and removal drops only
		// the first match.
		mapListeners.add(l);
	}

	/**
	 * Disable mapListener
	 * @param l listener that will be removed
	 */
	public static void removeListener(MapListener l) {
		mapListeners.remove(l);
	}

	/**
	 * Toggle current map zoom.
	 */
	public static void toggleZoom() {
		try {
			ToggleZoom();
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "toggleZoom: ");
		}
	}

	/**
	 * Set map zoom level.
	 * @param zoom zoom level
	 */
	public static void setZoom(int zoom) {
		try {
			SetZoom(zoom);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "setZoom: ");
		}
	}

	/* Notification from native code, forward to all listeners */

	/**
	 * Notification from native core, forward to all map listeners.
	 */
	public static void OnMapReady() {
		getHandler().obtainMessage(ON_MAP_READY_CALL).sendToTarget();
	}

	/**
	 * Notification from native core, forward to all map listeners.
	 */
	public static void onMapAttached() {
		getHandler().obtainMessage(MAP_ATTACHED_CALL).sendToTarget();
	}

	/**
	 * Notification from native core, forward to all map listeners.
	 */
	public static void onMapDetached() {
		getHandler().obtainMessage(MAP_DEATACHED_CALL).sendToTarget();
	}

	/**
	 * Notification from native core, forward to all map listeners.
	 * @param azimuth current azimuth value
	 */
	public static void onAzimuthChanged(int azimuth) {
		// The value travels in arg1 and is read back by notifyOnAzimuthChanged; no object is
		// allocated for it.
		Message msg = getHandler().obtainMessage(AZIMUTH_CHANGED_CALL);
		msg.arg1 = azimuth;
		msg.sendToTarget();
	}

	/**
	 * Notification from native core, forward to all map listeners.
	 * @param zoom current zoom value
	 */
	public static void onZoomChanged(int zoom) {
		Message msg = getHandler().obtainMessage(ZOOM_CHANGED_CALL);
		msg.arg1 = zoom;
		msg.sendToTarget();
	}

	/**
	 * Notification from native core, forward to all map listeners.
	 * @param newTracking current tracking state
	 */
	public static void onTrackingChange(boolean newTracking) {
		Message message = getHandler().obtainMessage(TRACKING_CHANGE_CALL);
		// Message carries only ints, so the flag is encoded as 1 or 0 and decoded by comparing
		// arg1 with 1.
		message.arg1 = newTracking ? 1 : 0;
		message.sendToTarget();
	}

	/**
	 * Begin map zoom.
	 *
	 * Should be followed by zoomMapRelease call.
	 * @param mode zoom direction
	 */
	public static void zoomMapStart(int mode) {
		try {
			ZoomMapStart(mode);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "zoomMapStart: ");
		}
	}

	/**
	 * End map zoom.
	 *
	 *  Should be preceded with call to zoomMapStart.
	 */
	public static void zoomMapRelease() {
		try {
			ZoomMapRelease();
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "zoomMapRelease: ");
		}
	}

	/**
	 * Map events handler, notify all listeners in main thread.
	 */
	static class CustomHandler extends Handler {
		CustomHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Runs on the main looper whatever thread posted the message, so listeners may touch
			// views. Unknown ids fall through silently.
			switch (message.what) {
				case ON_MAP_READY_CALL:
					notifyOnMapReady();
					break;
				case MAP_DEATACHED_CALL:
					notifyOnMapDetached();
					break;
				case MAP_ATTACHED_CALL:
					notifyOnMapAttached();
					break;
				case AZIMUTH_CHANGED_CALL:
					notifyOnAzimuthChanged(message);
					break;
				case ZOOM_CHANGED_CALL:
					notifyOnZoomChanged(message);
					break;
				case TRACKING_CHANGE_CALL:
					notifyOnTrackingChanged(message);
					break;
				case ON_MAP_TAP:
					notifyOnMapTap((String) message.obj);
					break;
				case ON_MAP_DOUBLE_TAP:
					notifyOnMapDoubleTap((String) message.obj);
					break;
			}
		}
	}

	private static CustomHandler mHandler;

	/**
	 * Created lazily on first use. It is always bound to the main looper, so the calling thread
	 * does not matter, but the null check itself is not synchronized.
	 */
	private static CustomHandler getHandler(){
		if (mHandler == null)
			mHandler = new CustomHandler();
		return mHandler;
	}




	/**
	 * Toggle north-up mode.
	 */
	public static void toggleNorth() {
		try {
			ToggleNorth();
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "toggleNorth:");
		}
	}

	/**
	 * Select speed limit on map.
	 */
	public static void selectSpeedLimit() {
		// Unlike the other native calls this one is not wrapped, so an UnsatisfiedLinkError
		// propagates to the caller.
		SelectSpeedLimit();
	}

	/**
	 * Get current map zoom level.
	 * @return current zoom value
	 */
	public static int getZoom() {
		// Falls back to 0 when the native library is not loaded.
		int result = 0;
		try {
			result = GetZoom();
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "getZoom: ");
		}
		return result;
	}


	/**
	 * Get the current map orientation.
	 * @return current azimuth angle
	 */
	public static int getAzimuthAngle() {
		int result = 0;
		try {
			result = GetAzimuthAngle();
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "getAzimuthAngle: ");
		}
		return result;
	}

	/**
	 * Move screen center to the coordinates of given address.
	 * @param addressModel address to be shown in map
	 */
	public static void showLocation(AddressModel addressModel) {
		try {
			// A null addressModel throws before the native call, and that exception is not caught
			// here.
			ShowLocation(addressModel.getX(), addressModel.getY());
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "showLocation: ");
		}
	}

	/**
	 * Register a tracking listener.
	 * @param listener listener that will be registered
	 */
	public static void addPositionTrackingListener(PositionTrackingListener listener) {
		positionTrackingListeners.add(listener);
	}

	/**
	 * Disable trackingListener.
	 * @param listener listener that will be removed
	 */
	public static void removePositionTrackingListener(PositionTrackingListener listener) {
		positionTrackingListeners.remove(listener);
	}

	private static void notifyOnTrackingChanged(Message message) {
		// Iterates the live list on the main thread; adding or removing a listener from inside a
		// callback would throw ConcurrentModificationException.
		for (PositionTrackingListener observer : positionTrackingListeners) {
			observer.onTrackingChange(message.arg1 == 1);
		}
	}

	private static void notifyOnZoomChanged(Message message) {
		for (MapListener observer : mapListeners) {
			observer.onZoomChanged(message.arg1);
		}
	}

	private static void notifyOnAzimuthChanged(Message message) {
		for (MapListener observer : mapListeners) {
			observer.onAzimuthChanged(message.arg1);
		}
	}

	private static void notifyOnMapDetached() {
		for (MapListener observer : mapListeners) {
			observer.onMapDetached();
		}
	}

	private static void notifyOnMapAttached() {
		for (MapListener observer : mapListeners) {
			observer.onMapAttached();
		}
	}

	private static void notifyOnMapReady() {
		for (MapListener observer : mapListeners) {
			observer.onMapReady();
		}
	}

	/**
	 * Register a singular map action listener
	 * @param listener actions listener
	 */
	public static void registerMapActionListener(MapActionListener listener) {
		// Only one action listener is kept; registering replaces any earlier one.
		mapActionListener = listener;
	}

	/**
	 * Remove single action listener
	 * @param listener actions listener
	 */
	public static void unregisterMapActionListener(MapActionListener listener) {
		// Clears the single slot only when the argument is the current listener.
		if (mapActionListener == listener)
			mapActionListener = null;
	}

	/**
	 * Notified on tap point on map
	 *
	 * @param actionJson event containing point details json
	 */
	public static void onMapPointTap(String actionJson) {
		// The json string rides in message.obj and is cast back to String in handleMessage; a null
		// string is passed through unchanged.
		getHandler().obtainMessage(ON_MAP_TAP, actionJson).sendToTarget();
	}

	/**
	 * Notified on tap point on map, in main thread
	 *
	 * @param actionJson event containing point details json
	 */
	private static void notifyOnMapTap(String actionJson) {
		// Taps arriving while no action listener is set are dropped.
		if (mapActionListener != null)
			mapActionListener.onMapPointTap(actionJson);
	}

	/**
	 * Notified on doubletap point on map
	 *
	 * @param actionJson event containing point details json
	 */
	public static void onMapPointDoubleTap(String actionJson) {
		getHandler().obtainMessage(ON_MAP_DOUBLE_TAP, actionJson).sendToTarget();
	}

	/**
	 * Notified on doubletap point on map, in main thread
	 *
	 * @param actionJson event containing point details json
	 */
	private static void notifyOnMapDoubleTap(String actionJson) {
		if (mapActionListener != null)
			mapActionListener.onMapPointDoubleTap(actionJson);
	}
}
