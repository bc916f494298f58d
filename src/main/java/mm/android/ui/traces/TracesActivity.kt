/*
 * Shows a list of GPS traces and lets the user import, export, delete and record them, acting as
 * the passive view of a presenter pair. The activity creates a TracesPresenter and attaches itself
 * to it. It then forwards every click, menu choice, lifecycle step and file-pick result to that
 * presenter. The presenter calls back through the View methods to refresh the list, toggle panels
 * and show dialogs or toasts, while the list adapter reads its rows from the same presenter
 * instance.
 */
package mm.android.ui.traces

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

import kotlinx.android.synthetic.main.traces_activity.*

import mm.android.utils.CustomToolbarActivity

import org.jetbrains.anko.alert

class TracesActivity : CustomToolbarActivity(), TracesContract.View {

    /**
     * Set only by showDeleteConfirmationDlg, so hideDialog must not run before a delete dialog has
     * been shown, or the lateinit access throws.
     */
    private lateinit var dialog: DialogInterface
    private lateinit var presenter: TracesContract.Presenter
    /**
     * Request code that links the result in onActivityResult back to the picker launched by
     * pickFileFromDisk.
     */
    private val PICK_LOG_FILE_REQUEST = 3406

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        setContentView(R.layout.traces_activity)
        super.onCreate(savedInstanceState)
        // The presenter has to exist before setupAdapter runs, because the adapter is built around
        // it.
        initPresenter()
        traces.layoutManager = LinearLayoutManager(this)
        setupAdapter()
        setupControls()
    }

    private fun setupControls() {
        cancelBtn.setOnClickListener {
            presenter.onExportCancelled()
        }
        exportBtn.setOnClickListener {
            presenter.onExportConfirmed()
        }
        recordBtn.setOnClickListener {
            presenter.onRecordBtnClick()
        }


    }

    private fun setupAdapter() {

        // The adapter holds no list of its own and draws rows from the presenter, so showLogFiles
        // only has to signal a data change.
        traces.adapter = GpsTraceAdapter(presenter)
    }

    private fun initPresenter() {
        presenter = TracesPresenter()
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

    override fun showLogFiles() {
        // Redraws every row; the null-safe call does nothing if no adapter is set.
        traces.adapter?.notifyDataSetChanged()
    }

    override fun showDeleteConfirmationDlg() {

        // The dialog handle is kept so that hideDialog can dismiss it, since both buttons only
        // notify the presenter and do not close the dialog themselves.
        dialog = alert {
            val view = layoutInflater.inflate(R.layout.user_data_dialog, null)

            view.findViewById<TextView>(R.id.message).text = getText(R.string.delete_prompt)
            view.findViewById<Button>(R.id.positiveBtn).text = getText(R.string.ans_ok)
            view.findViewById<Button>(R.id.positiveBtn).setOnClickListener {
                presenter.onDeleteConfirmed()
            }
            view.findViewById<Button>(R.id.negativeBtn).text = getText(R.string.ans_cancel)
            view.findViewById<Button>(R.id.negativeBtn).setOnClickListener{
                presenter.onDeleteCancelled()


            }
            // Forces the button row visible, whatever its state in the layout.
            view.findViewById<LinearLayout>(R.id.buttons).visibility = View.VISIBLE
            customView = view
        }.show()

    }

    override fun hideDialog() {
        dialog.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.traces_activity_menu, menu)
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Item ids without a branch here, including a null item, get only the superclass handling.
        when (item?.itemId) {
            R.id.importFile -> {
                presenter.onImportFileSelected()
            }
            R.id.exportToGpx -> {
                presenter.onExportFileToGpxSelected()
            }
            R.id.exportToKml -> {
                presenter.onExportFileToKmlSelected()
            }
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // The superclass result is returned for every item, whether it was handled above or not.
        return super.onOptionsItemSelected(item)
    }

    override fun showExportView(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden export bar takes up no layout space.
        exportBtns.visibility = if (show) View.VISIBLE else View.GONE

    }

    override fun showRecordBtn(show: Boolean) {
        recordBtn.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun pickFileFromDisk() {
        val intent = Intent()
        // From KitKat on, the storage access picker is used; older releases fall back to the
        // generic content chooser.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            intent.action = Intent.ACTION_OPEN_DOCUMENT
        } else {
            intent.action = Intent.ACTION_GET_CONTENT
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Any MIME type is offered, so the picker does no type filtering and only openable content
        // is listed.
        intent.type = "*/*"
        startActivityForResult(intent, PICK_LOG_FILE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and results for other request codes are ignored. A successful pick with
        // no returned Intent still reaches the presenter as a null Uri.
        if ((Activity.RESULT_OK == resultCode) && (PICK_LOG_FILE_REQUEST == requestCode)) {
            presenter.onFilePicked(data?.data)
        }
    }

    override fun showRecordState(recordingInProgress: Boolean) {
        // While recording, the button offers "stop" with a square icon; otherwise it offers
        // "start" with a circle.
        if(recordingInProgress){
            recordBtnLabel.setText(R.string.stop_recording_label)
            recordBtnIcon.setImageResource(R.drawable.red_square)
        }
        else{
            recordBtnLabel.setText(R.string.start_recording_label)
            recordBtnIcon.setImageResource(R.drawable.red_circle)
        }
    }

    override fun showNoTraceSelectedMsg() {
        // This and the four error methods below each show one short toast with a fixed string and
        // do nothing else.
        var toast = Toast.makeText(this, R.string.no_trace_selected, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun showFileLoadError() {
        var toast = Toast.makeText(this, R.string.file_malformed, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun showFileCopyError() {
        var toast = Toast.makeText(this, R.string.copy_error, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun showFileExtensionError() {
        var toast = Toast.makeText(this, R.string.wrong_extension_error, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun showImportFailedMsg() {
        var toast = Toast.makeText(this, R.string.wrong_trace_file_format, Toast.LENGTH_SHORT)
        toast.show()
    }


}
