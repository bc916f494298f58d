/*
 * Keeps one process-wide route manager status in a static field, set from integer codes that are
 * enum ordinals, and answers whether navigation is running or the router is busy.
 */
package mm.android.logic;

public class RouteController {

    private static RouteManagerStatus mStatus = RouteManagerStatus.Idle;

    public static RouteManagerStatus getStatus() {
        return mStatus;
    }

    public static RouteManagerStatus parseStatus(int ordinal) {
        RouteManagerStatus local_arr[] = RouteManagerStatus.values();
        // Valid ordinals are 0 to 17; anything else, such as -1 or 18, gives null.
        return ((ordinal > -1) && (ordinal < local_arr.length)) ? local_arr[ordinal] : null;
    }

    public static void setStatus(int status) {
        RouteManagerStatus parseStatus = parseStatus(status);
        // Unknown codes fall back to Idle rather than keeping the old status.
        mStatus = parseStatus == null ? RouteManagerStatus.Idle : parseStatus;
    }

    public static boolean isNavigating() {
        // Counts simulated driving as navigating.
        return RouteManagerStatus.Navigating.equals(mStatus) ||
                RouteManagerStatus.Simulating.equals(mStatus);
    }


    public static boolean isRouterBusy() {
        // Simulating is not in this set, although isNavigating() counts it; every unlisted status,
        // such as a failure or a cancellation, means not busy.
        switch (mStatus) {
            case Calculating:
            case BypassCalculating:
            case Planning:
            case RouteCalculationSucceeded:
            case RouteWithRestrictedDestination:
            case RouteOptChanged:
            case RouteTrafficChanged:
            case Navigating:
            case Recalculating:
                return true;
        }
        return false;
    }

    /**
     * <p/>
     * <pre>
     * The order matches the status codes passed to setStatus !!!
     * </pre>
     */
    public enum RouteManagerStatus {
        Idle, 							// 0
        Calculating, 					// 1
        RouteCalculationFailed,		   	// 2
        RouteCalculationFailedNoData,   // 3
        RouteCalculationFailedDueToBigDistances, // 4
        RouteCalculationSucceeded,	   	// 5
        RouteWithRestrictedDestination, // 6
        Planning,						// 7
        Simulating,						// 8
        Navigating,					    // 9
        Recalculating,					// 10
        RouteWillBeCancelled,			// 11
        RouteCanceled,					// 12
        RouteNeedPay,					// 13
        RouteOptChanged,				// 14
        RouteTrafficChanged,			// 15
        NoServerConnection,				// 16
        BypassCalculating				// 17
    }

}
