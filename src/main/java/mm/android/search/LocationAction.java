/*
 * Six constants naming what is to be done with a chosen location.
 */
package mm.android.search;

public enum LocationAction {
    Unspecified,
    Navigate,
    AddExactViaPoint,
    AddNearViaPoint,
    ShowOnMap,
    AddFavoritePoint
}
