package mm.natives.route.navigation;

import java.util.ArrayList;
import java.util.List;

import mm.android.data.AddressModel;

/**
 * Ordered list of AddressModel points in which the last entry counts as the route end.
 */
public class Route {

    List<AddressModel> points;

    public Route() {
        points = new ArrayList<>();
    }

    /**
     * Copies into a new list, so later changes to the argument do not affect this route; a null
     * argument throws in addAll.
     */
    public Route(List<AddressModel> points) {
        this.points = new ArrayList<>();
        this.points.addAll(points);
    }

    public boolean isEmpty() {
        // Three or more points always count as non-empty, while two or fewer count as empty only
        // if the end is not set.
        return points.size() <= 2 && !isRouteEndSet();
    }

    public boolean isRouteEndSet() {
        return !getEnd().isEmpty();
    }

    public AddressModel getEnd() {
        // With no points, a new AddressModel is returned, so getEnd never returns null.
        AddressModel route = this.points.isEmpty() ? null : this.points.get(this.points.size() - 1);
        if(route == null) {
            route = new AddressModel();
        }
        return route;
    }

    public void clear() {
        points.clear();
    }

    /**
     * Returns the live list, so edits through it change this route.
     */
    public List<AddressModel> getPoints() {
        return points;
    }
}
