package mm.android.logic;

public class MapStatusEnum {
	/**
	 * Work progress of a queued download or install.
	 */
	public static enum WorkState {None, Queued, Paused, Working};
	/* local installation stasts for pakage/area */
	public static enum MapState {NotInstalled, Damaged, Installed};
	/* licence state - it has to be valid for download */
	public static enum LicState {Missing, Defined, Expired, Valid};
}
