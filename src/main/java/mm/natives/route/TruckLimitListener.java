/*
 * Callback pairing a TruckRestriction kind with a numeric value for that restriction.
 */
package mm.natives.route;

public interface TruckLimitListener {
    void onTruckLimitUpdate(TruckRestriction truckRestriction, double restrictionValue);
}
