/*
 * Names six dialog kinds as enum constants, with no further behavior.
 */
package mm.android.search;

public enum Dialogs
{
    MainViewDlg,
    FavMainDlg,
    RouteMainDlg,
    StartUpDlg,
    AddHomeDlg,
    PoiSearchDlg;
}
