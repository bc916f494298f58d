/*
 * Receives API broadcasts from other apps, turns each request into an action in the native map
 * engine, and broadcasts replies back. onReceive checks the action and the per-device enabled
 * flag, then runs the first branch whose extra key matches, in a fixed order. Most map commands
 * also need the native layer initialized and no blocking dialog showing. Coordinate commands go
 * through checkCoordinates, which turns degree pairs into integer micro-degrees. Replies leave
 * through sendResponse, which the static On* methods also use to push events, router status and
 * route statistics; setDialogShowing and isAppReady share the static isDialogShowing flag.
 */
package mm.android.helper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import mm.android.LauncherActivity;
import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.logic.RouteController;
import mm.android.mapview.MapaMapActivity;
import mm.android.utils.IOUtils;
import mm.android.utils.Utils;
import mm.natives.NativeLocationManager;
import mm.natives.Natives;
import mm.natives.NativesTools;
import mm.natives.route.RouteManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class ApiReceiver extends BroadcastReceiver {

    /**
     * Overwritten on every onReceive; the handlers take the context as a parameter instead of
     * reading this field.
     */
    private Context mContext;
    private final static String API_VERSION = "3.22";
    private final static String TAG = Utils.getLogTag(ApiReceiver.class);

    // Intent actions
    private final static String API_CALL = "com.brimedor.mmapi.intent.APICALL";
    /**
     * Action set on every reply and event broadcast, both by sendResponse and by setDialogShowing.
     */
    public final static String API_RESULT = "com.brimedor.mmapi.intent.APIRESULT";

    // Intent extra values
    public final static String ROUTERSTATUS_MSG = "ROUTERSTATUS";
    public final static String APPEVENT = "APPEVENT";
    public final static String APPMODE_MSG = "APPMODE";
    public final static String APPCLOSE_MSG = "APPCLOSE";
    /**
     * Prefix joined with the device serial to form the preference key that isApiEnabled reads.
     */
    public final static String API_STATE = "api_state_";
    private final static String APPVERSION = "APPVERSION";
    private final static String LOCATION_NAME = "location_name";
    private final static String NAVIGATE_PARAM = "navigate";

    // Intent call codes
    private final static String APPRUN_MSG = "APPRUN";
    private final static String APPSTATUS_MSG = "APPSTATUS";
    private final static String GOTOXY_MSG = "GOTOXY";
    private final static String GOTOADDRESS_MSG = "GOTOADDRESS";
    private final static String GOTOROUTE_MSG = "GOTOROUTE";
    private static final String GOTOTRSFILE_MSG ="GOTOTRSFILE";
    private final static String TRS_CONTENT = "TRS_CONTENT";
    private static final String ROTERSTATUS_MSG = "ROUTERSTATUS";
    private static final String LOADROUTE_MSG = "LOADROUTE";
    private static final String CENTERTOXY_MSG = "CENTERTOXY";
    private final static String ROUTESTATS_MSG = "ROUTESTATS";
    private final static String POILIST_MSG = "POILIST";
    private final static String POILIST_MODE = "mode";
    /**
     * Mode used for POILIST when the request carries no mode extra.
     */
    private final static int POILIST_REPLACE = 1;
    private static final String SETVEHPARAMS ="SETVEHPARAMS";
    private static final String SETROUTEPARAMS = "SETROUTEPARAMS";

    // API version keys
    private String API_VER_KEY = "apiVersion";
    private String APP_VER_KEY = "appVersion";

    /**
     * These are the APPEVENT_CODEs and the meaning
     */
    public final static int APPEVENT_APP_READY 			    = 0;
    public final static int APPEVENT_CLOSING                    = 1;
    public final static int APPEVENT_MODE_BACKGROUND	        = 2; // UNUSED
    public final static int APPEVENT_MODE_FOREGROUND            = 3; // UNUSED
    public final static int APPEVENT_ROUTE_SET_CHANGED  	    = 4;
    public final static int APPEVENT_RECALCULATING_ROUTE 	    = 5;
    public final static int APPEVENT_ROUTE_CANCELLED            = 6;
    public final static int APPEVENT_DESTINATION_REACHED    	= 7;
    /**
     * Negative codes report conditions rather than lifecycle steps: -2 comes from setDialogShowing
     * and -1 answers an APPMODE request whose mode is neither 1 nor 2.
     */
    public final static int APPEVENT_BLOCKING_DLG               = -2;
    public final static int APPEVENT_WRONG_APP_MODE             = -1;

    /**
     * Error codes
     */
    public final static int 		WRONG_ROUTE_PARAM			= 4;

    private static final int POILIST_UPDATE = 2;

    private static String MAPAMAP_PL = "mapamapArm";
    /**
     * Static so that a value set through setDialogShowing is seen by every receiver instance,
     * since the system may create a new receiver for each broadcast.
     */
    private static boolean isDialogShowing = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("received API call: ");

        this.mContext = context;

        if (intent!=null && intent.getExtras()!=null && API_CALL.equals(intent.getAction())) {
            // A disabled API drops the request without any reply.
            if (!isApiEnabled(mContext)) {
                Timber.d("onReceive: API IS NOT ENABLED");
                return;
            }
            // Collects reply extras; the finally block sends it only if some branch added one, so
            // commands without a result send nothing.
            Intent response = new Intent();

            Bundle bundle = intent.getExtras();
            try {
                // Only the first matching key runs. A gated key sent while the app is not ready
                // fails its test and falls through, so a request carrying only GOTOXY ends at the
                // last branch and is answered with APPSTATUS false.
                if (bundle.containsKey(APPRUN_MSG)) {
                    launchApp(context);
                }
                else if (bundle.containsKey(GOTOXY_MSG) && isAppReady() ) {
                    Timber.d("GOTOXY");
                    if (!goToCoordinates(intent.getFloatArrayExtra(GOTOXY_MSG), intent.getStringExtra(LOCATION_NAME), intent.getBooleanExtra(NAVIGATE_PARAM, false))) {
                        response.putExtra(ROUTERSTATUS_MSG, WRONG_ROUTE_PARAM);
                    }
                }
                else if (bundle.containsKey(GOTOROUTE_MSG) && isAppReady() ) {
                    Timber.d("GOTOROUTE");
                    if (!goToRoute(intent.getFloatArrayExtra(GOTOROUTE_MSG), intent.getStringArrayExtra(LOCATION_NAME), intent.getBooleanExtra(NAVIGATE_PARAM, false))) {
                        response.putExtra(ROUTERSTATUS_MSG, WRONG_ROUTE_PARAM);
                    }
                }
                else if (bundle.containsKey(LOADROUTE_MSG)&& isAppReady() ) {
                    Timber.d("LOADROUTE");
                    if (!loadRoute(intent.getStringExtra(LOADROUTE_MSG), intent.getBooleanExtra(NAVIGATE_PARAM, false))) {
                        response.putExtra(ROUTERSTATUS_MSG, WRONG_ROUTE_PARAM);
                    }
                }
                else if(bundle.containsKey(GOTOTRSFILE_MSG)&& isAppReady() ) {
                    Timber.d(GOTOTRSFILE_MSG);

                    String fName = bundle.getString(GOTOTRSFILE_MSG);
                    // The name must resolve to a .trs file inside the addins folder before
                    // anything is written, so a name like "../x" is refused with
                    // WRONG_ROUTE_PARAM.
                    if (!isInsideDir(Conf.getMapaAddinsPath(), fName + ".trs")) {
                        Timber.d("GOTOTRSFILE: file name outside addins folder");
                        response.putExtra(ROUTERSTATUS_MSG, WRONG_ROUTE_PARAM);
                    } else {
                        if(bundle.containsKey(TRS_CONTENT)){
                            // Store the supplied route content as a .trs file in the addins folder
                            String c = bundle.getString(TRS_CONTENT, "EMPTY");
                            // Bytes use the platform default charset; if the key maps to null,
                            // getString returns the fallback text and that is what gets stored.
                            IOUtils.storeData(Conf.getMapaAddinsPath(), fName + ".trs", false, c.getBytes());
                        }

                        // The name is passed without the .trs extension.
                        if (!goToTrsFile(fName, intent.getBooleanExtra(NAVIGATE_PARAM, false))) {
                            response.putExtra(ROUTERSTATUS_MSG, WRONG_ROUTE_PARAM);
                        }
                    }
                }
                else if(bundle.containsKey(GOTOADDRESS_MSG)&& isAppReady() ) {
                    Timber.d("GOTOADDRESS");
                    // This branch never adds a reply extra, so the caller gets no reply, even if
                    // the JSON is rejected.
                    goToAddress(bundle.getString(GOTOADDRESS_MSG), intent.getStringExtra(LOCATION_NAME));
                }
                else if(bundle.containsKey(CENTERTOXY_MSG)&& isAppReady() ) {
                    Timber.d("CENTERTOXY");
                    if (!centerToXY(intent.getFloatArrayExtra(CENTERTOXY_MSG))) {
                        response.putExtra(ROUTERSTATUS_MSG, WRONG_ROUTE_PARAM);
                    }
                }
                else if(bundle.containsKey(ROTERSTATUS_MSG)&& isAppReady() ) {
                    Timber.d("ROUTERSTATUS");
                    NativesTools.GetRouterStatus();
                    // no immediate response, there will be a callback
                }
                else if(bundle.containsKey(ROUTESTATS_MSG)&& isAppReady() ) {
                    Timber.d("ROUTESTATS");
                    NativesTools.GetRouteStats();
                    // no immediate response, there will be a callback
                }
                else if (bundle.containsKey(SETVEHPARAMS) && isAppReady()) {
                        // No reply is added; the parameters string goes to RouteManager unparsed.
                        RouteManager.setVehicleParams(bundle.getString(SETVEHPARAMS));
                }
                else if(bundle.containsKey(APPSTATUS_MSG) ) {
                    Timber.d("APPSTATUS");
                    // Not gated by isAppReady, so clients can poll readiness; a nonzero native
                    // value means initialized.
                    response.putExtra(APPSTATUS_MSG, Natives.NativeInitialized()==0?false:true);
                }
                else if(bundle.containsKey(APPVERSION)) {
                    Timber.d(APPVERSION);
                    response.putExtra(APPVERSION,getAppVersion());
                } else if(bundle.containsKey(APPMODE_MSG) ) {
                    Timber.d(APPMODE_MSG);
                    Intent activityIntent = new Intent(context, MapaMapActivity.class);
                    // getInt gives 0 when the extra is missing or not an int, which lands in the
                    // wrong-mode reply.
                    int mode = bundle.getInt(APPMODE_MSG);
                    activityIntent.putExtra(APPMODE_MSG, mode);
                    if(1 == mode) {
                        // Launch the activity through a pending intent
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            Timber.e(e, "Couldn't start activity, cause:");
                        }
                    }
                    else if(2 == mode) {
                        // Mode 2 only brings an already running app forward; otherwise nothing is
                        // started and no reply is sent.
                        if(MapaMapApp.isRunning()) {
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(activityIntent);
                        }
                    }else {
                        response.putExtra(APPEVENT, APPEVENT_WRONG_APP_MODE);
                    }
                } else if(bundle.containsKey(APPCLOSE_MSG) ) {
                    Timber.d("APPCLOSE");
                    terminateApp(context);
                }else if(bundle.containsKey(POILIST_MSG)) {
                   // An empty or missing list is ignored by addPois.
                   addPois(bundle.getString(POILIST_MSG), bundle.getInt(POILIST_MODE,POILIST_REPLACE));
                }else if(bundle.containsKey(SETROUTEPARAMS)) {
                    RouteManager.setRouteParams(bundle.getString(SETROUTEPARAMS));
                } else if(!isAppReady()) {
                    response.putExtra(APPSTATUS_MSG, false);
                }
            }catch (UnsatisfiedLinkError e) {
                Timber.e(e, "onReceive: Natives not initalized");
                response.putExtra(APPSTATUS_MSG, false);
            } finally {
                if(response.getExtras() != null) {
                    sendResponse(context, response);
                }
            }
        } else {
            Timber.d("intent null or extras are null or wrong action");
        }
    }

    /**
     * Parses a JSON array of points, each an object with longitude, latitude and alias. The first
     * point is the start, the last is the end, and any points between are vias that also need an
     * integer type. Returns true once all points are handed to RouteManager.
     */
    private boolean loadRoute(String stringExtra, boolean navigate) {
        // The current route is cancelled and cleared before parsing, so invalid input still leaves
        // no route.
        RouteManager.cancelRoute();
        RouteManager.clearRoute();
        Timber.d("LoadRoute: "+ stringExtra);

        if(!TextUtils.isEmpty(stringExtra)) {
            try {
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(stringExtra).getAsJsonArray();

                // Fewer than two points returns false, with the old route already cleared.
                if (array.size() >= 2) {
                    //set start
                    JsonElement s = array.get(0);
                    JsonObject start = s.getAsJsonObject();
                    AddressModel addressModel = new AddressModel.Builder().setX(start.get("longitude").getAsFloat())
                            .setY(start.get("latitude").getAsFloat())
                            .setName(start.get("alias").getAsString()).build();
                    RouteManager.setStart(addressModel);

                    //set end
                    s = array.get(array.size() - 1);
                    JsonObject end = s.getAsJsonObject();
                    AddressModel am = new AddressModel.Builder().setX(end.get("longitude").getAsFloat())
                            .setY(end.get("latitude").getAsFloat())
                            .setName(end.get("alias").getAsString()).build();
                    // The end is set before the vias are added, and the navigate flag is passed
                    // along here as well.
                    RouteManager.SetEnd(am, navigate);

                    //set vias
                    for (int i = 1; i < array.size() - 1; i++) {
                        JsonObject v = array.get(i).getAsJsonObject();
                        AddressModel via = new AddressModel.Builder().setX(v.get("longitude").getAsFloat())
                                .setY(v.get("latitude").getAsFloat())
                                .setName(v.get("alias").getAsString()).build();

                        RouteManager.AddViaPoint(via, v.get("type").getAsInt());
                    }

                    //start nav?
                    if (navigate)
                        RouteManager.orderRouteCalculation();

                    return true;
                }
            } catch (IllegalStateException | NullPointerException e) {
                Timber.e(e, "loadRoute: wrong param");
            } catch (JsonParseException e) {
                Timber.e(e, "loadRoute: wrong param");
            }
        }
        return false;
    }

    /**
     * Centers the map on the first lon/lat pair; further pairs are ignored. Returns false for
     * null, odd-length, empty or out-of-range input.
     */
    private boolean centerToXY(float[] coords) {
        boolean success = true;
        int[] b = checkCoordinates(coords);
        if(b != null && b.length >= 2) {
            NativesTools.CenterToXY(b[0], b[1]);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Expects a JSON object with string-readable keys country, city, street, number, postal_code
     * and navigate. Any missing key throws, is caught, and nothing is sent to the native layer.
     */
    private void goToAddress(String string, String alias) {
        if(!TextUtils.isEmpty(string)) {
            try {
                JSONObject json = new JSONObject(string);
                String country = json.getString("country");
                String city = json.getString("city");
                String street = json.getString("street");
                String number = json.getString("number");
                String postalCode = json.getString("postal_code");
                // getString turns a JSON boolean into text, so both true and "true" enable
                // navigation; anything else counts as false.
                boolean navigate = Boolean.parseBoolean(json.getString("navigate"));
                String al = (alias == null)?"":alias;
                Timber.d("onReceive: goToAddress: \n"
                        + country + "\n"
                        + city + '\n'
                        + street);

                // A null alias is passed as an empty string.
                NativesTools.GoToAddress(country, city, street, number, postalCode, navigate, al);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addPois(String poilist, int mode) {
        if(!TextUtils.isEmpty(poilist)) {
            // The mode is passed through unchecked; the class names 1 as replace and 2 as update.
            NativeLocationManager.AddPoiList(poilist, mode);
        }
    }

    /**
     * Does nothing when the app is not running. Otherwise it asks the map activity to close by
     * starting it with an APPCLOSE extra, with NEW_TASK because a receiver context is not an
     * activity.
     */
    private void terminateApp(Context context) {
        if (MapaMapApp.isRunning()) {
            Intent intent = new Intent(context, MapaMapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(APPCLOSE_MSG, "");
            context.startActivity(intent);
        }
    }

    private boolean goToTrsFile(String string, boolean navigate) {
        boolean success = true;
        // An empty name returns false without calling the native layer.
        if(!TextUtils.isEmpty(string)) {
            NativesTools.GoToTrsFile(string, navigate);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Passes every validated point to the native router, with one optional name per point. Returns
     * false only when checkCoordinates rejects the input, so an empty array still counts as
     * success.
     */
    private boolean goToRoute(float[] coords, String[] names, boolean navigate) {
        boolean success = false;

        int[] b = checkCoordinates(coords);
        if(b != null) {
            // Names are dropped if there are fewer than points: six floats give three points, so
            // two names become null.
            if (names != null && names.length < (b.length/2))
                names = null;
            NativesTools.GoToRoute(b, names, navigate);
            success = true;
        }

        return success;
    }

    private boolean goToCoordinates(float[] coords, String loc, boolean navigate) {
        boolean success = true;
        // Only the first lon/lat pair is used; a null location name becomes an empty string.
        int[] b = checkCoordinates(coords);
        String l = (loc == null)?"":loc;
        if(b != null && b.length >= 2) {
            NativesTools.GoToXY(b[0], b[1], l, navigate);
        } else {
            success = false;
        }
        return success;
    }

    private void launchApp(Context context) {
        Timber.i(APPRUN_MSG);
        // create the intent
        Intent intent = new Intent(context, LauncherActivity.class);
        // Needed because the activity is started from a receiver context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Overload for static callers, using the application context.
     */
    public static boolean isApiEnabled() {
        return isApiEnabled(MapaMapApp.getMapaMapAppContext());
    }

    public static boolean isApiEnabled(Context context) {
        // If MAPAMAP_PL holds this value, the API counts as enabled without a stored preference.
        if(MAPAMAP_PL.equals("mapamap"))
            return true;

        // Defaults to false, so the API stays off until the per-serial key is stored as true.
        return Utils.getSharedPrefs(context).getBoolean(API_STATE + Utils.getSerial(context), false);
    }

    private boolean isAppReady(){
        // Zero from the native layer means not initialized; an open blocking dialog also counts as
        // not ready.
        return Natives.NativeInitialized()!=0 && !isDialogShowing;
    }

    /**
     * Resolves both paths canonically, so ".." parts and symbolic links are followed before the
     * prefix test. Returns false if either path cannot be resolved.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            // The trailing separator makes a sibling such as "/a/bc" fail against base "/a/b". It
            // also rejects a name that resolves to the base folder itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            Timber.e(e, "isInsideDir: cannot resolve path");
            return false;
        }
    }

    /**
     * Takes alternating longitude, latitude values in degrees and returns them as integer
     * micro-degrees in the same order. Returns null when the input is null, has odd length or has
     * any value out of range. An empty array returns an empty, non-null array.
     */
    private int[] checkCoordinates(float[] coords) {

        int[] output = null;

        if(coords == null || coords.length % 2 != 0) {
            Timber.d("checkCoordinates: missing data");
            return output;
        }
        output = new int[coords.length];

        for(int i=0; i<output.length;i++) {
            if(i%2 == 0) {
                // Even indexes are longitudes and must lie within ±180; odd indexes are latitudes
                // within ±90.
                if(Math.abs(coords[i]) > 180) {
                    Timber.d("checkCoordinates: wrong longitude " + coords[i]);
                    output = null;
                    break;
                }
            } else {
                if(Math.abs(coords[i]) > 90) {
                    Timber.d("checkCoordinates: wrong latitude " + coords[i]);
                    output = null;
                    break;
                }
            }
            // Scales by one million and truncates toward zero: {19.5, 50.25} becomes {19500000,
            // 50250000}.
            output[i] = (int) (coords[i] * 1E6F);

        }
        return output;

    }

    private static void sendResponse(Context context, Intent response) {
        // The enabled flag is checked again here because static event methods call this without
        // going through onReceive.
        if(!isApiEnabled(context)) {
            Timber.d("onReceive: API IS NOT ENABLED");
            return;
        }
        //send response
        response.setAction(API_RESULT);
        // Goes out as an ordinary system broadcast with the result action, so any receiver
        // listening for that action gets it.
        context.sendBroadcast(response);
    }

    /**
     * Builds a JSON object with appVersion, made of the version and revision joined by a colon,
     * and apiVersion from API_VERSION. If a put fails, the object may be returned incomplete.
     */
    private String getAppVersion() {
        JSONObject json = new JSONObject();
        try {
            json.put(APP_VER_KEY , Conf.getAppVersion()+":"+Conf.getRevision());
            json.put(API_VER_KEY, API_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Only turning the flag on is announced; clearing it sends nothing, and gated commands work
     * again from then on.
     */
    public static void setDialogShowing(boolean state) {
        isDialogShowing = state;
        if(isDialogShowing) {
            Intent response = new Intent(API_RESULT);
            response.putExtra(APPEVENT, APPEVENT_BLOCKING_DLG);
            MapaMapApp.getMapaMapAppContext().sendBroadcast(response);
        }
    }

    public static void OnAppEvent(int event) {
        Timber.d("OnAppEvent: " + event);
        if(event == APPEVENT_APP_READY) {
            // An in-process local broadcast so components in the app can react to readiness; the
            // API clients are told separately below.
            LocalBroadcastManager.getInstance(MapaMapApp.getMapaMapAppContext()).sendBroadcast(new Intent("app_ready"));
        }
        Intent response = new Intent();
        response.putExtra(APPEVENT, event);
        sendResponse(MapaMapApp.getMapaMapAppContext(), response);
    }

    public static void OnRouterManagerStatusViaIntent(int status) {
        // Stores the routing status and broadcasts it to API clients.
        RouteController.setStatus(status);
        Intent response = new Intent();
        response.putExtra(ROUTERSTATUS_MSG, status);
        sendResponse(MapaMapApp.getMapaMapAppContext(), response);
    }

    /**
     * Packs navigation state, the point array and the current and final distance and time into one
     * JSON string under the ROUTESTATS key, the same key clients use to request statistics.
     */
    public static void OnRouteStats(boolean navigation, int[] points, int currDistance, int currTime,
                                    int finalDistance, int finalTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("navigation", navigation);

            JSONArray pts = new JSONArray();
            // Null points produce an empty array rather than a missing key.
            if(points != null) {
                for (int i = 0; i < points.length; i++) {
                    pts.put(i, points[i]);
                }
            }
            json.put("points", pts);
            json.put("currDistance", currDistance);
            json.put("currTime", currTime);
            json.put("finalDistance", finalDistance);
            json.put("finalTime", finalTime);
            Intent response = new Intent();
            response.putExtra(ROUTESTATS_MSG, json.toString());
            sendResponse(MapaMapApp.getMapaMapAppContext(), response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
