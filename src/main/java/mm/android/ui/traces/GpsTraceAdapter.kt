/*
 * Shows GPS traces in a RecyclerView, with the presenter as the only source of data: the item
 * count and each row's content come from the presenter, which fills a row through the
 * TracesRowView methods of LogItemHolder. Clicks on a row's show and delete buttons and changes to
 * its checkbox go back to the presenter with the row's zero-based position, read from the shown
 * index text.
 */
package mm.android.ui.traces

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brimedor.mapamap.R

class GpsTraceAdapter(val presenter: TracesContract.Presenter) : RecyclerView.Adapter<GpsTraceAdapter.LogItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogItemHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.trace_log_item, parent, false)
        return LogItemHolder(v, presenter)
    }

    /**
     * The holder is passed as the row view, so the presenter sets the title, index, visibility
     * icon and checkbox itself.
     */
    override fun onBindViewHolder(holder: LogItemHolder, position: Int) {
        presenter.onBindRepositoryRowViewAtPosition(position, holder)
    }

    override fun getItemCount(): Int {
        return presenter.getTraceCount()
    }


    /**
     * Listeners are set once per holder in init and read the position at click time, so a recycled
     * holder reports the row it currently shows.
     */
    class LogItemHolder(itemView: View, presenter: TracesContract.Presenter) : RecyclerView.ViewHolder(itemView), TracesContract.TracesRowView {
        val index: TextView = itemView.findViewById(R.id.index)
        val title: TextView = itemView.findViewById(R.id.title)
        private val showBtn: ImageView = itemView.findViewById(R.id.showBtn)
        private val deleteBtn: ImageView = itemView.findViewById(R.id.deleteBtn)
        private val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)

        init {
            showBtn.setOnClickListener {
                presenter.onShowBtnClick(indexPosition())
            }

            deleteBtn.setOnClickListener {
                presenter.onDeleteBtnClick(indexPosition())
            }

            checkbox.setOnCheckedChangeListener { _, isChecked ->
                presenter.onItemCheckChanged(indexPosition(), isChecked)
            }

        }

        // the displayed index is one-based
        private fun indexPosition(): Int {
            // Example: a row showing "3" reports position 2; setIndex must have run before any
            // click so the text parses as a number.
            return index.text.toString().toInt() - 1
        }

        override fun setTitle(text: String) {
            title.text = text
        }

        override fun setIndex(number: Int) {
            // Position 0 is shown as "1", the text that indexPosition reads back.
            index.text = (number + 1).toString()
        }

        override fun setVisibile(show: Boolean) {
            // Only the icon changes; the button stays clickable in both states.
            if (show) {
                showBtn.setImageResource(R.drawable.ic_visibility_white_24dp)
            } else {
                showBtn.setImageResource(R.drawable.ic_visibility_off_white_24dp)
            }
        }

        /**
         * Hiding also unchecks the box, which fires the change listener and reports false for that
         * row if it was checked. The index stays hidden while the checkbox shows, but its text
         * still gives the position.
         */
        override fun showCheckbox(show: Boolean) {
            if (show) {
                checkbox.visibility = View.VISIBLE
                index.visibility = View.GONE
            } else {
                checkbox.visibility = View.GONE
                checkbox.isChecked = false
                index.visibility = View.VISIBLE

            }
        }

    }
}
