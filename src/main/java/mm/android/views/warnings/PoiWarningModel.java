/*
 * Holds one POI warning's icon path and distance so it can be replayed later.
 */
package mm.android.views.warnings;

public class PoiWarningModel {
    private String iconPath;
    private int distanceToPoi;

    /**
     * The placeholder has an empty icon path and distance -1.
     */
    public PoiWarningModel() {
        this("", -1);
    }

    public PoiWarningModel(String iconPath, int distanceToPoi) {
        this.iconPath = iconPath;
        this.distanceToPoi = distanceToPoi;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getDistanceToPoi() {
        return distanceToPoi;
    }
}
