/*
 * Defines the contract between the traces screen, its presenter and each list row. The presenter
 * receives user events from the activity and the adapter, and drives the screen through View. The
 * adapter asks the presenter for the count and has it fill each row by position through
 * TracesRowView.
 */
package mm.android.ui.traces

import android.net.Uri

import mm.android.mvp.ViewModule

interface TracesContract {
    interface View : ViewModule {
        fun showLogFiles()
        fun showDeleteConfirmationDlg()
        fun hideDialog()
        fun showExportView(show: Boolean)
        fun pickFileFromDisk()
        fun showRecordBtn(show: Boolean)
        fun showRecordState(recordingInProgress: Boolean)
        fun showNoTraceSelectedMsg()
        fun showFileLoadError()
        fun showFileCopyError()
        fun showFileExtensionError()
        fun showImportFailedMsg()

    }

    interface Presenter : mm.android.mvp.Presenter<View> {
        /**
         * Fills the row at the given adapter position through the row interface, so the row only
         * receives ready values.
         */
        fun onBindRepositoryRowViewAtPosition(position: Int, rowView: mm.android.ui.traces.TracesContract.TracesRowView)
        fun getTraceCount(): Int
        fun onShowBtnClick(position: Int)
        fun onDeleteBtnClick(position: Int)
        fun onDeleteConfirmed()
        fun onDeleteCancelled()
        fun onImportFileSelected()
        fun onFilePicked(data: Uri?)
        fun onExportFileToGpxSelected()
        fun onExportFileToKmlSelected()
        fun onExportCancelled()
        fun onExportConfirmed()
        fun onRecordBtnClick()
        /**
         * Reports a row checkbox change by list index, together with the new checked state.
         */
        fun onItemCheckChanged(index: Int, isChecked: Boolean)

    }

    interface TracesRowView {
        fun setTitle(text: String)
        fun setIndex(number: Int)
        fun showCheckbox(show: Boolean)
        fun setVisibile(show: Boolean)
    }
}
