/*
 * Connects the app's route and navigation features to a native routing core through static native
 * methods, and passes the core's callbacks on to registered listeners. Most public methods wrap
 * one native call and catch UnsatisfiedLinkError, logging it and returning an empty default, so
 * route queries give empty results when the library is not linked. Route options are read and
 * written through OptionManager under the "Route" section. Several of them are also copied into
 * shared preferences under keys built from the current navigation mode name, so each mode keeps
 * its own settings. The callback entry points put their data into Android Messages and post them
 * to one handler bound to the main looper, which decodes the payload and calls each listener in
 * the matching static list on the main thread.
 */
package mm.natives.route;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brimedor.mapamap.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.helper.Conf;
import mm.android.utils.OptionManager;
import mm.android.utils.TrsParser;
import mm.android.utils.Utils;
import mm.natives.NativeLocationManager;
import mm.natives.route.lane.LaneInfo;
import mm.natives.route.lane.LaneInfoChangedListener;
import mm.natives.route.lane.LaneInfoDeserializer;
import mm.natives.route.navigation.NavigationData;
import mm.natives.route.navigation.NavigationInfoListener;
import mm.natives.route.navigation.RoadData;
import mm.natives.route.navigation.RoadInfoListener;
import mm.natives.route.navigation.Route;
import mm.natives.route.navigation.TrafficEventListener;

import timber.log.Timber;

/**
 * Holds only static state, so the listener lists are shared by every caller; some callbacks are
 * dropped when their list is empty at post time, so listeners must be registered before the core
 * reports.
 */
public class RouteManager {
    /**
     * Upper bounds handed to verifyValue by the truck restriction setters; they are public and
     * mutable, so changing them changes the accepted range for later calls, and the top speed
     * range runs from VEHICLE_MIN_SPEED to VEHICLE_MIN_SPEED + SPEED_RANGE, 30 to 140 with these
     * values.
     */
    public static double TOTAL_MASS_MAX = 60;
    public static double TOTAL_AXLE_LOAD = 13;
    public static double VEHICLE_MAX_WIDTH = 3;
    public static double VEHICLE_MAX_HEIGHT = 5;
    public static double SPEED_RANGE = 110;
    public static double VEHICLE_MIN_SPEED = 30;
    /**
     * Shared preference keys written by onViaReached; getLastReachedVia reads the via key back.
     */
    private static final String LAST_ROUTE_KEY = "LAST_ROUTE_KEY";
    private static final String LAST_VIA_REACHED_KEY = "LAST_VIA_REACHED_KEY";
    /**
     * Upper bound for the RouteMode option in setRouteSpeed, whose lower bound is 0.
     */
    private static final int ROUTE_TYPE_MAX = 100;
    /**
     * One list per callback kind, iterated by the handler on the main thread; ArrayList does no
     * duplicate check, so a listener added twice is called twice and one remove drops only one
     * entry.
     */
    private static List<RouteChangeListener> routeChangeListeners = new ArrayList<>();
    private static List<LaneInfoChangedListener> laneInfoListeners = new ArrayList<>();
    private static List<SpeedLimitListener> speedLimitListeners = new ArrayList<>();
    private static List<TruckLimitListener> truckLimitUpdateListeners = new ArrayList<>();
    private static List<NavigationInfoListener> navigationInfoListeners = new ArrayList<>();
    private static List<SectionSpeedControlListener> sectionSpeedControlListeners = new ArrayList<>();
    private static List<RoadInfoListener> roadInfoListeners = new ArrayList<>();
    private static List<TrafficEventListener> trafficEventListeners = new ArrayList<>();

    /**
     * Ordinals must line up with the integer returned by GetRouteStatus, because getRouteStatus
     * indexes values() with it; inserting or reordering constants changes which status a given
     * number maps to.
     */
    public enum RouteStatus {
        IDLE,
        CALCULATING,
        CALCULATION_FAILED,
        CALCULATION_FAILED_NO_DATA,
        CALCULATION_FAILED_TO_BIG_DISTANCE,
        CALCULATION_SUCCEEDED,
        ROUTE_WITH_RESTRICTED_DESTINATION,
        PLANNING,
        SIMULATING,
        NAVIGATING,
        RECALCULATING,
        ROUTE_WILL_BE_CANCELED,
        CANCELED,
        NEED_PAY,
        OPTIONS_CHANGED,
        TRAFFIC_CHANGED,
        NO_SERVER_CONNECTION,
        BYPASS_CALCULATING,
    }

