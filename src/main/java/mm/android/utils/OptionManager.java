/*
 * Reads and writes app settings held by a native option store, each addressed by a category and
 * option name pair declared below. Each typed getter asks the native library first. If the library
 * is not linked (UnsatisfiedLinkError), the getter falls back to a key=value text file under the
 * configured base path. The wrapper setters log and drop the write in that case. Change
 * notifications arrive through OnOptionChanged, are posted to a main-looper handler, and are then
 * passed to every registered OptionChangeListener. The remaining helpers wrap these getters and
 * setters for specific map, route, traffic, sound and GPS-log settings.
 */
package mm.android.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import mm.android.MapaMapApp;
import mm.android.helper.ApiReceiver;
import mm.android.helper.Conf;

import timber.log.Timber;

/**
 * Option manager class used to fetch, save and change option values.
 * Usage example:
 * mGpsUsed = OptionManager.getBooleanOptVal(OptionManager.GPS_CAT, OptionManager.USE_GPS_OPT, false);
 */
@SuppressWarnings("unused")
public class OptionManager {

    public static final String GPS_CAT = "Gps";
    public static final String USE_GPS_OPT = "GpsUsed";

    public static final String MAP_CAT = "Map";
    public static final String MAP_DISPLAY_MODE_OPT = "MapDisplayMode";
    /**
     * Values of MAP_DISPLAY_MODE_OPT, toggled between each other by toggleDayNightMode.
     */
    public static final int GEOSET_TYPE_DAY = 0;
    public static final int GEOSET_TYPE_NIGHT = 1;
    public static final String MAP_VIEW_3D_OPT = "MapView3D";
    public static final String SHOW_TRAFFIC_INFO = "MapTrafficInfo";
    public static final String BYPASS_ROAD_BLOCKADES = "MapAvoidBlockade";
    public static final String SYNC_TRAFFIC_INFO = "MapTrafficOnlineCheck";
    public static final String TRAFFIC_LAST_SYNC_TIMESTAMP = "MapTrafficOnlineDate";
    public static final String SHOW_SPEED_LIMIT_SIGN_OPT = "MapShowSpeedWarnings";
    public static final String SHOW_COMPASS_OPT = "MapShowCompass";
    /**
     * A single int option chooses the extra map button: 1 means the traffic-event button and 2
     * means the GPS record button, so at most one of them reports as enabled.
     */
    public static final String SPECIAL_BTN_OPT = "MapUserPoiAndGPSLogs";

    /**
     * Values stored under MAP_VIEW_3D_OPT; toggle3dMode flips between them.
     */
    public static final int MAP_VIEW_MODE_2D = 0;
    public static final int MAP_VIEW_MODE_3D = 1;

    public static final String ROUTE_CAT = "Route";
    public static final String ROUTE_TRAFFIC_OPT = "RouteTrafficSpeedOn";
    public static final String ROUTE_VEHICLE_TYPE_OPT = "RouteVehicle";
    public static final String ROUTE_SPEED_OPT = "RouteMode";
    /**
     * Same key string as ROUTE_TRAFFIC_OPT, so both constants read and write one stored option.
     */
    public static final String TRAFFIC_AVOIDANCE = "RouteTrafficSpeedOn";
    public static final String AVOID_TOLL_ROADS_OPT = "AvoidTollRoads";
    public static final String AVOID_PAVED_ROADS_CAR_OPT = "AvoidUnpavedForCar";
    public static final String AVOID_PAVED_ROADS_TRUCK_OPT = "AvoidUnpavedForTruck";
    public static final String AVOID_FERRY_OPT = "AvoidFerry";
    public static final String VEHICLE_AXLE_LOAD_OPT = "TruckAxleLoad";
    public static final String VEHICLE_TOTAL_MASS_OPT = "TruckTotalMass";
    public static final String VEHICLE_HEIGHT_OPT = "TruckHeight";
    public static final String VEHICLE_WIDTH_OPT = "TruckWidth";
    public static final String VEHICLE_MAX_SPEED_OPT = "TruckMaxSpeed";

    public static final String AUTOMATIC_DEPARTURE_DATE = "TripDateAuto";

