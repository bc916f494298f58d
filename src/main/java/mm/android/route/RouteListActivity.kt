/*
 * Shows the stored routes in a list and hands the chosen route name back to the calling activity
 * as a result. Lifecycle callbacks and user actions are forwarded to a RouteListPresenter, which
 * decides what to show and calls back through the View methods. These actions include list taps,
 * the last-route widget, the menu item, the dialog buttons and the file picker result. The
 * presenter is created and attached in onCreate before the list is set up, because the adapter is
 * built lazily from it.
 */
package mm.android.route

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.brimedor.mapamap.R

import kotlinx.android.synthetic.main.select_route_activity.*

import mm.android.helper.ApiReceiver
import mm.android.utils.CustomToolbarActivity
import mm.android.utils.FileItemsAdapter

import org.jetbrains.anko.alert

class RouteListActivity : CustomToolbarActivity(), RouteListContract.View {
    /**
     * Request code that onActivityResult matches to recognise the file picker's result.
     */
    private val PICK_ROUTE_FILE_REQUEST: Int = 1223

    lateinit var presenter: RouteListContract.Presenter
    private val routeList: MutableList<String> by lazy { mutableListOf<String>() }
    /**
     * Built on first access with the presenter as its item-action listener, so it must not be
     * touched before initPresenter runs; it shares routeList, which showRoutes refills in place.
     */
    private val routeListAdapter: FileItemsAdapter by lazy { FileItemsAdapter(routeList, presenter) }
    /**
     * Holds the delete confirmation dialog so that its own buttons can dismiss it; it is assigned
     * when the dialog is shown, before any button can be clicked.
     */
    private lateinit var dialog: DialogInterface

    companion object {
        @JvmField
        var EXTRA_SELECTED_ROUTE_NAME: String = "extra_route_name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        setContentView(R.layout.select_route_activity)
        super.onCreate(savedInstanceState)
        initPresenter()
        setupRouteList()
        lastRouteWidget.setOnClickListener { presenter.onLastRouteSelected() }
    }

    private fun setupRouteList() {
        val mLayoutManager = LinearLayoutManager(this)
        routesRecyclerView.layoutManager = mLayoutManager
        routesRecyclerView.adapter = routeListAdapter
    }

    private fun initPresenter() {
        presenter = RouteListPresenter()
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()

    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewClose()
    }

    /**
     * Replaces the contents rather than the list itself, because the adapter keeps a reference to
     * routeList; the set's iteration order becomes the display order.
     */
    override fun showRoutes(routeList: Set<String>) {
        this.routeList.clear()
        this.routeList.addAll(routeList)
        routeListAdapter.notifyDataSetChanged()
    }

    override fun showLastRoute(lastRouteName: String) {
        lastRouteNameLabel.text = lastRouteName
        lastRouteNameLabel.visibility = View.VISIBLE
    }

    override fun hideLastRouteWidget() {
        lastRouteNameLabel.visibility = View.GONE
    }

    override fun showCannotSelectRouteMsg() {
        Toast.makeText(this, getString(R.string.cannot_select_route), Toast.LENGTH_LONG).apply { show() }.show()
    }

    /**
     * Finishes with RESULT_OK and the route name under EXTRA_SELECTED_ROUTE_NAME, so the caller
     * receives it in its own onActivityResult.
     */
    override fun returnRoute(route: String) {
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_SELECTED_ROUTE_NAME, route)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun showConfirmDeleteFileDlg(fileName: String) {
        // Builds the dialog from a custom layout with its button row made visible; OK tells the
        // presenter to delete the route it remembered for this file name, and both buttons close
        // the dialog.
        this.dialog = alert {
            val customView = layoutInflater.inflate(R.layout.user_data_dialog, null)
            customView.findViewById<TextView>(R.id.message).text = getString(R.string.delete_route_confirm_message, fileName)
            customView.findViewById<Button>(R.id.positiveBtn).text = getText(R.string.ans_ok)
            customView.findViewById<Button>(R.id.positiveBtn).setOnClickListener {
                presenter.onRouteDeleteConfirmed()
                this@RouteListActivity.dialog.dismiss()
            }
            customView.findViewById<Button>(R.id.negativeBtn).text = getText(R.string.ans_cancel)
            customView.findViewById<Button>(R.id.negativeBtn).setOnClickListener {
                this@RouteListActivity.dialog.dismiss()
            }
            customView.findViewById<LinearLayout>(R.id.buttons).visibility = View.VISIBLE
            this.customView = customView
        }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu with the load-from-disk item appears only when the API is enabled; returning
        // false shows no menu at all.
        if (ApiReceiver.isApiEnabled(this)) {
            menuInflater.inflate(R.menu.select_route_activity_menu, menu)
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && ApiReceiver.isApiEnabled() && item.itemId == R.id.load_file_from_disk) {
             presenter.onPickFileFromDiskSelected()
             return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun pickFileFromDisk() {
        val intent = Intent()
        // From API 19 the document picker is used, and older devices fall back to
        // ACTION_GET_CONTENT; CATEGORY_OPENABLE limits results to content that can be opened as a
        // stream.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.action = Intent.ACTION_OPEN_DOCUMENT
        } else {
            intent.action = Intent.ACTION_GET_CONTENT
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Any MIME type is accepted here; the presenter checks the file name's extension after the
        // pick.
        intent.type = "*/*"
        startActivityForResult(intent, PICK_ROUTE_FILE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the file picker request is passed on; a cancelled pick or a
        // null intent does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_ROUTE_FILE_REQUEST) {
            if (data != null) {
                val uri = data.data
                presenter.onFileFromDiskPicked(uri)
            }
        }

    }

    override fun showCannotCopyFileMsg() {
        Toast.makeText(this, getText(R.string.cannot_copy_file_msg), Toast.LENGTH_SHORT).apply { show() }.show()
    }

    override fun showInvalidFileFormatMsg() {
        Toast.makeText(this, getText(R.string.wrong_extension_error), Toast.LENGTH_SHORT).apply { show() }.show()
    }
}
