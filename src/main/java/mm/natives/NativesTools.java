/*
 * Bridges a native library and the Android side. Public static methods either call native methods
 * or answer native-facing queries (screen size, dpi, storage, language, device ids, network,
 * assets), and forward events to one static EventListener. Shared state is that listener plus a UI
 * Context, set through setEventListener and setUiContext. When the listener is unset, forwarding
 * methods do nothing and queries return fallbacks such as 0, -1, null or false. Several wrappers
 * catch UnsatisfiedLinkError so callers get defaults if the library is not loaded. Activities are
 * started from the application context with FLAG_ACTIVITY_NEW_TASK.
 */
package mm.natives;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Locale;

import mm.android.MapaMapApp;
import mm.android.helper.Conf;
import mm.android.helper.Http;
import mm.android.logic.MapViewMode;
import mm.android.utils.IOUtils;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;

import timber.log.Timber;

public class NativesTools {
    public static final String TAG = "Natives";
    public static final int EV_KEYDOWN = 0;
    public static final int EV_KEYUP = 1;
    public static final int EV_MOUSE = 2;
    /**
     * Read only by the private showDialog, inside its posted runnable, so the value at run time
     * counts, not the one present when ShowMessage was called. If it is null, no dialog appears.
     */
    private static Context uiContext;
    private static EventListener eventListener;

