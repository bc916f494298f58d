/*
 * Holds one map area's folder name, display name, install state, download URLs and sort order,
 * plus a work state that is read and written under the object's lock.
 */
package mm.android.logic;

import java.util.ArrayList;

import mm.android.logic.MapStatusEnum.MapState;
import mm.android.logic.MapStatusEnum.WorkState;

public class MapAreaInfo implements Cloneable {

	private String dir_name;
	private String desc_name;
	private MapState state;
	private WorkState wstate;
	/**
	 * Stored and returned as the same list object; setInstallUrls does not copy it.
	 */
	private ArrayList<DownloadUrl> urls;
	/**
	 * Set by MapsetInfo from the area's position in countries.txt; 0 when unknown.
	 */
	private int order;
    private DownloaderUIHelper helper;

	public MapAreaInfo(String dn, String en, MapState ms) {
		dir_name = dn;
		desc_name = en;
		state = ms;
		wstate = WorkState.None;
		urls = new ArrayList<DownloadUrl>();
		order = 0;
        helper = new DownloaderUIHelper();
	}

	public final MapState getMapState() {
		return state;
	}

	public final String getDirName() {
		return dir_name;
	}

	public final String getDescName() {
		return desc_name;
	}

	public final ArrayList<DownloadUrl> getInstallUrls() {
		return urls;
	}

	public final int getOrder() { return order; }

	public final MapAreaInfo setMapState(MapState ms) {
		state = ms;
		return this;
	}

	public final MapAreaInfo setDirName(String name) {
		dir_name = name;
		return this;
	}

	public final MapAreaInfo setDescName(String name) {
		desc_name = name;
		return this;
	}

	public final MapAreaInfo setInstallUrls(ArrayList<DownloadUrl> urls) {
		this.urls = urls;
		return this;
	}

	public final MapAreaInfo setOrder(int val) {
		order = val;
		return this;
	}

	@Override
	public MapAreaInfo clone() {
		return new MapAreaInfo(dir_name, desc_name, state);
	}

	/**
	 * Synchronized so a state set on one thread is seen by another.
	 */
	public synchronized WorkState getWorkState() {
		return wstate;
	}

	public synchronized void setWorkState(WorkState wstate) {
		this.wstate = wstate;
	}

    public DownloaderUIHelper getUIHelper() { return helper; }

	@Override
	public String toString() {
		return "MapAreaInfo{" +
				"dir_name='" + dir_name + '\'' +
				", desc_name='" + desc_name + '\'' +
				", state=" + state +
				", wstate=" + wstate +
				", urls=" + urls +
				", order=" + order +
				", helper=" + helper +
				'}';
	}
}
