/*
 * Models one mapset: its installed version and the offered upgrade version, its licence and
 * install states, and its areas. fromString() builds it from a caret-separated record, reading
 * countries.txt in the installed folder for display names and order. setUpgradeInfo() attaches
 * download URLs and the offered version, and setUpgraded() or setRemoved() apply the outcome of an
 * install. getInstallationStateFrom() copies installed state from another instance. Each of these
 * except setRemoved() rebuilds the filtered list, which leaves out the base and metadata areas and
 * stays empty unless the mapset is installed.
 */
package mm.android.logic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import mm.android.MapAreaListOrder;
import mm.android.MapaMapApp;
import mm.android.logic.MapStatusEnum.LicState;
import mm.android.logic.MapStatusEnum.MapState;
import mm.android.logic.MapStatusEnum.WorkState;
import mm.android.utils.Utils;

import timber.log.Timber;

public class MapsetInfo {

    /**
     * Regex for a literal '^', the field separator of the records read by fromString().
     */
    private static final String REC_SEP = "\\^";
    private static final String IGNOREPREFIX = "%";
    /**
     * Serial, name, map state ordinal, licence state ordinal and format come first; each area then
     * adds a name and state pair.
     */
    private static final int MIN_FLD = 5;

    private String serial;
    private String mapset_name;
    private String upg_mapset_name;
    private int fmt;
    private int upg_fmt;
    private MapState mstate;
    private LicState lstate;
    private WorkState wstate;
    private ArrayList<MapAreaInfo> areas;
    private ArrayList<MapAreaInfo> areas_nobase;
    /**
     * Whether the mapset folder is present; isInstalled() checks this, not mstate.
     */
    private MapState metastate;
    private File base_path_ref;
    private DownloaderUIHelper helper;
    public static final String BASE_AREA = "eu";
    public static final String METADATA = ".";
    private static final String METAZIPNAME = "map";
    private boolean isApiEnabled;

