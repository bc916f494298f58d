/*
 * Seven constants naming the location screens, with Unknown as the last.
 */
package mm.android.search;

public enum LocationView {
    AddressSearchFragment,
    AddressHistoryFragment,
    FavoriteLocationsFragment,
    PoiLocationFragment,
    SelectFromMapFragment,
    CoordinatesFragment,
    Unknown
}
