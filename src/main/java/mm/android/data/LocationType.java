/*
 * Lists kinds of location, each tied to the AddressModel class that represents it, so an ordinal
 * maps to a model class.
 */
package mm.android.data;

public enum LocationType {
    UNKNOWN(AddressModel.class),
    GPS (AddressModel.class),
    ADDRESS (AddressModel.class),
    POI (PoiModel.class),
    FAVOURITE (FavoriteAddressModel.class),
    MAP (MapAddressModel.class),
    TRAFFIC_EVENT (TrafficEventModel.class),
    ;

    Class implementingCls;

    LocationType(Class cls) {
        implementingCls = cls;
    }

    /**
     * i is an ordinal, and values outside 0..6 throw ArrayIndexOutOfBoundsException.
     */
    public static Class getImplementingClass(int i) {
        return values()[i].implementingCls;
    }
}
