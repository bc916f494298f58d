package mm.natives.map;

/**
 * MapController events listener. Performs actions related to user actions on map - tap and double tap.
 */
public interface MapActionListener {
	/**
	 * On single tap on map point.
	 * @param actionJson the json event details
	 */
	public void onMapPointTap(String actionJson);

	/**
	 * On double tap on map point.
	 * @param actionJson the json event details
	 */
	public void onMapPointDoubleTap(String actionJson);
}
