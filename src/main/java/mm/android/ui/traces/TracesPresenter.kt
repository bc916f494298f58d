/*
 * Lists recorded GPS trace files for a traces screen and lets the user show one, delete it, import
 * KML or GPX files, or export checked traces. A trace is shown by writing its full path to the
 * GPSLogger LogPath option, and option-change callbacks then redraw the rows. attachView loads the
 * file list. onResume registers for option changes and onPause unregisters. Export is a mode:
 * while KML or GPX is chosen, rows show checkboxes and checked names collect until the export is
 * confirmed or cancelled.
 */
package mm.android.ui.traces

import android.net.Uri
import android.text.TextUtils
import java.io.File
import mm.android.helper.Conf
import mm.android.utils.IOUtils
import mm.android.utils.OptionManager
import mm.natives.Natives
import mm.natives.NativesTools

class TracesPresenter : TracesContract.Presenter, OptionManager.OptionChangeListener {

    /**
     * The order is significant, because onExportConfirmed sends the ordinal to the native side:
     * KML is 0, GPX 1, NONE 2.
     */
    enum class ExportMode{
        KML, GPX, NONE
    }

    /**
     * Null until attachView and after onViewClose; every view call uses ?. so events arriving with
     * no view do nothing.
     */
    private var view: TracesContract.View? = null

    private val GPS_LOG_EXTENSION = ".glog"
    private val KML_EXTENSION = "kml"
    private val GPX_EXTENSION = "gpx"
    /**
     * Holds file names with the .glog extension, not paths; row positions index into it, so it
     * must be reloaded before showLogFiles whenever files change.
     */
    private var traces = ArrayList<String>()
    /**
     * Remembers the chosen file between onDeleteBtnClick and the confirm or cancel callback, then
     * is reset to empty.
     */
    private var traceToDelete = ""
    private val tracesToExport = mutableListOf<String>()
    private var exportMode = ExportMode.NONE


    /**
     * Paired with the removal in onPause so option changes are handled only between resume and
     * pause; the list itself is not reloaded here.
     */
    override fun onResume() {
        OptionManager.addOptionSetListener(this)

        view?.showLogFiles()
        view?.showRecordState(OptionManager.isRecordingInProgress())
    }


    private fun getLogFiles(): ArrayList<String> {
        return IOUtils.listFiles(Conf.MAP_DIR + File.separator + "LOGS", GPS_LOG_EXTENSION)
    }

    private fun getLogDir() =
            Conf.getMapComponentPath() + File.separator + "LOGS"

    override fun onPause() {
        OptionManager.removeOptionSetListener(this)
    }

    override fun attachView(view: TracesContract.View) {
        this.view = view

        // The list is read once at attach; later file changes reload it explicitly.
        traces = getLogFiles()
    }

    override fun getTraceCount(): Int = traces.size

    override fun onViewClose() {
        view = null
    }

    override fun onBindRepositoryRowViewAtPosition(position: Int, rowView: TracesContract.TracesRowView) {
        // The title drops the extension, so "run.glog" shows as "run".
        rowView.setTitle(traces[position].replace(GPS_LOG_EXTENSION, ""))
        rowView.setIndex(position)
        val fullLogPath = OptionManager.getStringOptVal("GPSLogger", "LogPath", "")
        // Marked visible when the current LogPath contains this file name as a substring.
        rowView.setVisibile(fullLogPath.contains(traces[position]))
        rowView.showCheckbox(exportMode!= ExportMode.NONE)
    }

    /**
     * Acts as a toggle: a shown trace is hidden by clearing LogPath, otherwise the full path
     * replaces any other shown trace; the option change then reaches onOptionChanged, which
     * redraws.
     */
    override fun onShowBtnClick(position: Int) {
        val fullLogPath = OptionManager.getStringOptVal("GPSLogger", "LogPath", "")

        if (fullLogPath.contains(traces[position])) {
            OptionManager.setOptionString("GPSLogger", "LogPath", "")
        } else {
            OptionManager.setOptionString("GPSLogger", "LogPath", getLogDir() + File.separator + traces[position])
        }
    }

    override fun onDeleteBtnClick(position: Int) {
        traceToDelete = traces[position]
        view?.showDeleteConfirmationDlg()
    }

