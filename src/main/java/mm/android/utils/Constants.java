/*
 * Shared keys and numeric codes kept as static fields, so every caller that stores or reads
 * preferences, intent extras and broadcasts uses the same strings on both sides.
 */
package mm.android.utils;

public class Constants {

    public static final String HOME_ADDRESS = "home_address";
    public static final String SHOW_MAIN_VIEW_TUTORIAL_SCREEN = "show_main_view_tutorial";
    public static final String SHOW_CONTEXTUAL_MENU_TUTORIAL_SCREEN = "show_contextual_view_tutorial";
    public static final String SHOW_ROUTE_VIEW_TUTORIAL_SCREEN = "show_route_view_tutorial";
    public static final String SHOW_ROUTE_POINT_DRAG_TUTORIAL_SCREEN = "show_route_point_drag_tutorial";
    public static final String EXTERNAL_APP_PACKAGE = "external_app_package";
    public static final String MAPSET_UPDATE_INFO = "mapset_update_info";

    /**
     * Key for an activity type value; ACTIVITY_TYPE_UNDEFINED (-1) marks that none was set.
     */
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final int ACTIVITY_TYPE_UNDEFINED = -1;

    static final String STORAGE_TYPE = "storage_type";
    public static final String STORAGE_SELECTED = "storage_selected";
    /**
     * Storage choice values. They overlap numerically with the network codes below, so a code only
     * has meaning next to its own key.
     */
    public static final int STORAGE_EXTERNAL = 0;
    public static final int STORAGE_SD_CARD = 1;

    /**
     * Connection states, where 0 means no network at all.
     */
    public static final int NO_NETWORK      = 0;
    public static final int NETWORK_MOBILE  = 1;
    public static final int NETWORK_WIFI    = 2;

    public static final String INCOMING_ROUTE_FILE = "incoming_route_file";
    public static final String EXTRA_ROUTE_FILE_NAME = "extra_route_file_name";

    public static final String SELECTED_MAP_SERIAL = "selected_map";

    public static String MAPSET_INFO = "mapset_info";

    public static final int MAPA_MAP_LICENCE_TEXT_ID = 1478;

    public static final String FONT_IMPACT = "impact.ttf";
    public static final String FONT_ROBOTO_THIN = "roboto-thin.ttf";

    public static final String APP_READY_BROADCAST = "app_ready";
    public static final String RESTART = "restart";
}
