/*
 * Restriction kinds reported to TruckLimitListener. Most come in _Info and _Warning pairs, but
 * NoRestriction and VehicleNoEntry_Warning have no partner.
 */
package mm.natives.route;

public enum TruckRestriction {
    NoRestriction,
    MaxWeight_Info,
    MaxWeight_Warning,
    MaxAxleLoad_Info,
    MaxAxleLoad_Warning,
    MaxHeight_Info,
    MaxHeight_Warning,
    MaxLength_Info,
    MaxLength_Warning,
    MaxWidth_Info,
    MaxWidth_Warning,
    TruckNoEntry_Info,
    TruckNoEntry_Warning,
    VehicleNoEntry_Warning
}
