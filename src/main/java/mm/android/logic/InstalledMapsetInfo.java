/*
 * Keeps the list of mapsets known on the device, built by fromString from a raw string. It updates
 * their install and licence state as licences, upgrade offers and install or remove actions come
 * in. The list is sorted by MapsetInfoOrder when it is built and whenever updateSerial adds an
 * entry, and lookups by serial or mapset name return the first match. setUpgradeInfo also merges
 * entries that share a mapset name.
 */
package mm.android.logic;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

public class InstalledMapsetInfo
{
	private ArrayList<MapsetInfo> list;
	private File ref_base_path;
	private int app_fmt;
	private static final String LIC_SEP = "\\$";

	public MapsetInfo findBySerial(String serial)
	{
		for(MapsetInfo m : list)
		{
			if(m.getSerial().equals(serial))
				return m;
		}
		return null;
	}

	public final MapsetInfo findByMapsetName(String mapsetName)
	{
		for(MapsetInfo m : list)
		{
			if (m.getMapsetName().equals(mapsetName))
				return m;
		}
		return null;
	}

	public final int getAppFormat()
	{
		return app_fmt;
	}

	public final ArrayList<MapsetInfo> getList()
	{
		return list;
	}

	private InstalledMapsetInfo(
				ArrayList<MapsetInfo> list,
				int app_fmt,
				File ref_base_path
			)
	{
		this.list = list;
		this.app_fmt = app_fmt;
		this.ref_base_path = ref_base_path;
		Collections.sort(this.list, new MapsetInfoOrder());
	}

	/*
	 *    mise a jour des licences
	 *    ajoute si besoin
	 */
	public void updateSerial(String serial, boolean is_valid)
	{
		MapsetInfo mi = findBySerial(serial);
		if(mi == null){
			// An unknown serial becomes an entry with an empty mapset name and nothing installed,
			// and the re-sort places it after every named entry.
			mi = new MapsetInfo(
					"",
					serial,
					0,
					MapStatusEnum.MapState.NotInstalled,
					is_valid ? MapStatusEnum.LicState.Valid :
							MapStatusEnum.LicState.Expired,
					ref_base_path
			);
			this.list.add(mi);
			Collections.sort(this.list, new MapsetInfoOrder());
		} else {
			mi.setLicenced(is_valid);
		}
	}

	public void setUpgradeInfo(Map<String, ArrayList<DownloadItem>> r) {
		Timber.v("setUpgradeInfo: ", Arrays.toString(r.values().toArray()));
		//priradim ke licencim updaty
		for(String serial : r.keySet()) {
			MapsetInfo mi = findBySerial(serial);
			if(mi != null) {
				mi.setUpgradeInfo(r.get(serial));
			}
		}

		//najdeme kolize
		Map<String,ArrayList<MapsetInfo>> cols = new HashMap<>();
		ArrayList<MapsetInfo> lst = getList();
		for (MapsetInfo m : lst) {
			String mkey;
			if(!TextUtils.isEmpty(m.getMapsetName())) {
				mkey = m.getMapsetName();
			} else {
				mkey = m.getUpgradeMapsetName();
			}
			if (!TextUtils.isEmpty(mkey)) {
				if (!cols.containsKey(mkey)) {
					cols.put(mkey, new ArrayList<>());
				}
				cols.get(mkey).add(m);
			}
		}
		//vzebereme kolize
		for(String mkey : cols.keySet()) {
			ArrayList<MapsetInfo> all = cols.get(mkey);
			MapsetInfo inst = null;
			MapsetInfo lic = null;
			//instalovane mapsety
			for(MapsetInfo m : all) {
				// If several entries in a group are installed, the last one in list order is the
				// one the others copy their state from.
				if(m.isInstalled())
					inst = m;
			}
			//prevezmeme stav instalace
			if(inst!= null) {
				for (MapsetInfo m : all) {
					if(!m.isInstalled())
						m.getInstallationStateFrom(inst);
				}
			}
			//potlacime neplatne
			for(MapsetInfo m : all) {
				if(m.getLicState() == MapStatusEnum.LicState.Valid)
					lic = m;
			}
			// Once any entry in the group holds a valid licence, the group's entries with an empty
			// serial are removed from the main list; the group list being looped over is not
			// changed.
			if(lic != null){
				for(MapsetInfo m : all) {
					if(m.getSerial().length()==0) {
						list.remove(m);
					}
				}
			}
		}
	}