    public static void setUiContext(Context context) {
        uiContext = context;
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * Clears the listener whatever argument is given. Afterwards the forwarding methods become
     * no-ops and the queries return their fallbacks.
     */
    public static void removeEventListener(EventListener listener) {
        eventListener = null;
    }

    public static void showDialog(Natives.DIALOGS dlg) {
        showDialog(dlg, "");
    }

    /**
     * The native side receives the enum position, so Natives.DIALOGS.SEARCH_DLG arrives as 2. The
     * one-argument overload sends an empty message.
     */
    public static void showDialog(Natives.DIALOGS dlg, String message) {
        showDialogNative(dlg.ordinal(), message);
    }

    private static native void showDialogNative(int dlg, String message);

    private static void OnShowAlertAndExit(String str, String title) {
        if (eventListener != null) {
            eventListener.OnShowAlertAndExit(str, title);
        }
    }

    /**
     * Opens the dialer with the given phone number.
     *
     * @param byPhoneNumber phone number as bytes
     */
    public static void OnMakePhoneCall(byte[] byPhoneNumber) {
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        // Bytes are decoded with the platform default charset and put after the tel: scheme.
        // ACTION_DIAL opens the dialer prefilled rather than placing the call.
        intent.setData(Uri.parse("tel:" + new String(byPhoneNumber)));
        // Needed because the activity is started from the application context rather than an
        // Activity, which Android rejects without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MapaMapApp.getMapaMapAppContext().startActivity(intent);
    }

    public static void sendNativeKeyEvent(int eventType, int keyCode) {
        try {
            // Only EV_KEYDOWN presses; every other type, including EV_MOUSE, is sent as a release.
            // The two trailing arguments are always 0, and a missing native library is ignored
            // silently.
            if (eventType == EV_KEYDOWN) {
                keyPress(keyCode, 0, 0);
            } else {
                keyRelease(keyCode, 0, 0);
            }
        } catch (final UnsatisfiedLinkError e) {
            // native library not available
        }
    }

    public static int OnGetScreenWidth() {
        // 0 here stands for no listener being set, not a real width; the height query below works
        // the same way.
        return eventListener != null ? eventListener.OnGetScreenWidth() : 0;
    }

    public static int OnGetScreenHeight() {
        return eventListener != null ? eventListener.OnGetScreenHeight() : 0;
    }

    /**
     * Builds fresh metrics from the default display on every call, so OnGetXdpi and OnGetYdpi each
     * query the window manager separately.
     */
    private static DisplayMetrics getDisplayMetrics() {
        final WindowManager windowManager = ((WindowManager) MapaMapApp.getMapaMapAppContext().getSystemService(Context.WINDOW_SERVICE));
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static float OnGetXdpi() {
        return getDisplayMetrics().xdpi;
    }

    public static float OnGetYdpi() {
        return getDisplayMetrics().ydpi;
    }

    /**
     * Measures free space at the same base path that OnGetAppDataPath reports, so the figure
     * describes the storage holding app data.
     */
    public static long OnGetSDcardFreeSpace() {
        return IOUtils.getAvailableSpace(Conf.getBasePath());
    }

    public static String OnGetAppDataPath() {
        return Conf.getBasePath();
    }

    public static float OnGetCurrVolume() {
        // -1 signals that no listener is set, as distinct from any volume the listener reports.
        return eventListener != null ? eventListener.OnGetCurrVolume() : -1;
    }

    public static void OnSetAudioVolume(int val, int mask) {
        if (eventListener != null) {
            eventListener.OnSetAudioVolume(val, mask);
        }
    }

    public static String OnGetLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String OnGetIMSI() {
        String res = null;
        // When Utils.isSdkGraterOrEqual(29) holds, the subscriber id is not read, res stays null
        // and "none" is returned. A null or empty id on older versions also gives "none".
        if (!Utils.isSdkGraterOrEqual(29)) {
            res = ((TelephonyManager)
                    MapaMapApp.getMapaMapAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        }
        return TextUtils.isEmpty(res) ? "none" : res;
    }

    public static String OnGetIMEI() {
        String s = Utils.getHid(MapaMapApp.getMapaMapAppContext(), false);
        return TextUtils.isEmpty(s) ? "none" : s;
    }

    public static int OnGetMultiTouchPresent() {
        return eventListener != null ? eventListener.OnGetMultiTouchPresent() : 0;
    }

    public static void OnTimeToSayGoodbye() {
        if (eventListener != null) {
            eventListener.OnTimeToSayGoodbye();
        }
    }

    /**
     * true only means a listener received the call, not that GPS started. Without a listener,
     * nothing is opened and false is returned.
     */
    public static boolean GpsOpen() {
        if (eventListener != null) {
            eventListener.GpsOpen();
            return true;
        } else {
            return false;
        }
    }

    public static void GpsClose() {
        if (eventListener != null) {
            eventListener.GpsClose();
        }
    }

    public static void OnSetupGPSProvider() {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MapaMapApp.getMapaMapAppContext().startActivity(intent);
    }

    /**
     * Performs an Http request for the native library.
     *
     * @param url           - request url
     * @param szRequestData - post request data
     * @param szHeaders     - Http headers
     * @return server response, or null when no event listener is set
     */
    public static String OnHttpRequest(String url, String szRequestData, String szHeaders) {
        // The listener itself is never called here. Its presence only decides whether
        // Http.processRequest runs.
        if (eventListener != null) {
            return Http.processRequest(url, szRequestData, szHeaders);
        } else {
            return null;
        }
    }

    public static void onRunActivity(String className, String[] params) {
        if (eventListener != null) {
            eventListener.onRunActivity(className, params);
        }
    }

    public static void OnOpenUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MapaMapApp.getMapaMapAppContext().startActivity(browserIntent);
    }

    public static int GetNetworkStatus() {
        return Utils.getNetworkState(MapaMapApp.getMapaMapAppContext());
    }

    /**
     * Returned as Object so the native side gets whatever handler the listener supplies, or null
     * without a listener.
     */
    public static Object OnGetUIHandler() {
        return eventListener != null ? eventListener.OnGetUIHandler() : null;
    }

    public static String[] OnGetAssetFileList(final String path) {
        final AssetManager assetManager = MapaMapApp.getMapaMapAppContext().getAssets();
        // If listing throws IOException, this one-element array, whose only entry is null, is
        // returned instead of an empty array.
        String[] list = new String[1];
        try {
            list = assetManager.list(path);
        } catch (IOException e) {
            Timber.e(e, "OnGetPoiSoundFileList: path " + path);
        }
        return list;
    }

    public static void OnTtsStateChanged(final int state) {
        if (eventListener != null) {
            eventListener.OnTtsStateChanged(state);
        }
    }

    public static void OnDialog(final String json, final boolean opened) {
        if (eventListener != null) {
            eventListener.OnDialog(json, opened);
        }
    }

    public static void OnMapViewChange(final int mode) {
        Timber.d("OnMapViewChange: ");
        if (eventListener != null) {
            // mode is an ordinal of MapViewMode, so 0 picks the first constant. A value outside
            // the enum throws ArrayIndexOutOfBoundsException here, before the listener sees it.
            eventListener.OnMapViewChange(MapViewMode.values()[mode]);
        }
    }

    public static void ShowMessage(final String title, final String message, final String confirmationBtnLabel) {
        // Posted to the main looper so the toast or dialog is created on the UI thread, whatever
        // thread calls this. A null or empty button label gives a toast without the title; any
        // other label gives a dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(confirmationBtnLabel)) {
                    Utils.showToast(message);
                } else {
                    showDialog(title, message, confirmationBtnLabel);
                }
            }
        });
    }

    private static void showDialog(final String title, final String message, final String btnLabel) {
        Timber.d("showDialog: ");
        // Posts again even when already on the main thread, so when reached from ShowMessage the
        // dialog is built one message-queue pass later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uiContext != null) {
                    final MapaMapAlertDialog dialog = new MapaMapAlertDialog(uiContext, title, message, false);
                    // The click listener is empty, so the button triggers no app action of its
                    // own.
                    dialog.setButton(-2, btnLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    dialog.show();
                }
            }
        });

    }

    public static String[] getAvailableLanguages() {
        // Default returned when the native library is not linked. The language, voice and trace
        // wrappers below follow the same pattern, falling back to an empty array, an empty string,
        // doing nothing, or false.
        String[] res = new String[0];
        try {
            res = getLanguages();
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "getAvailableLanguages: ");
        }
        return res;
    }

    public static String getSelectedLanguage() {
        String res = "";
        try {
            res = getCurrentLanguage();
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "getSelectedLanguage: ");
        }
        return res;
    }

    public static String[] getAvailableVoices() {
        String[] res = new String[0];
        try {
            res = getVoices();
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "getAvailableVoices: ");
        }
        return res;
    }

    public static String getSelectedVoice() {
        String res = "";
        try {
            res = getCurrentVoice();
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "getSelectedVoice: ");
        }
        return res;
    }

    public static void selectVoice(String voice) {
        try {
            setVoice(voice);
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "selectVoice: ");
        }
    }

    public static void selectLanguage(final String language) {
        try {
            selectLang(language);
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "selectLanguage: ");
        }
    }

    public static void exportTraceFile(int id, String filePath) {
        try {
            exportTrace(id, filePath);
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "exportTraceFile");
        }
    }

    public static boolean importTrace(String filePath) {
        // false covers both a failed import reported by the native side and a missing library, so
        // callers cannot tell the two apart.
        boolean result = false;
        try {
            result = importTraceFile(filePath);
        } catch (final UnsatisfiedLinkError e) {
            Timber.e(e, "importTrace");
        }
        return result;
    }

    /**
     * Unlike the private natives below, these are called directly by other classes and throw
     * UnsatisfiedLinkError when the library is not loaded.
     */
    public static native int GetRouteStats();

    public static native String[] getMapInfo();

    public static native int SendGpsData(int num_satelites, String msg_gsv);

    public static native int GoToXY(int mapX, int mapY, String title, boolean reroute);

    public static native int GoToAddress(String gmina, String ulica, String domNr,
                                         String nazwa, String wojewodztwo, boolean reroute, String country);

    public static native int GoToTrsFile(String trsFilename, boolean mapchange);

    public static native int GetRouterStatus();

    public static native int keyPress(int itsAndroidKeyId, int a, int b);

    public static native int keyRelease(int itsAndroidKeyId, int a, int b);

    public static native int hardwareKeyPress(int key);

    public static native int hardwareKeyRelease(int key);

    public static native int motionEvent(int type, int a, int b);

    public static native void passActionToNativeDialog(int dialogID, int btnID);

    public static native void passEnteredText(String text);

    public static native int CenterToXY(int x, int y);

    public static native int BattLevel(int present, int charger, int logged, int seconds);

    public static native int GetGPSdata(double longitude, double latitude, double altitude, float accuracy, float bearing, float speed);

    public static native int GoToRoute(int[] ids, String[] names, boolean roadOnly);

    public static native String getTextFromPak(int id);

    /**
     * Private natives reachable only through the guarded wrappers above, which turn
     * UnsatisfiedLinkError into defaults.
     */
    private static native String[] getLanguages();

    private static native String getCurrentLanguage();

    private static native void selectLang(String language);

    private static native String[] getVoices();

    private static native void setVoice(String voiceName);

    private static native String getCurrentVoice();

    private static native void exportTrace(int index, String filePath);

    private static native boolean importTraceFile(String filePath);

    /**
     * Implemented once and registered through setEventListener. NativesTools forwards alert, exit,
     * screen, audio, GPS, activity, TTS, dialog and map-view events to it, and only while it is
     * set.
     */
    public interface EventListener {
        void OnShowAlertAndExit(String str, String title);

        void OnTimeToSayGoodbye();

        int OnGetScreenWidth();

        int OnGetScreenHeight();

        int OnGetMultiTouchPresent();

        void OnSetAudioVolume(int val, int mask);

        float OnGetCurrVolume();

        void GpsOpen();

        void GpsClose();

        Object OnGetUIHandler();

        void onRunActivity(String className, String[] params);

        void OnTtsStateChanged(final int state);

        void OnDialog(final String json, final boolean opened);

        void OnMapViewChange(final MapViewMode mode);
    }
}