    /**
     * Ordinals are sent to AddPointToRoute as the point type, START 0, END 1, VIA_EXACT 2 and
     * VIA_NEAR 3, so the declaration order is part of the contract with the core.
     */
    enum POINT_TYPE {
        START,
        END,
        VIA_EXACT,
        VIA_NEAR
    }

    /**
     * Pairs a display string resource with the integer stored in the RouteVehicle option; that
     * integer is not the ordinal, for example PlaneMode has ordinal 2 but value 10.
     */
    public enum NavigationMode {
        CarMode(R.string.vehicle_type_car, 0),
        PedestrianMode(R.string.vehicle_type_pedestrian, 1),
        PlaneMode(R.string.vehicle_type_cross_way, 10),
        TruckMode(R.string.vehicle_type_truck, 3);

        int nameId;
        int value;

        NavigationMode(int nameId, int value) {
            this.nameId = nameId;
            this.value = value;
        }

        public int getNameId() {
            return nameId;
        }

        public int getTypeValue() {
            return value;
        }
    }

    /**
     * Clamps out-of-range ordinals instead of throwing: a negative value yields IDLE, and anything
     * at or beyond the 18 constants yields the last one, so a core value of 25 becomes index 17,
     * BYPASS_CALCULATING.
     */
    public static RouteStatus getRouteStatus() {
        int statusOrdinal = GetRouteStatus();

        // handle unexpected values of native-side enum
        if (statusOrdinal < 0) statusOrdinal = 0;
        if (statusOrdinal >= RouteStatus.values().length) statusOrdinal = RouteStatus.values().length - 1;

        return RouteStatus.values()[statusOrdinal];
    }

    /**
     * Relies on getRoute returning an empty Route when the native call is unavailable, so a
     * missing library reads as an empty route.
     */
    public static boolean isRouteEmpty() {
        return getRoute().isEmpty();
    }

