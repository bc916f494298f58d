/*
 * Lists the operations a route screen offers: picking start, end and via points, setting its list
 * adapter, showing the current navigation mode, and showing messages, tutorials and dialogs for
 * resuming, saving, overwriting and sharing a route.
 */
package mm.android.route;

import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import mm.android.data.AddressModel;
import mm.android.mvp.ViewModule;

interface RouteView extends ViewModule {
    void indicateTollRoadsState(boolean isOn);

    void selectStartDestination();

    void selectEndDestination();

    void selectVia();

    void showMenu();

    void selectViaLocationType(AddressModel pos);

    void setAdapter(RecyclerView.Adapter<?> adapter);

    void close();

    void showDragTutorial();

    void showEditNotEnabledMsg();

    void showRouteIsEmptyMsg();

    void showRouteTutorial();

    void showRouteResumeDlg();

    void showSelectRouteEndMsg();

    void showRouteShareFailedMsg();

    void showCarNaviMode();

    void showTruckNaviMode();

    void showPedestrianNaviMode();

    void showPlaneNaviMode();

    void showRouteOptNotAvailableMsg();

    void showSaveRouteDlg();

    void showInvalidRouteNameMsg();

    void showIfOverwriteRouteDlg(String name);

    void showShareRouteDlg();

    void shareRouteFile(Uri uri);
}
