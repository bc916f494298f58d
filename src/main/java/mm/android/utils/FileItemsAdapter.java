/*
 * RecyclerView adapter over a list of file names. Each row shows its 1-based position and the
 * name. Clicks on the row or its delete button report that name to an optional OnFileItemAction
 * listener. Rows are inflated from R.layout.file_item, and ButterKnife fills their views when each
 * holder is created.
 */
package mm.android.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.List;

public class FileItemsAdapter extends RecyclerView.Adapter<FileItemsAdapter.FileItemHolder> {

    /**
     * The list is held by reference, not copied, so changes made by the caller need the usual
     * RecyclerView notify calls.
     */
    private final List<String> files;

    private final OnFileItemAction fileItemActionListener;

    public FileItemsAdapter(List<String> files, OnFileItemAction fileItemActionListener) {
        this.files = files;
        this.fileItemActionListener = fileItemActionListener;
    }

    @Override
    public FileItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
        return new FileItemHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull FileItemHolder holder, final int position) {
        // Each listener captures the bound position and looks the name up again at click time. A
        // null listener makes clicks do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fileItemActionListener != null) {
                    fileItemActionListener.onFileItemSelected(files.get(position));
                }
            }
        });
        // Numbering starts at 1, so position 0 shows "1".
        holder.id.setText(String.valueOf(position + 1));
        holder.title.setText(files.get(position));
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fileItemActionListener != null) {
                    fileItemActionListener.onFileItemDeleteSelected(files.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files != null ? files.size() : -1;
    }

    // Views are bound by FileItemsAdapter$FileItemHolder$$ViewBinder
    class FileItemHolder extends RecyclerView.ViewHolder {

        TextView id;

        ImageView deleteBtn;

        TextView title;

        public FileItemHolder(View item) {
            super(item);
            ButterKnife.bind(this, item);
        }
    }

    public interface OnFileItemAction {
        void onFileItemSelected(String name);
        void onFileItemDeleteSelected(String name);
    }
}
