/*
 * Holds app-wide constants for preference keys and file and folder names, and builds storage paths
 * and version strings from them. Path getters start from the root directory IOUtils picks for the
 * app context and join the App, Maps and addins folder names with the platform separator. The
 * static block reads the package name when the class loads, so the application context must be
 * available before Conf is first used.
 */
package mm.android.helper;

import java.io.File;

import mm.android.MapaMapApp;
import mm.android.utils.IOUtils;

public class Conf {

    public static final String PREFS_NAME = "MapaMap";
    public static final String PREFS_LAST_EMAIL = "last_email";
    public static final String PREFS_LAST_SERIAL = "last_serial";
    public static final String PREFS_DRACO_TYPE_OFFER = "draco_type_offer";
    public static final String PREFS_PAST_FIRST_RUN = "fst";
    public static final String PREFS_PURCHASE_INFO = "purchase_info";
    public static final String PREFS_PURCHASE_TOKEN = "purchase_token";
    public static final String PREFS_PURCHASE_SIGNATURE = "purchase_signature";

    private static final String APP_PRODUCT;

    static {
        String packageName = MapaMapApp.getMapaMapAppContext().getPackageName();
        // Keeps the package name from the first "mapamap" onward, so "com.example.mapamapfoo"
        // gives "mapamapfoo". If that text is absent, indexOf returns -1, substring throws, and
        // class initialization fails.
        APP_PRODUCT = packageName.substring(packageName.indexOf("mapamap"));
    }

    /**
     * APP_BASE_PATH is a compile-time constant, so its value is inlined here even though it is
     * declared below. APP_PRODUCT is already set because the static block runs first.
     */
    public static final String OLD_APP_DATA_PATH = Conf.APP_BASE_PATH + APP_PRODUCT;

    private static final String APP_VERSION = "10.23.0-1-g18fc740";

    public static final int APP_BUNDLE_VER = 0;

    public static final String APP_BASE_PATH = "/Android/data/";

    // names of assemblies
    public static final String APP_DIR = "App";
    public static final String MAP_DIR = "Maps";
    public static final String POOL_FILE = "po_PO.dll";
    // name of application descriptor file
    public static final String APP_INF = "app.inf";
    /**
     * Folder where mapamap addins are stored
     */
    public static final String MAP_ADDINS_DIR = "MapaMapAddins";

    // license file name
    public static final String LICENSE_FILE = "mapamap3.lic";

    public static final String FONT_ASSET_ROOT = "fonts/";

    // application options
    public static final String APP_OPT = APP_DIR+"/mapamap.opt";
    // default application options
    public static final String APP_DEFAULT_OPT = APP_DIR+"/default.opt";

    // stored application version
    public static final String APP_VERSION_KEY = "app_version";

    public static synchronized String getBasePath() {
        return IOUtils.getRootDir(MapaMapApp.getMapaMapAppContext());
    }

    public static String getFilesDir() {
        return MapaMapApp.getMapaMapAppContext().getFilesDir().getAbsolutePath();
    }

    public static synchronized String getAppComponentPath() {
        return getBasePath() + File.separator + APP_DIR;
    }

    public static synchronized String getMapComponentPath() {
        return getBasePath() + File.separator + MAP_DIR;
    }

    public static synchronized String getAppVersion() {
        // Keeps the text before the first dash, so "2.5.1-beta" becomes "2.5.1"; a version without
        // a dash is returned whole.
        int i = APP_VERSION.indexOf("-");
        if(i != -1)
            return APP_VERSION.substring(0, i);
        return APP_VERSION;
    }

    public static synchronized String getAppProduct() {
        return APP_PRODUCT;
    }

    public static String getRevision() {
        // A fixed number returned as decimal text, which ApiReceiver appends after a colon in its
        // version reply.
        return Integer.toString(2012304857);
    }


    public static String getMapaAddinsPath(){
        // Resolves to the base path, then Maps, then the addins folder; ApiReceiver writes and
        // checks .trs route files here.
        return Conf.getMapComponentPath() + File.separator + Conf.MAP_ADDINS_DIR;
    }
}