    public static void cancelRoute() {
        try {
            CancelRoute();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "cancelRoute: ");
        }
    }

    /**
     * Unlike most wrappers here, this does not catch UnsatisfiedLinkError, so it throws if the
     * native library is not loaded.
     */
    public static boolean isRouteEditEnabled() {
        return isRouteEditEnabledNative();
    }

    public static String getLastRouteName() {
        // Reads the route name from START-META.trs inside the add-ins directory given by Conf.
        String result = new TrsParser(Conf.getMapaAddinsPath() + File.separator + "START-META.trs").parseName();
        Timber.d("getLastRouteName: " + result);
        return result;
    }

    /**
     * Returns the via point stored by onViaReached; with nothing stored, the default "{}" is
     * parsed, and any exception while parsing gives an empty AddressModel rather than null.
     */
    public static AddressModel getLastReachedVia() {
        String lastVia = Utils.getStringPref(LAST_VIA_REACHED_KEY, "{}");
        Timber.d("getLastReachedVia: " + lastVia);
        AddressModel addressModel;
        try {
            addressModel = AddressModel.parseAddress(lastVia);
        } catch (Exception e) {
            addressModel = new AddressModel();
        }
        return addressModel;
    }


    /**
     * lastVia must be non-null because toJson is called on it, and UnsatisfiedLinkError is not
     * caught; getLastReachedVia supplies the value saved at the last reached via.
     */
    public static void resumeRoute(AddressModel lastVia) {
        ResumeRoute(lastVia.toJson());
    }


    /**
     * The core returns the route as a string that NativeLocationManager parses into points; on
     * UnsatisfiedLinkError the list stays empty, so callers still get a Route object.
     */
    public static Route getRoute() {
        List<AddressModel> points = new ArrayList<>();
        try {
            String route = GetRoute();
            points = NativeLocationManager.parseLocations(route);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "getRoute: ");
        }
        return new Route(points);
    }

    /**
     * Returns an empty string when the native call is unavailable, so callers cannot tell a
     * missing library from an empty export.
     */
    public static String convertRouteToXml() {
        String xml = "";
        try {
            xml = ConvertRouteToXML();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "convertRouteToXml: ");
        }

        return xml;
    }

    public static void removeViaPoint(int position) {
        try {
            RemoveViaPoint(position);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "removeViaPoint: ");
        }
    }

    /**
     * Both positions go to the core as given, with no range check on this side.
     */
    public static void reorderRoutePoint(int pos, int newPos) {
        try {
            ReorderRoutePoint(pos, newPos);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "swapRoutePoints: ");
        }
    }

    public static void orderRouteCalculation() {
        try {
            OrderRouteCalculation();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "orderRouteCalculation: ");
        }
    }

    public static void enableRouteSimulation(boolean enable) {
        try {
            EnableRouteSimulation(enable);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "enableRouteSimulation: ");
        }
    }

    /**
     * Reports simulation as on when the Gps/GpsUsed option is 0, which is also the default when
     * the option is unset; it reads the option and does not query the core.
     */
    public static boolean isRouteSimulationOn() {
        return OptionManager.getIntOptVal("Gps", "GpsUsed", 0) == 0;
    }

    public static void revertRoute() {
        try {
            RevertRoute();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "revertRoute: ");
        }
    }

    public static void clearRoute() {
        try {
            ClearRoute();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "clearRoute: ");
        }
    }

    public static void saveRoute(String name) {
        try {
            SaveRoute(name);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "saveRoute: ");
        }
    }

    /**
     * On success the list is Arrays.asList over the native array, which is fixed-size, so callers
     * must not add or remove; on UnsatisfiedLinkError an empty modifiable ArrayList is returned
     * instead.
     */
    public static List<String> getStoredRoutes() {
        List<String> routes = new ArrayList<>();
        try {
            String[] result = GetStoredRoutes();
            routes = Arrays.asList(result);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "getStoredRoutes: ");
        }

        return routes;
    }

    public static void loadRoute(String name) {
        try {
            LoadRoute(name);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "loadRoute: ");
        }
    }

    public static void deleteRoute(String name) {
        try {
            DeleteRoute(name);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "deleteFile: ");
        }
    }

    public static void recalculateRouteParams() {
        try {
            RecalculateRouteParams();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "recalculateRouteParams: ");
        }
    }

    public static void addSpeedLimitUpdateListener(SpeedLimitListener listener) {
        speedLimitListeners.add(listener);
    }

    public static void removeSpeedLimitUpdateListener(SpeedLimitListener listener) {
        speedLimitListeners.remove(listener);
    }

    public static void addTruckLimitUpdateListener(TruckLimitListener listener) {
        truckLimitUpdateListeners.add(listener);
    }

    public static void removeTruckLimitUpdateListener(TruckLimitListener listener) {
        truckLimitUpdateListeners.remove(listener);
    }

    public static void addRouteChangeListener(RouteChangeListener listener) {
        routeChangeListeners.add(listener);
    }

    public static void removeRouteChangeListener(RouteChangeListener listener) {
        routeChangeListeners.remove(listener);
    }

    public static void addSectionSpeedControlListener(SectionSpeedControlListener listener) {
        sectionSpeedControlListeners.add(listener);
    }

    public static void removeSectionSpeedControlListener(SectionSpeedControlListener listener) {
        sectionSpeedControlListeners.remove(listener);
    }

    public static void addRoadInfoListener(RoadInfoListener listener) {
        roadInfoListeners.add(listener);
    }

    public static void removeRoadInfoListener(RoadInfoListener listener) {
        roadInfoListeners.remove(listener);
    }

    public static void addTrafficEventListener(TrafficEventListener listener) {
        trafficEventListeners.add(listener);
    }

    public static void removeTrafficEventListener(TrafficEventListener listener) {
        trafficEventListeners.remove(listener);
    }


    /**
     * Posts only when at least one lane listener is registered, so lane data arriving with no
     * listeners is dropped; the JSON string travels in obj and the lane count in arg1, and parsing
     * happens later on the main thread.
     */
    public static void onLaneInfoChanged(String info, int lanesCount) {
        if (!laneInfoListeners.isEmpty()) {
            Message message = new Message();
            message.what = RouteHandler.LANE_INFO_CHANGED;
            message.arg1 = lanesCount;
            message.obj = info;
            RouteHandler.getHandler().sendMessage(message);
        }
    }

    public static void addNavigationInfoListener(NavigationInfoListener listener) {
        navigationInfoListeners.add(listener);
    }

    public static void removeNavigationInfoListener(NavigationInfoListener listener) {
        navigationInfoListeners.remove(listener);
    }

    public static void addLaneInfoListener(LaneInfoChangedListener listener) {
        laneInfoListeners.add(listener);
    }

    public static void removeLaneInfoListener(LaneInfoChangedListener listener) {
        laneInfoListeners.remove(listener);
    }

    /**
     * Sends an empty ROUTE_CHANGED message, skipped when no route listener is registered at the
     * time of the call.
     */
    public static void onRouteChange() {
        if (!routeChangeListeners.isEmpty()) {
            RouteHandler.getHandler().sendEmptyMessage(RouteHandler.ROUTE_CHANGED);
        }
    }

    /**
     * The start position and section length ride in arg1 and arg2 and reach each
     * TrafficEventListener unchanged; nothing is posted if the list is empty.
     */
    public static void onTrafficEvent(int startPos, int sectionLen) {
        if (!trafficEventListeners.isEmpty()) {
            Message message = new Message();
            message.arg1 = startPos;
            message.arg2 = sectionLen;
            message.what = RouteHandler.TRAFFIC_EVENT_UPDATE;

            RouteHandler.getHandler().sendMessage(message);
        }
    }

    /**
     * Null or empty strings are ignored; other values go straight to the core without catching
     * UnsatisfiedLinkError.
     */
    public static void setRouteParams(String params) {
        if(!TextUtils.isEmpty(params)) {
            SetRouteParams(params);
        }
    }

    public static void setVehicleParams(String params) {
        if (!TextUtils.isEmpty(params)) {
            SetVehicleParams(params);
        }
    }

    /**
     * Adds the destination as an END point with endWayPointOn false; setRouteStart below does the
     * same with START.
     */
    public static void setRouteEnd(String destination) {
        if (!TextUtils.isEmpty(destination)) {
            AddPointToRoute(destination, POINT_TYPE.END.ordinal(), false);
        }
    }

    public static void setRouteStart(String start) {
        if (!TextUtils.isEmpty(start)) {
            AddPointToRoute(start, POINT_TYPE.START.ordinal(), false);
        }
    }

    public static <T extends AddressModel> void setStart(T startAddress) {
        if (startAddress != null) {
            AddPointToRoute(startAddress.toJson(), POINT_TYPE.START.ordinal(), false);
        }
    }

    /**
     * The only entry point here that forwards endWayPointOn to the core; every other
     * AddPointToRoute call in this class passes false.
     */
    public static <T extends AddressModel> void SetEnd(T endAddress, boolean endWayPointOn) {
        if (endAddress != null) {
            AddPointToRoute(endAddress.toJson(), POINT_TYPE.END.ordinal(), endWayPointOn);
        }
    }

    public static void navigateToAddress(AddressModel model) {
        if (model != null) {
            try {
                NavigateToAddress(model.toJson());
            } catch (UnsatisfiedLinkError e) {
                Timber.e(e, "NavigateToAddress: ");
            }
        }
    }

    public static void AddViaPoint(String wayPoint) {
        if (!TextUtils.isEmpty(wayPoint)) {
            AddPointToRoute(wayPoint, POINT_TYPE.VIA_EXACT.ordinal(), false);
        }
    }

    /**
     * Adds the point as VIA_EXACT; the boolean and int overloads are the ones that can add a
     * VIA_NEAR point.
     */
    public static void AddViaPoint(AddressModel nearAddress) {
        if (nearAddress != null) {
            AddPointToRoute(nearAddress.toJson(), POINT_TYPE.VIA_EXACT.ordinal(), false);
        }
    }

    /**
     * true selects VIA_EXACT and false selects VIA_NEAR.
     */
    public static void AddViaPoint(AddressModel nearAddress, boolean isTrsVia) {
        if (nearAddress != null) {
            AddPointToRoute(nearAddress.toJson(), isTrsVia ? POINT_TYPE.VIA_EXACT.ordinal() : POINT_TYPE.VIA_NEAR.ordinal(), false);
        }
    }

    /**
     * Keeps the type only when it equals the VIA_NEAR ordinal 3; any other number, such as 0 or 1,
     * becomes VIA_EXACT 2, so this overload cannot add a start or end point.
     */
    public static void AddViaPoint(AddressModel nearAddress, int type) {
        if (nearAddress != null) {
            int pointType = type == POINT_TYPE.VIA_NEAR.ordinal() ? type : POINT_TYPE.VIA_EXACT.ordinal();
            AddPointToRoute(nearAddress.toJson(), pointType, false);
        }
    }

    /**
     * Returns true when AvoidTollRoads is 0, its default, so the result is the opposite of the
     * option's avoid flag.
     */
    public static boolean isTollRoadsEnabled() {
        return OptionManager.getIntOptVal("Route", "AvoidTollRoads", 0) == 0;
    }

    /**
     * Saves under a mode-specific key such as "CarModeAvoidTollRoads", so
     * loadSettinsForCurrentNavigationMode can restore it when that mode is selected again, then
     * updates the live option.
     */
    public static void setTollRoadsDisabled(boolean disabled) {
        OptionManager.saveToSharedPref(getCurrentNavigationMode().name() + "AvoidTollRoads", disabled);
        OptionManager.setOptionBoolean("Route", "AvoidTollRoads", disabled);
    }

    public static boolean isTrafficEnabled() {
        return OptionManager.getIntOptVal("Route", "RouteTrafficSpeedOn", 1) == 1;
    }

    /**
     * Same two-step pattern as the other setters: the per-mode preference first, then the live
     * option.
     */
    public static void setTrafficDataEnabled(boolean enabled) {
        OptionManager.saveToSharedPref(getCurrentNavigationMode().name() + "RouteTrafficSpeedOn", enabled);
        OptionManager.setOptionBoolean("Route", "RouteTrafficSpeedOn", enabled);
    }

    /**
     * Maps the stored type value back to a mode; each case matches one NavigationMode value, and
     * any unknown number falls back to CarMode, as does the unset default 0.
     */
    public static NavigationMode getCurrentNavigationMode() {
        int type = OptionManager.getIntOptVal("Route", "RouteVehicle", 0);

        switch (type) {
            case 0:
                return NavigationMode.CarMode;
            case 1:
                return NavigationMode.PedestrianMode;
            case 3:
                return NavigationMode.TruckMode;
            case 10:
                return NavigationMode.PlaneMode;
            default:
                return NavigationMode.CarMode;
        }
    }

    /**
     * Writes RouteVehicle before restoring the new mode's saved options; later setters build their
     * preference keys from getCurrentNavigationMode, so the option must hold the new mode for
     * their saves to land under it.
     */
    public static void setNavigationMode(NavigationMode mode) {
        OptionManager.setOptionInt("Route", "RouteVehicle", mode.getTypeValue());
        loadSettinsForCurrentNavigationMode(mode);
    }

    /**
     * A case-sensitive substring test on the product name.
     */
    public static boolean isTruckEnabled() {
        return Conf.getAppProduct().contains("truck");
    }

    /**
     * True only when AvoidFerry is 1; the default 0 means ferries are allowed.
     */
    public static boolean avoidFerry() {
        return OptionManager.getIntOptVal("Route", "AvoidFerry", 0) == 1;
    }

    public static void setAvoidFerry(boolean disabled) {
        OptionManager.saveToSharedPref(getCurrentNavigationMode().name() + "AvoidFerry", disabled);
        OptionManager.setOptionBoolean("Route", "AvoidFerry", disabled);
    }

    /**
     * True when AvoidUnpavedForCar is 0; because the default is 1, an unset option reports false.
     */
    public static boolean isPavedRoadEnabled() {
        return OptionManager.getIntOptVal("Route", "AvoidUnpavedForCar", 1) == 0;
    }

    public static void setAvoidPavedRoads(boolean disabled) {
        OptionManager.saveToSharedPref(getCurrentNavigationMode().name() + "AvoidUnpavedForCar", disabled);
        OptionManager.setOptionBoolean("Route", "AvoidUnpavedForCar", disabled);
    }

    public static int getRouteSpeed() {
        return OptionManager.getIntOptVal("Route", "RouteMode", 50);
    }

    /**
     * Bounds the value with verifyValue between 0 and ROUTE_TYPE_MAX, then saves it both per mode
     * and as the live RouteMode option; getRouteSpeed defaults to 50.
     */
    public static void setRouteSpeed(int value) {
        value = OptionManager.verifyValue(0, ROUTE_TYPE_MAX, value);
        OptionManager.saveToSharedPref(getCurrentNavigationMode().name() + "RouteMode", value);
        OptionManager.setOptionInt("Route", "RouteMode", value);
    }

    /**
     * Copies into a new ArrayList because Arrays.asList is fixed-size and remove would throw; the
     * order follows the enum declaration, with TruckMode dropped when the product lacks truck
     * support.
     */
    public static List<NavigationMode> getAvailableVehicleTypes() {
        List<NavigationMode> modes = new ArrayList<>(Arrays.asList(NavigationMode.values()));

        if (!RouteManager.isTruckEnabled()) {
            //truck calculation is disabled we do not use it
            modes.remove(NavigationMode.TruckMode);
        }
        return modes;
    }

    /**
     * Truck dimensions are stored as integers in tenths, so a stored 125 reads back as 12.5, and
     * an unset option reads as 0.0.
     */
    public static double getVehicleTotalMass() {
        return OptionManager.getIntOptVal("Route", "TruckTotalMass", 0) / 10.0;
    }

    public static double getVehicleAxleLoad() {
        return OptionManager.getIntOptVal("Route", "TruckAxleLoad", 0) / 10.0;
    }

    public static double getVehicleHeight() {
        return OptionManager.getIntOptVal("Route", "TruckHeight", 0) / 10.0;
    }

    public static double getVehicleWidth() {
        return OptionManager.getIntOptVal("Route", "TruckWidth", 0) / 10.0;
    }

    /**
     * Stored as a whole number with no tenths scaling; the default is 90.
     */
    public static double getVehicleTopSpeed() {
        return OptionManager.getIntOptVal("Route", "TruckMaxSpeed", 90);
    }

    /**
     * Each restriction setter pairs an option name with its public maximum and stores the result
     * in tenths through limitMassRestrictionUpdate.
     */
    public static void setTotalMassRestriction(double value) {
        limitMassRestrictionUpdate("TruckTotalMass", value, TOTAL_MASS_MAX);
    }

    public static void setAxleLoadRestriction(double value) {
        limitMassRestrictionUpdate("TruckAxleLoad", value, TOTAL_AXLE_LOAD);
    }

    public static void setVehicleHeightRestriction(double value) {
        limitMassRestrictionUpdate("TruckHeight", value, VEHICLE_MAX_HEIGHT);
    }

    public static void setVehicleWidthRestriction(double value) {
        limitMassRestrictionUpdate("TruckWidth", value, VEHICLE_MAX_WIDTH);
    }

    /**
     * verifyValue gets the bounds VEHICLE_MIN_SPEED and VEHICLE_MIN_SPEED + SPEED_RANGE, 30 and
     * 140 here, and the int cast drops the fraction, so 95.7 is stored as 95.
     */
    public static void setVehicleTopSpeedRestriction(double value) {
        OptionManager.setOptionInt("Route", "TruckMaxSpeed", (int) OptionManager.verifyValue(VEHICLE_MIN_SPEED, VEHICLE_MIN_SPEED + SPEED_RANGE, value));
    }

    /**
     * Copies each mode's saved settings into the live options. When nothing is saved for a mode,
     * AvoidTollRoads, AvoidFerry and AvoidUnpavedForCar default to true, RouteTrafficSpeedOn to
     * false and RouteMode to 50. The keys must hold a boolean for the flags and an int for
     * RouteMode, or SharedPreferences throws ClassCastException.
     */
    private static void loadSettinsForCurrentNavigationMode(NavigationMode currentMode) {
        SharedPreferences preferences = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext());

        OptionManager.setOptionBoolean("Route", "AvoidTollRoads", preferences.getBoolean(currentMode.name() + "AvoidTollRoads", true));
        OptionManager.setOptionBoolean("Route", "RouteTrafficSpeedOn", preferences.getBoolean(currentMode.name() + "RouteTrafficSpeedOn", false));
        OptionManager.setOptionBoolean("Route", "AvoidFerry", preferences.getBoolean(currentMode.name() + "AvoidFerry", true));
        OptionManager.setOptionBoolean("Route", "AvoidUnpavedForCar", preferences.getBoolean(currentMode.name() + "AvoidUnpavedForCar", true));
        OptionManager.setOptionInt("Route", "RouteMode", preferences.getInt(currentMode.name() + "RouteMode", 50));
    }

    // stores the clamped value in tenths under the given truck option
    private static void limitMassRestrictionUpdate(String option, double value, double mass) {
        // Adding 0.05 before scaling and truncating rounds to the nearest tenth: for a value
        // verifyValue returns unchanged, 12.36 gives 12.41 * 10 = 124.1, stored as 124 and read
        // back as 12.4, while 12.34 gives 123.9, stored as 123.
        OptionManager.setOptionInt("Route", option, (int) ((OptionManager.verifyValue(0.0, mass, value) + 0.05) * 10.0));
    }

    public static void setAutomaticDepartureDate(boolean autoEnabled) {
        OptionManager.setOptionBoolean("Route", "TripDateAuto", autoEnabled);
    }

    /**
     * Defaults to true when the option is unset.
     */
    public static boolean isAutomaticDepartureDateEnabled() {
        return OptionManager.getBooleanOptVal("Route", "TripDateAuto", true);
    }

    /**
     * Stores whole seconds since the epoch, dropping the milliseconds.
     */
    public static void setDepartureDate(Date date) {
        OptionManager.setOptionLong("Route", "VehicleTripDate", date.getTime() / 1000);
    }

    /**
     * Converts the stored seconds back to milliseconds; a stored 0 and any time not in the future
     * both give the current time, and so does the unset default -1, which becomes -1000 ms and
     * fails the future check.
     */
    public static Date getDepartureDate() {
        long timestamp = OptionManager.getOptionLongVal("Route", "VehicleTripDate", -1);
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        } else {
            timestamp = timestamp * 1000;
        }

        if (timestamp <= System.currentTimeMillis()) {
            timestamp = System.currentTimeMillis();
        }

        return new Date(timestamp);
    }

    /**
     * Posts even when no speed limit listener is registered; the flag is encoded in arg2 as 1 or
     * 0, and the handler treats any positive value as exceeded.
     */
    public static void onSpeedLimitUpdate(int speedLimit, boolean speedLimitExceeded) {
        Message message = new Message();
        message.what = RouteHandler.SPEED_LIMIT_UPDATE;
        message.arg1 = speedLimit;
        message.arg2 = speedLimitExceeded ? 1 : 0;
        RouteHandler.getHandler().sendMessage(message);
    }

    /**
     * limitType must be a valid TruckRestriction ordinal, because the handler indexes values()
     * with it; the double is boxed into obj.
     */
    public static void onTruckLimitUpdate(int limitType, double limitValue) {
        Message message = new Message();
        message.what = RouteHandler.TRUCK_LIMIT_UPDATE;
        message.arg1 = limitType;
        message.obj = limitValue;
        RouteHandler.getHandler().sendMessage(message);
    }

    /**
     * Writes both strings to shared preferences directly on the calling thread instead of posting
     * to the handler; the via JSON is what getLastReachedVia parses later.
     */
    public static void onViaReached(String route, String lastVia) {
        Utils.storeStringPref(MapaMapApp.getMapaMapAppContext(),LAST_ROUTE_KEY, route);
        Utils.storeStringPref(MapaMapApp.getMapaMapAppContext(),LAST_VIA_REACHED_KEY, lastVia);
    }


    /**
     * obtainMessage returns a Message already targeted at the handler, so sendToTarget delivers it
     * to the main looper, where the JSON is parsed.
     */
    public static void onNavigationInfoChanged(String info) {
        Message message = RouteHandler.getHandler().obtainMessage();
        message.what = RouteHandler.NAVIGATION_INFO_UPDATE;
        message.obj = info;
        message.sendToTarget();
    }

    public static void onRoadInfoChanged(String info) {
        Message message = RouteHandler.getHandler().obtainMessage();
        message.what = RouteHandler.ROAD_INFO_UPDATE;
        message.obj = info;
        message.sendToTarget();
    }

    /**
     * The three values land in arg1, arg2 and obj and reach listeners in that order; the boolean
     * is boxed into obj and unboxed by the handler.
     */
    public static void onSectionSpeedControlInfoChanged(int value, int timestamp, boolean speedExceeded) {
        Message message = RouteHandler.getHandler().obtainMessage();
        message.what = RouteHandler.SECTION_SPEED_CONTROL_UPDATE;
        message.arg1 = value;
        message.arg2 = timestamp;
        message.obj = speedExceeded;


        message.sendToTarget();
    }

    //methods to set parameters of current route
    private static native void SetRouteParams(String params);

    private static native void SetVehicleParams(String params);

    //methods to add points into current route
    private static native void AddPointToRoute(String dest, int type, boolean endWayPointOn);

    private static native void NavigateToAddress(String dest);

    //methods controls current route
    private static native void CancelRoute();

    private static native String GetRoute();

    private static native String ConvertRouteToXML();

    private static native void RemoveViaPoint(int pos);

    private static native void ReorderRoutePoint(int pos, int newPos);

    /**
     * Takes the AddressModel JSON of the via point to resume from, as built by resumeRoute.
     */
    private static native void ResumeRoute(String lastResumePointJson);

    private static native void OrderRouteCalculation();

    private static native void EnableRouteSimulation(boolean enable);

    private static native void RevertRoute();

    private static native void ClearRoute();

    private static native void SaveRoute(String name);

    private static native String[] GetStoredRoutes();

    private static native void LoadRoute(String name);

    private static native void DeleteRoute(String name);

    private static native void RecalculateRouteParams();

    /**
     * Returns the ordinal that getRouteStatus turns into a RouteStatus.
     */
    private static native int GetRouteStatus();

    private static native boolean isRouteEditEnabledNative();


    //helpers for parsing call backs from core
    private static ArrayList<LaneInfo> deserializeLaneInfo(String laneInfoJson) {
        // Registers LaneInfoDeserializer for each element and uses a TypeToken so the JSON array
        // is read as List<LaneInfo>; a new Gson is built for every lane update.
        ArrayList<LaneInfo> list = new ArrayList<>();
        Gson gson = new GsonBuilder().registerTypeAdapter(LaneInfo.class, new LaneInfoDeserializer()).create();
        list.addAll((gson.fromJson(laneInfoJson, new TypeToken<List<LaneInfo>>() {}.getType())));
        return list;
    }

    /**
     * One handler bound to the main looper, so every listener callback runs on the main thread
     * whichever thread posts; the what codes 756 to 763 only need to differ from each other within
     * this handler.
     */
    private static class RouteHandler extends Handler {
        private static RouteHandler mHandler;
        private static final int ROUTE_CHANGED = 756;
        private static final int LANE_INFO_CHANGED = 757;
        private static final int SPEED_LIMIT_UPDATE = 758;
        private static final int TRUCK_LIMIT_UPDATE = 759;
        private static final int NAVIGATION_INFO_UPDATE = 760;
        private static final int SECTION_SPEED_CONTROL_UPDATE = 761;
        private static final int ROAD_INFO_UPDATE = 762;
        private static final int TRAFFIC_EVENT_UPDATE = 763;

        RouteHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Created on first use, so the first callback that posts creates it.
         */
        public static RouteHandler getHandler() {
            if (mHandler == null) {
                mHandler = new RouteHandler();
            }
            return mHandler;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ROUTE_CHANGED:
                    for (RouteChangeListener listener : routeChangeListeners) {
                        listener.onRouteChange();
                    }
                    break;
                case LANE_INFO_CHANGED:
                    // The lane JSON is parsed once and the same list goes to every listener, so a
                    // listener that changes it affects the ones after it.
                    ArrayList<LaneInfo> infos = deserializeLaneInfo((String) msg.obj);
                    for (LaneInfoChangedListener listener : laneInfoListeners) {
                        listener.onLaneInfoChanged(infos, msg.arg1);

                    }
                    break;
                case SPEED_LIMIT_UPDATE:
                    int speedLimit = msg.arg1;
                    boolean speedLimitExceeded = msg.arg2 > 0;
                    for (SpeedLimitListener listener : speedLimitListeners) {
                        listener.onSpeedLimitUpdate(speedLimit, speedLimitExceeded);
                    }
                    break;
                case TRUCK_LIMIT_UPDATE:
                    // Throws ArrayIndexOutOfBoundsException if arg1 falls outside
                    // TruckRestriction's ordinals.
                    TruckRestriction type = TruckRestriction.values()[msg.arg1];
                    Double limit = (Double) msg.obj;
                    for (TruckLimitListener listener : truckLimitUpdateListeners) {
                        listener.onTruckLimitUpdate(type, limit);
                    }
                    break;
                case NAVIGATION_INFO_UPDATE:
                    // One NavigationData instance is parsed per message and shared by all
                    // listeners.
                    NavigationData data = new Gson().fromJson((String) msg.obj, NavigationData.class);
                    for (NavigationInfoListener listener : navigationInfoListeners) {
                        listener.onNavigationDataChange(data);
                    }
                    break;
                case SECTION_SPEED_CONTROL_UPDATE:
                    int startPos = msg.arg1;
                    int sectionLen = msg.arg2;
                    // Unboxes the Boolean that onSectionSpeedControlInfoChanged placed in obj.
                    boolean enabled = (boolean) msg.obj;
                    for (SectionSpeedControlListener listener : sectionSpeedControlListeners) {
                        listener.onSectionSpeedControlInfoChanged(startPos, sectionLen, enabled);
                    }
                    break;
                case ROAD_INFO_UPDATE:
                    // Parsed once per message, like the navigation data, and shared by all road
                    // info listeners.
                    RoadData roadData = new Gson().fromJson((String) msg.obj, RoadData.class);
                    for (RoadInfoListener listener : roadInfoListeners) {
                        listener.onRoadInfoDataChange(roadData);
                    }
                    break;
                case TRAFFIC_EVENT_UPDATE:
                    for (TrafficEventListener listener : trafficEventListeners) {
                        listener.onTrafficEventChange(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
