package mm.android.settings.poi;

/**
 * One POI subcategory of the engine's theme, filled by Gson from PoiHelper.getCategoryListJson():
 * {"categoryName":..,"subcategoryId":..,"subcategoryName":..,"iconPath":..,"state":"WARN|SHOW|HIDE"}.
 */
public class PoiSubcategory {

    /** Visibility of a subcategory on the map; the engine takes the ordinal. */
    public enum STATE {
        WARN, SHOW, HIDE
    }

    private String categoryName;
    private int subcategoryId;
    private String subcategoryName;
    private String iconPath;
    private STATE state;

    public String getCategoryName() {
        return categoryName;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public STATE getState() {
        return state;
    }

    /** Takes the ordinal of a STATE, as the engine does. */
    public void setState(int stateOrdinal) {
        this.state = STATE.values()[stateOrdinal];
    }
}
