package mm.natives.route.lane;

import java.util.ArrayList;

/**
 * Callback delivering the current lane list together with an integer prolongation value.
 */
public interface LaneInfoChangedListener {
    void onLaneInfoChanged(ArrayList<LaneInfo> lanes, int prolongation);
}
