/*
 * Defines both sides of the route selection screen: the View methods the presenter calls to
 * display state or return a result, and the Presenter callbacks to which the screen forwards user
 * actions.
 */
package mm.android.route

import android.net.Uri

import mm.android.mvp.ViewModule
import mm.android.utils.FileItemsAdapter

/**
Contract for Route selection activity
 */
interface RouteListContract {
    interface View: ViewModule {
        fun showRoutes(routeList: Set<String>)

        fun showLastRoute(lastRouteName: String)

        fun hideLastRouteWidget()

        fun showCannotSelectRouteMsg()

        fun returnRoute(route: String)

        fun showConfirmDeleteFileDlg(fileName: String)

        fun pickFileFromDisk()

        fun showCannotCopyFileMsg()

        fun showInvalidFileFormatMsg()
    }

    /**
     * Also receives list item taps and delete requests from FileItemsAdapter.
     */
    interface Presenter: mm.android.mvp.Presenter<View>, FileItemsAdapter.OnFileItemAction {
        fun onLastRouteSelected()

        fun onRouteDeleteConfirmed()

        fun onPickFileFromDiskSelected()

        fun onFileFromDiskPicked(fileUri: Uri)
    }
}
