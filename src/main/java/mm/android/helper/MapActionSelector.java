/*
 * Works out which map actions a MapActionItem allows, given the app's map format; the selected
 * action starts as NONE and getAction returns it.
 */
package mm.android.helper;

import java.util.ArrayList;

import mm.android.logic.MapStatusEnum;

public class MapActionSelector {
    private final MapActionItem item;
    private final int m_app_fmt;
    private MapActionType m_sel;

    public MapActionSelector(MapActionItem item, int app_map_format) {
        this.item = item;
        m_sel = MapActionType.NONE;
        m_app_fmt = app_map_format;
    }

    public final MapActionType getAction() {
        return m_sel;
    }

    public final MapActionItem getActionItem() {
        return item;
    }

    /**
     * An installed set offers delete-all and info, plus upgrade when its upgrade format equals the
     * app's. An uninstalled set offers install-metadata only if installable in that format. An
     * installed area offers delete, plus fix when damaged. An uninstalled area offers install when
     * the set allows it. A damaged area yields [MAP_DELETE, MAP_FIX], and the result may be empty.
     */
    public final MapActionType[] getAvailableActions() {
        ArrayList<MapActionType> av = new ArrayList<>();

        if (item.ai == null) {
            if (item.mi.isInstalled()) {
                av.add(MapActionType.MAP_DELETEALL);

                if (item.mi.canUpgrade() && item.mi.getUpgradeMapsetFormat() == m_app_fmt) {
                        av.add(MapActionType.MAP_UPGRADE);
                }

                av.add(MapActionType.MAP_INFO);
            } else if (item.mi.canInstall() && item.mi.getUpgradeMapsetFormat() == m_app_fmt) {
                av.add(MapActionType.MAP_INSTALLMETA);
            }
        } else {
            if (item.ai.getMapState() != MapStatusEnum.MapState.NotInstalled) {
                av.add(MapActionType.MAP_DELETE);

                if (item.ai.getMapState() == MapStatusEnum.MapState.Damaged) {
                    av.add(MapActionType.MAP_FIX);
                }
            } else {
                if (item.mi.canInstall()) {
                    av.add(MapActionType.MAP_INSTALL);
                }
            }
        }

        MapActionType[] dst = new MapActionType[av.size()];

        for(int i = 0; i < dst.length; ++i) {
            dst[i] = av.get(i);
        }

        return dst;
    }

}