    public static final String SOUND_VIDEO_CAT = "SoundVideo";
    public static final String TEXT_TO_SPEECH_OPT = "TextToSpeech";
    public static final String VOICE_ENABLED_OPT = "VoiceEnabled";
    public static final String VOICE_VOLUME_OPT = "VoiceVolume";

    public static final String GPS_LOGGER_CAT = "GPSLogger";
    public static final String GPS_LOG_PATH_OPT = "LogPath";
    public static final String GPS_LOG_RECORDING_OPT = "LogRecordInProgress";

    public static final String NAVIGATION_CAT = "Navigation";
    public static final String SHOW_CURRENT_POS_INFO_IN_IDLE = "ShowCurrentPosInIdle";

    public static final String AUTOMATE_CAT = "Automate";
    public static final String CHECK_APP_UPGRADE_OPT = "UpdateAvailMsg";
    public static final String APP_SWITCH_OPT = "AppSwitchMsg";
    public static final String DISPLAY_POI_WARNINGS_MSG = "PoiWarnMsg";

    public static final String TRAFFIC_CAT = "Traffic";
    public static final String SPEED_CAMERA_WARNINGS_OPT = "TWFotoOn";

    public static final String DEPARTURE_DATE_AND_TIME = "VehicleTripDate";

    public static final String POI_VISIBILITY_OPTION = "PoiShowType";
    public static final String POI_VISIBILITY_CATEGORY = "PoiVizCategory";
    private static final String TAG = Utils.getLogTag(OptionManager.class);
    /**
     * Returned by loadFromOptFile when the file has no matching line or cannot be read; it is not
     * a number, so the int and long getters keep their defaults.
     */
    private static final String NO_ENTRY = "NO_ENTRY";

    private static final String EXTRA_CATEGORY = "extra_category";
    private static final String EXTRA_OPTION = "extra_option";
    /**
     * Message "what" code used to recognise option-change messages in CustomHandler.
     */
    private static final int ON_OPTION_CHANGED = 7123;
    /**
     * Created lazily by getHandler on first notification and bound to the main looper.
     */
    private static CustomHandler mHandler;

    /**
     * A HashSet, so adding the same listener twice registers it once; it is iterated on the main
     * thread when a change is delivered.
     */
    private static Set<OptionChangeListener> mListeners = new HashSet<>();

    /**
     * The native methods throw UnsatisfiedLinkError when the native library is not loaded, which
     * is what the wrappers below catch to switch to the file fallback.
     */
    public static native int getOptionVal(String Category, String Option);

    private static native String getOptionStringVal(String Category, String Option);

    private static native long getOptionLongVal(String Category, String Option);

    public static native void setOption(String Category, String Option, int Value, boolean notify);

    private static native void setOptionString(String category, String option, String optionVal, boolean notify);

    private static native void RestoreDefaults();

    private static native void setOptionLong(String category, String option, long val, boolean notify);

    /**
     * Calls the native setter directly with notify set to true, so nothing catches
     * UnsatisfiedLinkError here.
     */
    public static void setTTSStatus(int checked) {
        setOption(SOUND_VIDEO_CAT, TEXT_TO_SPEECH_OPT, checked, true);
    }

    /**
     * Clamps val into [minVal, maxVal], for example min 0, max 10: 15 gives 10 and -3 gives 0; if
     * minVal exceeds maxVal the result is always minVal.
     */
    public static double verifyValue(double minVal, double maxVal, double val) {
        return Math.max(Math.min(val, maxVal), minVal);
    }

    public static int verifyValue(int minVal, int maxVal, int val) {
        return Math.max(Math.min(val, maxVal), minVal);
    }
    /**
     * Writes to the app's SharedPreferences, not the native option store; apply() commits
     * asynchronously.
     */
    public static void saveToSharedPref(String option, boolean value) {
        SharedPreferences sharedPrefs = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(option, value);
        editor.apply();
    }

    public static void saveToSharedPref(String option, int value) {
        SharedPreferences sharedPrefs = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(option, value);
        editor.apply();
    }

