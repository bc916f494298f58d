/*
 * Keeps a map from route names to stored route file paths and drives the route list screen from
 * it. attachView loads the map, onResume and every change push it to the view, and a selection is
 * checked against the map before a name is returned. Deletion takes two steps: the name is
 * remembered on request, and the file is removed only after confirmation, followed by a reload and
 * redraw.
 */
package mm.android.route

import android.net.Uri

import java.io.File

import mm.android.helper.Conf
import mm.android.utils.IOUtils
import mm.natives.route.RouteManager

import timber.log.Timber

class RouteListPresenter: RouteListContract.Presenter {
    private val ROUTE_FILE_EXTENSION = ".trs"
    /**
     * Reserved key for the last route; it is removed from the displayed list and reached through
     * the last-route widget.
     */
    private val LAST_ROUTE_NAME = "START-META"

    private var view: RouteListContract.View? = null
    private lateinit var routeMap: Map<String, String>
    /**
     * Set by onFileItemDeleteSelected and read by deleteRoute, so confirmation must follow a
     * delete request.
     */
    private lateinit var routeForDelete: String

    override fun onResume() {
        showRoutes()
    }

    private fun showRoutes() {
        view!!.showRoutes(routeMap.keys.minus(LAST_ROUTE_NAME))
        val lastRouteName = RouteManager.getLastRouteName()
        Timber.d("showRoutes: $lastRouteName")
        if(lastRouteName.isNotEmpty()) {
            view!!.showLastRoute(RouteManager.getLastRouteName())
        }
        else {
            view!!.hideLastRouteWidget()
        }
    }

    override fun onPause() {
    }

    override fun attachView(view: RouteListContract.View) {
        this.view = view
        loadRoutes()
    }

    private fun loadRoutes() {
        val routeSet = RouteManager.getStoredRoutes()
        // Null entries are dropped and each path is keyed by its name, e.g.
        // "/data/addins/walk.trs" gives "walk"; when two paths share a name, the later one wins.
        routeMap = routeSet.filterNotNull().associateBy({getRouteName(it)}, {it} )
    }

    private fun getRouteName(routePath: String): String {
        return routePath.substring(routePath.lastIndexOf(File.separator) + 1, routePath.indexOf(ROUTE_FILE_EXTENSION))
    }

    override fun onViewClose() {
        view = null
    }

    override fun onFileItemDeleteSelected(fileName: String?) {
        if(fileName != null) {
            routeForDelete = fileName
            view!!.showConfirmDeleteFileDlg(fileName)
        }
    }

    override fun onFileItemSelected(fileName: String?) {
        returnResult(fileName)
    }

    override fun onLastRouteSelected() {
        returnResult(LAST_ROUTE_NAME)
    }

    private fun returnResult(routeName: String?) {
        // A name is returned only if it is a key of the current map; null or unknown names produce
        // the cannot-select message.
        if(routeName != null && routeMap.containsKey(routeName)) {
            view!!.returnRoute(routeName)
        } else {
            view!!.showCannotSelectRouteMsg()
        }
    }

    override fun onRouteDeleteConfirmed() {
        deleteRoute()
        loadRoutes()
        showRoutes()
    }

    private fun deleteRoute() {
        // Looks up the full path by name; a name no longer in the map deletes nothing.
        val routePath = routeMap[routeForDelete]
        if(routePath != null) {
            IOUtils.deleteFile(routePath)
        }
    }

    override fun onPickFileFromDiskSelected() {
        view!!.pickFileFromDisk()
    }

    override fun onFileFromDiskPicked(fileUri: Uri) {
        val fileName = IOUtils.getFileName(fileUri)
        // An empty name is reported as a copy failure and a name without the route extension as an
        // invalid format; only a successful copy into Conf.getMapaAddinsPath() reloads and redraws
        // the list.
        if(fileName.isNotEmpty()) {
            if (fileName.endsWith(ROUTE_FILE_EXTENSION)) {
                if(IOUtils.copy(fileUri, Conf.getMapaAddinsPath())) {
                    loadRoutes()
                    showRoutes()
                }
                else {
                    view!!.showCannotCopyFileMsg()
                }
            } else {
                view!!.showInvalidFileFormatMsg()
            }
        }
        else {
            view!!.showCannotCopyFileMsg()
        }
    }
}
