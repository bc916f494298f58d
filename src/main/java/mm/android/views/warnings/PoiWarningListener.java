/*
 * Callback for a detected POI warning, giving side, name, distance and icon path.
 */
package mm.android.views.warnings;

public interface PoiWarningListener {

	public void onPoiWarningDetected(int sideId, String poiName, int distanceToPoi, String iconPath);
	
}
