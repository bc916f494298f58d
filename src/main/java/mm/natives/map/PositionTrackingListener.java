package mm.natives.map;

/**
 * Listener of changes in position tracking mode.
 */
public interface PositionTrackingListener {
	/**
	 * Received when tracking state changes.
	 * @param newTracking new tracking state value
	 */
	public void onTrackingChange(boolean newTracking);
}