    /**
     * Steps run in this order because the LogPath check still needs traceToDelete, so it is
     * cleared only afterwards.
     */
    override fun onDeleteConfirmed() {
        IOUtils.deleteFile(getLogDir() + File.separator + traceToDelete)

        traces = getLogFiles()

        val fullLogPath = OptionManager.getStringOptVal("GPSLogger", "LogPath", "")
        if (fullLogPath.contains(traceToDelete)) {
            OptionManager.setOptionString("GPSLogger", "LogPath", "")
        }
        traceToDelete = ""

        view?.showLogFiles()
        view?.hideDialog()
    }

    override fun onDeleteCancelled() {
        traceToDelete = ""
        view?.hideDialog()
    }

    /**
     * A LogPath change only redraws, while the end of a recording also reloads the list because a
     * new log file may now exist.
     */
    override fun onOptionChanged(category: String, option: String) {
        if ("GPSLogger" == category && "LogPath" == option) {
            view?.showLogFiles()
        } else if ("GPSLogger" == category && "LogRecordInProgress" == option) {
            if (OptionManager.isRecordingInProgress()) {
                view?.showRecordState(true)
            } else {
                view?.showRecordState(false)
                traces = getLogFiles()
                view?.showLogFiles()
            }
        }
    }

    override fun onCategoryChanged(category: String) {

    }

    override fun onImportFileSelected() {
        view?.pickFileFromDisk()
    }

    override fun onExportFileToGpxSelected() {
        setExportMode(ExportMode.GPX)
    }

    override fun onExportFileToKmlSelected() {
        setExportMode(ExportMode.KML)
    }

    override fun onExportCancelled() {
        setExportMode(ExportMode.NONE)
        tracesToExport.clear()
    }

    /**
     * Keeps the export panel, record button and row checkboxes in step with the mode.
     */
    private fun setExportMode(mode: ExportMode) {
        exportMode = mode
        view?.showExportView(exportMode!= ExportMode.NONE)
        view?.showRecordBtn(exportMode== ExportMode.NONE)
        view?.showLogFiles()
    }

    override fun onItemCheckChanged(index: Int, isChecked: Boolean) {
        // The index is a row position in traces; unchecking removes only the first matching name.
        if (isChecked) tracesToExport.add(traces[index]) else tracesToExport.remove(traces[index])
    }

    /**
     * Each checked trace is exported in the current mode, then the mode is reset; with nothing
     * checked a message is shown and export mode stays on.
     */
    override fun onExportConfirmed() {
        if (tracesToExport.isNotEmpty()) {
            for (trace in tracesToExport) {
                NativesTools.exportTraceFile(exportMode.ordinal, trace)
            }
            setExportMode(ExportMode.NONE)
            tracesToExport.clear()
        } else {
            view?.showNoTraceSelectedMsg()
        }
    }

    /**
     * Each failed check shows its own message. The extension test is a suffix match, so "trip.gpx"
     * passes and "trip.txt" fails. The file is copied into the log directory and the copy is
     * imported; the list reloads only if the import succeeds.
     */
    override fun onFilePicked(fileUri: Uri?) {
        if (!TextUtils.isEmpty("$fileUri")) {
            val fileName = IOUtils.getFileName(fileUri)
            if (!TextUtils.isEmpty(fileName)) {
                if (fileName.endsWith(KML_EXTENSION) || fileName.endsWith(GPX_EXTENSION)) {
                    val dest = getLogDir()
                    if (IOUtils.copy(fileUri, dest)) {
                        if(NativesTools.importTrace(dest + File.separator + fileName)) {
                            traces = getLogFiles()
                            view?.showLogFiles()
                        } else {
                            view?.showImportFailedMsg()
                        }
                    } else {
                        view?.showFileCopyError()
                    }
                } else {
                    view?.showFileExtensionError()
                }
            } else {
                view?.showFileLoadError()
            }
        } else {
            view?.showFileLoadError()
        }
        // Runs on every outcome, leaving export mode and clearing any checked traces.
        onExportCancelled()
    }

    override fun onRecordBtnClick() {
        // Recording state comes back later through the LogRecordInProgress option.
        NativesTools.showDialog(Natives.DIALOGS.GPS_RECORD_DLG)
    }

}
