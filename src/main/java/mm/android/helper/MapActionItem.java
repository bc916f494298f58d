/*
 * Refers either to a whole map set or, when the area is non-null, to one area within it. The
 * work-state and UI-helper accessors go to the area when present and to the map set otherwise.
 */
package mm.android.helper;

import mm.android.logic.DownloaderUIHelper;
import mm.android.logic.MapAreaInfo;
import mm.android.logic.MapStatusEnum;
import mm.android.logic.MapsetInfo;

public class MapActionItem {
    public final MapsetInfo mi;
    /**
     * When null, the item stands for the whole map set; MapActionSelector reads mi directly in
     * both cases.
     */
    public final MapAreaInfo ai;


    public MapActionItem(MapsetInfo mapsetInfo, MapAreaInfo mapAreaInfo) {
        mi = mapsetInfo;
        ai = mapAreaInfo;
    }

    public MapStatusEnum.WorkState getWorkState() {
        if(ai != null)
            return ai.getWorkState();
        return mi.getWorkState();
    }

    public void setWorkState(MapStatusEnum.WorkState ws) {
        if(ai != null)
            ai.setWorkState(ws);
        else
            mi.setWorkState(ws);
    }

    public DownloaderUIHelper getUIHelper() {
        if(ai != null)
            return ai.getUIHelper();
        return mi.getUIHelper();
    }

    @Override
    public String toString() {
        return "MapActionItem{" +
                "mi=" + mi +
                ", ai=" + ai +
                '}';
    }
}
