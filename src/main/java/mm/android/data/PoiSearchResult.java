/*
 * Pairs a POI with its distance and orders such pairs nearest first.
 */
package mm.android.data;

import java.util.Comparator;

public class PoiSearchResult {

    public static final Comparator<PoiSearchResult> ASCENDING_COMPARATOR = new Comparator<PoiSearchResult>() {

        @Override
        public int compare(PoiSearchResult a,PoiSearchResult b) {
            // The result is negative when a is closer. For example, 120 - 450 = -330 sorts a
            // before b.
            return a.distance - b.distance;
        }
    };

    int distance;
    PoiModel location;

    public PoiSearchResult(int distance, PoiModel location) {
        this.distance = distance;
        this.location = location;
    }

    public int getDistance() {
        return distance;
    }

    public PoiModel getLocation() {
        return location;
    }
}