	/*
	 *   prevezme data z raw souboru ze zarizeni
	 */
	public static final InstalledMapsetInfo fromString(
		String raw_list_string,
		File ref_base_path
	)
	{
		ArrayList<MapsetInfo> all_info =
				new ArrayList<>();

		int app_fmt = 0;

		if (!TextUtils.isEmpty(raw_list_string)) {
			Timber.v("fromString: mapset : " + raw_list_string);
			String[] info = raw_list_string.split(LIC_SEP);
			// Pieces that MapsetInfo.fromString rejects are tried as the app format number, so a
			// piece "12" sets it to 12. The last numeric piece wins and non-numeric pieces are
			// ignored, while an empty input gives an empty list and format 0.
			for (String s : info) {
				MapsetInfo mi = MapsetInfo.fromString(s, ref_base_path);
				if (mi != null) {
					Timber.v("mapset info : " + mi.toString());
					all_info.add(mi);
				} else {
					try {
						app_fmt =
							Integer.parseInt(s);
					} catch (Exception e) {
					}
				}
			}
		}
		return new InstalledMapsetInfo(
				all_info,
				app_fmt,
				ref_base_path
		);
	}

	public void removeMapset(String mapset_name)
	{
		//entries with a missing licence are dropped from the list,
		//the others are marked as removed
		Iterator<MapsetInfo> iterator = list.iterator();
		while(iterator.hasNext()){
			MapsetInfo m = iterator.next();
			if(m.getMapsetName().equals(mapset_name)) {
				if (m.getLicState() == MapStatusEnum.LicState.Missing) {
					// Removing through the iterator keeps the loop valid while the list shrinks.
					iterator.remove();
				} else {
					m.setRemoved();
				}
			}
		}
	}

	public void setUpgraded(MapsetInfo update) {
		String old_mapset = update.getMapsetName();
		String new_mapset = update.getUpgradeMapsetName();
		Iterator<MapsetInfo> iterator = list.iterator();
		while(iterator.hasNext()){
			MapsetInfo m = iterator.next();
			// Entries of the old mapset with the same upgrade target become upgraded, and the rest
			// are dropped or marked removed just as in removeMapset.
			if(old_mapset.equals(m.getMapsetName())) {
				if(new_mapset.equals(m.getUpgradeMapsetName())) {
					m.setUpgraded();
				} else {
					if(m.getLicState() == MapStatusEnum.LicState.Missing) {
						iterator.remove();
					} else {
						m.setRemoved();
					}
				}
			}
		}
	}

	public void removeOne(
		MapsetInfo mi,
		final MapAreaInfo ai
	)
	{
		for(MapsetInfo m : getList())
		{
			// Every entry with this name is updated, since several entries can share one mapset
			// name.
			if(m.getMapsetName().equals(mi.getMapsetName())) {
				m.getMapArea(ai.getDirName()).setMapState(
						MapStatusEnum.MapState.NotInstalled
				);
			}
		}
	}

	public void installOne(
			MapsetInfo mi,
			final MapAreaInfo ai
	)
	{
		for(MapsetInfo m : getList())
		{
			if(m.getMapsetName().equals(mi.getMapsetName())) {
				// The area named "eu" is marked installed along with the chosen area and the
				// mapset itself.
				m.getMapArea("eu").setMapState(
						MapStatusEnum.MapState.Installed
				);
				m.getMapArea(ai.getDirName()).setMapState(
						MapStatusEnum.MapState.Installed
				);

				m.setMapState(MapStatusEnum.MapState.Installed);

			}
		}
	}

	private static class MapsetInfoOrder implements Comparator<MapsetInfo> {

		@Override
		public int compare(MapsetInfo o1, MapsetInfo o2) {
			String n1 = o1.getMapsetName();
			String n2 = o2.getMapsetName();
			boolean E1 = n1.equals("");
			boolean E2 = n2.equals("");
			// Non-empty names sort in descending order, so "b" comes before "a", and an empty name
			// sorts after any non-empty one.
			if(!(E1 || E2)) {
				return n2.compareTo(n1);
			}
			else {
				if (E1)
					return 1;
				else if (E2)
					return -1;
				else
					return 0;
			}
		}
	}
}