    public static void toggle3dMode() {
        // The 3D default only applies when the native store is unavailable and the file holds no
        // parseable number; a stored 1 becomes 0 and anything else becomes 1.
        int mode3D = getIntOptVal(MAP_CAT, MAP_VIEW_3D_OPT, MAP_VIEW_MODE_3D);

        if (mode3D == MAP_VIEW_MODE_3D) {
            mode3D = MAP_VIEW_MODE_2D;
        } else {
            mode3D = MAP_VIEW_MODE_3D;
        }

        setOptionInt(OptionManager.MAP_CAT, OptionManager.MAP_VIEW_3D_OPT, mode3D);
    }

    public static int getMapViewMode() {
        // The default here is 2D, while toggle3dMode assumes 3D when nothing can be read.
        return getIntOptVal(MAP_CAT, MAP_VIEW_3D_OPT, MAP_VIEW_MODE_2D);
    }

    public static boolean isCompassTurnedOn() {
        return getBooleanOptVal(MAP_CAT, SHOW_COMPASS_OPT, true);
    }

    public static boolean isSpeedSignTurnedOn() {
        return getBooleanOptVal(MAP_CAT, SHOW_SPEED_LIMIT_SIGN_OPT, true);
    }

    public static void restoreDefaults() {
        try {
            // Without the native library there is nothing to restore, so the error is only logged.
            RestoreDefaults();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "restoreDefaults: ");
        }
    }

    public static boolean isTrafficAvoidanceEnabled() {
        return getBooleanOptVal(ROUTE_CAT, TRAFFIC_AVOIDANCE, true);
    }

    public static boolean isTrafficVisibilityOn() {
        return getBooleanOptVal(MAP_CAT, SHOW_TRAFFIC_INFO, false);
    }

    public static boolean isRoadBlockadesBypassingEnabled() {
        return getBooleanOptVal(MAP_CAT, BYPASS_ROAD_BLOCKADES, false);
    }

    public static boolean isTrafficInfoSyncEnabled() {
        return getBooleanOptVal(MAP_CAT, SYNC_TRAFFIC_INFO, false);
    }

    public static void setTrafficAvoidance(boolean isChecked) {
        setOptionBoolean(ROUTE_CAT, TRAFFIC_AVOIDANCE, isChecked);
    }

    public static void setTrafficVisibility(boolean isChecked) {
        setOptionBoolean(MAP_CAT, SHOW_TRAFFIC_INFO, isChecked);
    }

    public static void setTrafficSync(boolean isChecked) {
        setOptionBoolean(MAP_CAT, SYNC_TRAFFIC_INFO, isChecked);
    }

    public static void setBlockadeBypassing(boolean isChecked) {
        setOptionBoolean(MAP_CAT, BYPASS_ROAD_BLOCKADES, isChecked);
    }

    public static String getTrafficInfoLastSync() {
        // Returns the stored text unchanged, or with the file fallback either the text after '='
        // or the NO_ENTRY marker.
        return getStringOptVal(MAP_CAT, TRAFFIC_LAST_SYNC_TIMESTAMP, "");
    }

    public static boolean isOptionEnabled(String category, String option, boolean defaultValue) {
        return getBooleanOptVal(category, option, defaultValue);
    }

    /**
     * Check Option "TWFotoOn" to see if it is enabled.
     * @return true / false
     */
    public static boolean isSpeedCameraWarningsOn() {
        return getBooleanOptVal(TRAFFIC_CAT, SPEED_CAMERA_WARNINGS_OPT, true);
    }

    public static boolean shouldCheckAppUpgrade() {
        Timber.d("shouldCheckAppUpgrade: " + getBooleanOptVal(AUTOMATE_CAT, CHECK_APP_UPGRADE_OPT, true));
        return getBooleanOptVal(AUTOMATE_CAT, CHECK_APP_UPGRADE_OPT, true);

    }

    public static boolean ifUserShouldConfirmPoiWarningUsage() {
        return getBooleanOptVal(AUTOMATE_CAT, DISPLAY_POI_WARNINGS_MSG, false);
    }

    /**
     * Check if button to add point of interest should be used to trigger a traffic event.
     * @return True if add poi button should be used to trigger traffic event, false otherwise.
     */
    public static boolean isTrafficEventBtnEnabled() {
        // True only for value 1; 2 selects the record button instead.
        return getIntOptVal(MAP_CAT, SPECIAL_BTN_OPT, 0) == 1;
    }

    /**
     * Check if button that records GPS locations to log file should be displayed on map screen
     * @return True if button should be shown, false otherwise
     */
    public static boolean isRecordBtnEnabled() {
        return getIntOptVal(MAP_CAT, SPECIAL_BTN_OPT, 0) == 2;
    }

    /**
     * Check if GPS locations are currently recorded to log file.
     * @return True if recording is turned on, false otherwise.
     */
    public static boolean isRecordingInProgress() {
        return getIntOptVal(GPS_LOGGER_CAT, GPS_LOG_RECORDING_OPT, 0) == 1;
    }

    /**
     * Check whether current location details should be shown to user when idle in map screen.
     * @return True if current location details should be shown to user, false otherwise.
     */
    public static boolean isShowCurrentLocationDetailsEnabled() {
        return getBooleanOptVal(NAVIGATION_CAT, SHOW_CURRENT_POS_INFO_IN_IDLE, true);
    }

    /**
     * Null is ignored; the listener stays registered until removeOptionSetListener, and callbacks
     * run on the main thread.
     */
    public static void addOptionSetListener(OptionChangeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public static void removeOptionSetListener(OptionChangeListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public static boolean getBooleanOptVal(String category, String option, boolean defaultVal) {

        try {
            // Any non-zero native value counts as true, so the default is only used when the
            // native call fails.
            defaultVal = getOptionVal(category, option) != 0;
        } catch (UnsatisfiedLinkError e) {
            String loadFromOptFile = loadFromOptFile(option);
            // Only an empty string keeps the caller's default; any other text, including NO_ENTRY,
            // yields true only when it is exactly "1".
            if (!TextUtils.isEmpty(loadFromOptFile)) {
                defaultVal = loadFromOptFile.equals("1");
            }
        }

        return defaultVal;
    }

    public static int getIntOptVal(String category, String option, int defaultVal) {

        try {
            defaultVal = getOptionVal(category, option);
        } catch (UnsatisfiedLinkError e) {
            try {
                // A missing entry returns NO_ENTRY, and parseInt throws on it, so the default is
                // kept; the same happens for a value such as "abc".
                defaultVal = Integer.parseInt(loadFromOptFile(option));
            } catch (NumberFormatException numberFormatEx) {
                // keep default
            }
        }

        return defaultVal;
    }

    public static String getStringOptVal(String category, String option, String defaultVal) {
        try {
            defaultVal = getOptionStringVal(category, option);
        } catch (UnsatisfiedLinkError e) {
            try {
                // The fallback text replaces the default even when it is the NO_ENTRY marker.
                defaultVal = loadFromOptFile(option);
            } catch (NumberFormatException numberFormatEx) {
                // keep default
            }
        }

        return defaultVal;
    }

    public static long getOptionLongVal(String category, String option, long defaultVal) {
        try {
            // Resolves to the private native overload with two arguments, not to this method.
            defaultVal = getOptionLongVal(category, option);
        } catch (UnsatisfiedLinkError e) {
            try {
                defaultVal = Long.parseLong(loadFromOptFile(option));
            } catch (NumberFormatException numberFormatEx) {
                // keep default
            }
        }

        return defaultVal;
    }

    public static void toogleSpeaker() {
        // Reads the current state and writes the opposite as 1 or 0 through the native setter with
        // notify set to true.
        setOption(SOUND_VIDEO_CAT, VOICE_ENABLED_OPT, !isSpeakerOn() ? 1 : 0, true);
    }

    public static boolean isSpeakerOn() {
        return getBooleanOptVal(SOUND_VIDEO_CAT, VOICE_ENABLED_OPT, true);
    }

    public static void toggleDayNightMode() {
        // Any value other than GEOSET_TYPE_NIGHT, including unknown ones, switches to night.
        int dayNightMode = getDayNightMode();
        setOption(MAP_CAT, MAP_DISPLAY_MODE_OPT, dayNightMode == GEOSET_TYPE_NIGHT ? GEOSET_TYPE_DAY : GEOSET_TYPE_NIGHT, true);
    }

    public static int getDayNightMode() {
        return getIntOptVal(MAP_CAT, MAP_DISPLAY_MODE_OPT, GEOSET_TYPE_DAY);
    }

    @SuppressWarnings("ConstantConditions")
    public static boolean isAppSwitchBtnEnabled() {
        // The option is only read when the API check passes, because && short-circuits.
        return ApiReceiver.isApiEnabled() && getBooleanOptVal(AUTOMATE_CAT, APP_SWITCH_OPT, false);
    }

    // Reads an option value from the option file; used when the native library is not available.
    private static String loadFromOptFile(String option) {
        // Parses lines of the form key=value and returns everything after the first '='; for
        // example, "VoiceVolume=7" yields "7".
        String ret = NO_ENTRY;
        String sdCardPath = Conf.getBasePath() + File.separator;
        String fileOptName = sdCardPath + "App/mapamap.opt";
        File file = new File(fileOptName);
        // The user file mapamap.opt wins; default.opt is read only when it does not exist.
        if (!file.exists()) {
            fileOptName = sdCardPath + "App/default.opt";
            file = new File(fileOptName);
        }
        BufferedReader line = null;
        try {
            // If neither file exists, FileReader throws FileNotFoundException, which the
            // IOException handler catches, leaving NO_ENTRY as the result.
            line = new BufferedReader(new FileReader(file));
            String currentLine = null;

            while ((currentLine = line.readLine()) != null) {
                // Matching is by prefix, so the first line beginning with the option name is taken
                // even if its key is longer.
                if (currentLine.startsWith(option)) {
                    // For a line without '=', indexOf returns -1 and the whole line is returned.
                    ret = currentLine.substring(currentLine.indexOf("=") + 1);
                    break;
                }

            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (line != null) {
                try {
                    line.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;

    }

    public static void setOptionBoolean(String category, String option, boolean value) {
        // Booleans are stored as the ints 1 and 0, matching how getBooleanOptVal treats non-zero
        // as true.
        setOptionInt(category, option, value ? 1 : 0);
    }

    public static void setOptionInt(String category, String option, int value) {
        try {
            // Always asks the native store to notify, which is expected to come back through
            // OnOptionChanged.
            setOption(category, option, value, true);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "Set opton int: ");
        }
    }

    public static void setOptionLong(String category, String option, long value) {
        try {
            setOptionLong(category, option, value, true);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "setOptionLong: ");
        }
    }

    public static void setOptionString(String category, String option, String value) {
        try {
            setOptionString(category, option, value, true);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "setOptionLong: ");
        }
    }

    /**
     * Can be called from any thread; the change is handed to the main-looper handler, so listeners
     * always run on the main thread, in message order.
     */
    public static void OnOptionChanged(String category, String option) {
        Timber.d("OnOptionChanged: " + category + " " + option);
        Message msg = getHandler().obtainMessage(ON_OPTION_CHANGED);
        Bundle data = new Bundle();
        data.putString(EXTRA_CATEGORY, category);
        data.putString(EXTRA_OPTION, option);
        msg.setData(data);
        msg.sendToTarget();
    }

    private static void informOptionChangeListeners(String category, String option) {

        for (OptionChangeListener listener : mListeners) {
            // An empty or null option name is treated as a change to the whole category.
            if (TextUtils.isEmpty(option)) {
                listener.onCategoryChanged(category);
            } else {
                listener.onOptionChanged(category, option);
            }
        }
    }

    /**
     * Lazily creates the shared handler on first use; later calls reuse it.
     */
    private static CustomHandler getHandler() {
        if (mHandler == null) {
            mHandler = new CustomHandler();
        }
        return mHandler;
    }

    public interface OptionChangeListener {
        void onCategoryChanged(String category);

        void onOptionChanged(String category, String option);
    }

    static class CustomHandler extends Handler {
        CustomHandler() {
            // Binding to the main looper rather than the caller's looper lets OnOptionChanged run
            // on threads that have no Looper.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with another "what" code are ignored; the bundle holds the category and
            // option strings put in by OnOptionChanged.
            if (msg.what == ON_OPTION_CHANGED && msg.getData() != null) {
                String option = msg.getData().getString(EXTRA_OPTION);
                String category = msg.getData().getString(EXTRA_CATEGORY);
                informOptionChangeListeners(category, option);
            }
        }
    }
}
