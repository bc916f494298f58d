package mm.natives.map;

import mm.android.logic.MapViewMode;

/**
 * Map events listener. Performs actions related to changing map state - orientation, zoom and already loaded status.
 */
public interface MapListener {
	/**
	 * Received when the MapView has changed its zoom level.
	 * @param zoom new zoom
	 */
	public void onZoomChanged(int zoom);
	/**
	 * Received when the MapView has changed its azimuth value.
	 * @param azimuth new azimuth value
	 */
	public void onAzimuthChanged(int azimuth);

	/**
	 * Received when the MapView becomes ready to use.
	 */
	public void onMapReady();
	/**
	 * Received when the MapView is visible on screen.
	 */
	public void onMapAttached();
	/**
	 * Received when the MapView is invisible on screen.
	 */
	public void onMapDetached();
	/**
	 * Received when the MapView changes visibility state.
	 * @param visible is visible now
	 * @param mapViewMode visible mode
	 */
	public void onMapVisibilityChanged(boolean visible, MapViewMode mapViewMode);
}