    public MapsetInfo(String name, String serial, int fmt, MapState mstate, LicState lstate,
                      File base_ref) {
        this.serial = serial;
        mapset_name = name;
        upg_mapset_name = "";
        this.fmt = fmt;
        upg_fmt = 0;
        this.mstate = mstate;
        this.lstate = lstate;
        wstate = WorkState.None;
        areas = new ArrayList<MapAreaInfo>();
        areas_nobase = new ArrayList<MapAreaInfo>();
        metastate = MapState.NotInstalled;
        base_path_ref = base_ref;
        helper = new DownloaderUIHelper();
        // Starts from the stored per-serial flag, default false; setUpgradeInfo() may replace it.
        isApiEnabled = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext()).getBoolean("api_state_" + this.serial, false);
    }

    public final boolean isInstalled() {
        return metastate == MapState.Installed;
    }

    public final boolean canInstall() {
        // Non-zero only after setUpgradeInfo() got at least one item, the first having a non-zero
        // format.
        return upg_fmt != 0;
    }

    public final boolean canUpgrade() {
        // Needs an installed version that differs from the offered one; a first install is not an
        // upgrade.
        return canInstall() &&
                !getMapsetName().equals("") &&
                !getMapsetName().equals(getUpgradeMapsetName());
    }

    public final String getSerial() {
        return serial;
    }

    public final MapState getMapState() {
        return mstate;
    }

    public final LicState getLicState() {
        return lstate;
    }

    public final String getMapsetName() {
        return mapset_name;
    }

    public final String getUpgradeMapsetName() {
        return upg_mapset_name;
    }

    public final int getMapsetFormat() {
        return fmt;
    }

    public final int getUpgradeMapsetFormat() {
        return upg_fmt;
    }

    public final ArrayList<MapAreaInfo> getList() {
        return areas;
    }

    public final ArrayList<MapAreaInfo> getFilteredList() {
        return areas_nobase;
    }

    public final MapAreaInfo getMapArea(String dirName) {
        ArrayList<MapAreaInfo> all = getList();
        for (MapAreaInfo ai : all) {
            if (ai.getDirName().equals(dirName)) return ai;
        }
        return null;
    }

    public void setMapState(MapState state) {
        this.mstate = state;
    }

    public boolean anyAreaInstalled() {
        int cnt = 0;
        // Counts only non-base areas, and only while the mapset is installed.
        if (isInstalled()) {
            ArrayList<MapAreaInfo> areas = getFilteredList();
            for (MapAreaInfo mai : areas) {
                if (mai.getMapState().equals(MapState.Installed))
                    cnt++;
            }
        }
        return cnt > 0;

    }

    /**
     * Example: "S1^Name^2^3^4^cz^2^sk^0" splits into 9 fields, leaving 4 for two areas: cz is
     * Installed and sk is NotInstalled. Fewer than 5 fields or an odd remainder gives null. A
     * non-number, or an ordinal outside its enum, throws.
     */
    public static final MapsetInfo fromString(String data, File base_ref) {
        MapsetInfo mi = null;
        String[] flds = data.split(REC_SEP);
        if (flds.length >= MIN_FLD) {
            int rem = flds.length - MIN_FLD;
            if (rem % 2 == 0) {
                String serial = flds[0];
                String name = flds[1];
                MapState mstate = (MapState.values())[Integer.parseInt(flds[2])];
                LicState lstate = (LicState.values())[Integer.parseInt(flds[3])];
                int fmt = Integer.parseInt(flds[4]);

                mi = new MapsetInfo(name, serial, fmt, mstate, lstate, base_ref);
                if (rem > 0) {
                    CountriesReader cr = new CountriesReader();
                    Map<String, String> ml = null;
                    try {
                        File r = new File(new File(base_ref, name), "countries.txt");
                        // Only the presence of countries.txt marks the mapset installed, and only
                        // when the record lists areas.
                        if (r.exists()) mi.metastate = MapState.Installed;
                        ml = cr.read(r);
                    } catch (IOException e) {
                        // Without the file's map, areas keep their folder names as display names
                        // and get order 0.
                        ml = null;
                    }
                    for (int i = 0; i < rem; i += 2) {
                        String name_key = flds[i + MIN_FLD];
                        int order = 0;
                        if (ml != null && ml.containsKey(name_key)) {
                            order = areaOrder(ml, name_key);
                            name_key = ml.get(name_key);
                        }
                        mstate = (MapState.values())[Integer.parseInt(flds[i + MIN_FLD + 1])];
                        MapAreaInfo mai = new MapAreaInfo(flds[i + MIN_FLD], name_key, mstate);
                        mai.setOrder(order);
                        mi.areas.add(mai);
                    }
                }
                // mstate here holds the last parsed area's state, or the mapset's own state when
                // no areas were listed.
                mi.areas.add(new MapAreaInfo(MapsetInfo.METADATA, MapsetInfo.METADATA, mstate));
                mi.makeFilteredList();
            }
        }
        return mi;
    }

    public void setUpgradeInfo(ArrayList<DownloadItem> list) {
        boolean firstTime = false;
        // With at most one known area, such as only the metadata entry, the area list is rebuilt
        // from the offer. Otherwise only the URLs of known areas are updated, and unknown names
        // are skipped.
        if (areas.size() <= 1) {
            firstTime = true;
        }
        if (firstTime) areas.clear();
        for (DownloadItem di : list) {
            String name = urlToAreaName(di.name);
            if (name == null) continue;
            if (firstTime) {
                MapAreaInfo mai = new MapAreaInfo(name, name, MapState.NotInstalled);
                mai.setInstallUrls(di.urls);
                areas.add(mai);
                continue;
            }
            MapAreaInfo mai = getMapArea(name);
            if (mai != null) {
                mai.setInstallUrls(di.urls);
            }
        }
        // Version, format and API flag come from the first item; an empty list leaves them as they
        // were.
        if (list.size() > 0) {
            upg_mapset_name = list.get(0).version;
            upg_fmt = list.get(0).fmt;
            isApiEnabled = list.get(0).apiState;
        }
        makeFilteredList();
    }

    public void setRemoved() {
        for (MapAreaInfo mai : getList())
            mai.setMapState(MapState.NotInstalled);
        getFilteredList().clear();
        // Both states drop, so isInstalled() turns false.
        mstate = metastate = MapState.NotInstalled;
    }

    public void setLicenced(boolean flag) {
        Timber.v("setLicenced: " + flag);
        lstate = flag ? LicState.Valid : LicState.Expired;
    }

    public void setUpgraded() {
        // Uses the version stored by setUpgradeInfo(): the offered version becomes the installed
        // one, and its countries.txt is read for names and order.
        mapset_name = upg_mapset_name;
        fmt = upg_fmt;
        metastate = MapState.Installed;
        CountriesReader cr = new CountriesReader();
        Map<String, String> ml = null;
        try {
            File r = new File(new File(base_path_ref, mapset_name), "countries.txt");
            ml = cr.read(r);
        } catch (IOException e) {
            ml = null;
        }
        for (MapAreaInfo mai : areas) {
            // All areas but metadata go back to NotInstalled. Areas missing from the map keep
            // their old display name but get order 0.
            if (!mai.getDirName().equals(MapsetInfo.METADATA))
                mai.setMapState(MapState.NotInstalled);
            String dn = mai.getDirName();
            int order = 0;
            if (ml != null && ml.containsKey(dn)) {
                order = areaOrder(ml, dn);
                dn = ml.get(dn);
                mai.setDescName(dn);
            }
            mai.setOrder(order);
        }
        makeFilteredList();
    }

    private static final String urlToAreaName(String url) {
        // Example: "a/b/cz.zip" gives "cz" and "a/b/map.zip" gives the metadata name. "%x.zip", a
        // name with no separator, or a dot before the last separator each give null.
        int fn = url.lastIndexOf(File.separator) + 1;
        int ext = url.lastIndexOf(".");
        if (fn > 0 && ext >= fn) {
            String area = url.substring(fn, ext);
            if (!area.startsWith(IGNOREPREFIX)) {
                if (area.equals(METAZIPNAME)) {
                    area = METADATA;
                }
                return area;
            }
        }
        return null;
    }

    private final void makeFilteredList() {
        areas_nobase.clear();
        if (isInstalled()) {
            for (MapAreaInfo mai : areas) {
                String dn = mai.getDirName();
                if (!dn.equals(BASE_AREA) && !dn.equals(METADATA))
                    areas_nobase.add(mai);
            }
            // Sorted in place with the MapAreaListOrder comparator.
            Collections.sort(areas_nobase, new MapAreaListOrder());
        }
    }

    /**
     * Takes path, version, format and states from mi, and replaces areas with clones of mi's
     * areas, keeping this object's URLs for matching folder names. Areas only this object had are
     * dropped, and the upgrade fields stay as they are.
     */
    public void getInstallationStateFrom(MapsetInfo mi) {
        base_path_ref = mi.base_path_ref;
        mapset_name = mi.mapset_name;
        fmt = mi.fmt;
        mstate = mi.mstate;
        metastate = mi.metastate;
        ArrayList<MapAreaInfo> nl = new ArrayList<MapAreaInfo>();
        for (MapAreaInfo ai_inst : mi.getList()) {
            MapAreaInfo m = ai_inst.clone();
            nl.add(m);
            MapAreaInfo ai_r = getMapArea(m.getDirName());
            if (ai_r != null) m.setInstallUrls(ai_r.getInstallUrls());
        }
        this.areas = nl;
        makeFilteredList();
    }

    /**
     * Returns the key's position in the map's iteration order, so the map type decides the order;
     * a missing key also gives 0.
     */
    private static final int areaOrder(final Map<String, String> mlist, final String key) {
        int idx = 0;
        Set<String> keys = mlist.keySet();
        for (String k : keys) {
            if (k.equals(key)) return idx;
            idx++;
        }
        return 0;
    }

    public synchronized WorkState getWorkState() {
        return wstate;
    }

    public synchronized void setWorkState(WorkState wstate) {
        this.wstate = wstate;
    }

    public DownloaderUIHelper getUIHelper() { return helper; }

    @Override
    public String toString() {
        return "MapsetInfo{" +
                "serial='" + serial + '\'' +
                ", mapset_name='" + mapset_name + '\'' +
                ", upg_mapset_name='" + upg_mapset_name + '\'' +
                ", fmt=" + fmt +
                ", upg_fmt=" + upg_fmt +
                ", mstate=" + mstate +
                ", lstate=" + lstate +
                ", wstate=" + wstate +
                ", areas=" + areas +
                ", areas_nobase=" + areas_nobase +
                ", metastate=" + metastate +
                ", base_path_ref=" + base_path_ref +
                ", helper=" + helper +
                ", isApiEnabled=" + isApiEnabled +
                '}';
    }

    public boolean getApiState() {
        return isApiEnabled;
    }

    public void setApiState(boolean state) {
        isApiEnabled = state;
    }
}
