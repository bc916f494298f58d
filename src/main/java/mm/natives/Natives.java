/*
 * Declares the native entry points for the engine's lifecycle: init, initialized check, view size,
 * pause, resume, exit, main loop, paint block and release. It also defines int ids for dialog
 * actions and buttons and an enum of dialogs. A single static Callbacks listener receives
 * InvalidateCB calls. isNativesInitialized is a check that works even if the library failed to
 * link.
 */
package mm.natives;

import mm.android.utils.Utils;

import timber.log.Timber;

@SuppressWarnings({"MethodMayBeStatic", "StaticMethodOnlyUsedInOneClass"})
public class Natives {
    public static final int DIALOG_ACTION_ID_OK = 1;
    public static final int DIALOG_ACTION_ID_BACK = 2;           // Go back one dialog level
    public static final int DIALOG_ACTION_ID_BACK_TO_MAP = 3;    // get back to main window (map)
    public static final int DIALOG_ACTION_ID_GO_TO = 20;
    public static final int LIST_SWITCH_BTN_ID = 10;
    public static final int ADDR_BTN_ID = 1000;
    public static final int HIST_BTN_ID = 1001;
    public static final int FAV_BTN_ID = 1002;
    public static final int POI_BTN_ID = 1003;
    public static final int POS_BTN_ID = 1004;
    public static final int ADD_BTN_ID = 1005;
    public static final int GPS_BTN_ID = 1006;
    private static final String TAG = Utils.getLogTag(Natives.class);
    // Only one listener is held. setListener replaces it, and null clears it, after which
    // InvalidateCB returns 0.
    private static Callbacks listener;

    public static native int NativeInit();

    public static native int NativeInitialized();

    public static native void SetViewSize(int w, int h);

    public static native void SignalPause();

    public static native void SignalResume();

    public static native int SignalExit();

    public static native int[] GetPaintBlock();

    public static native int NativeLoop(String enterText);

    public static native void Release();

    public static void setListener(final Callbacks listener) {
        Natives.listener = listener;
    }

    // Returns true only when the native side reports exactly 1. Any other value, or an
    // UnsatisfiedLinkError when the library is not linked, gives false.
    public static boolean isNativesInitialized() {
        try {
            return NativeInitialized() == 1;
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "isNativesInitialized: ");
            return false;
        }
    }

    public static int InvalidateCB(int n, int n2) {
        if (listener != null) {
            return listener.InvalidateCB(n, n2);
        }
        return 0;
    }

    public interface Callbacks {
        int InvalidateCB(int n, int n2);
    }

    // Order matters because NativesTools.showDialog sends ordinal(): MAIN_OPTIONS_DLG goes as 0
    // and SEARCH_DLG as 2. Inserting or reordering constants changes the ids the native side
    // receives.
    public enum DIALOGS {
        MAIN_OPTIONS_DLG,
        ROUTE_MAIN_DLG,
        SEARCH_DLG,
        ROUTE_OPT_DLG,
        MAP_OPT_DLG,
        POI_OPT_DLG,
        SAVED_TRACKS_DLG,
        TRACES_DLG,
        STATS_DLG,
        FAVORITES_DLG,
        SCREEN_OPT_DLG,
        SOUND_OPT_DLG,
        ADDRESS_MAIN_DLG,
        KEYBOARD_DLG,
        ADD_USER_POI_DLG,
        MULTI_POINT_DLG,
        ADD_FAV_DLG,
        ADD_TRAFFIC_EVENT_DLG,
        EDIT_POI_DLG,
        EDIT_TRAFFIC_EVENT_DLG,
        MANEUVER_DETAILS_DLG,
        POI_QUICK_SEARCH,
        TRAFFIC_DLG,
        GPS_RECORD_DLG
    }
}
