/*
 * Shows a titled dialog listing strings and reports the one the user taps, then closes.
 * newInstance puts the title and the list in the arguments bundle and the callback in a field.
 * onCreate reads the arguments back, onCreateView binds the views and attaches an ItemAdapter over
 * the list, and onStart stretches the window to full width. A tapped row passes its string to the
 * callback and then dismisses the dialog.
 */
package mm.android.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;

import mm.android.utils.Utils;

import timber.log.Timber;

public class ItemSelectDlg extends DialogFragment {
    
    /**
     * onCreate must read the arguments with the same keys that newInstance writes.
     */
    private static final String DIALOG_TITLE = "dialog_title";
    private static final String ITEMS_LITS = "items";
    private static final String TAG = Utils.getLogTag(ItemSelectDlg.class);

    TextView dialogTitleLabel;
    RecyclerView listView;

    private ArrayList<String> items;
    private String title;
    private Callback callback;
    private Unbinder unbinder;

    /**
     * The callback is not stored in the arguments, so an instance made any other way, such as
     * through the no-argument constructor, has none, and its rows ignore taps.
     */
    public static ItemSelectDlg newInstance(String title, ArrayList<String> items, Callback cb) {
        ItemSelectDlg dlg = new ItemSelectDlg();
        dlg.setCallback(cb);
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, title);
        args.putSerializable(ITEMS_LITS, items);
        dlg.setArguments(args);
        return dlg;
    }

    private void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set as newInstance sets them; without them getArguments returns null
        // and this line throws.
        title = getArguments().getString(DIALOG_TITLE);
        // Unchecked cast of whatever list newInstance stored, or null if it stored none.
        items = (ArrayList<String>) getArguments().getSerializable(ITEMS_LITS);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Done after super.onStart, once the window exists, so the dialog fills the screen
            // width and is only as tall as its content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_selection_dlg_layout, container, false);
        // Must come before the next lines, which use listView and dialogTitleLabel.
        unbinder = ButterKnife.bind(this, view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        dialogTitleLabel.setText(title);
        // items may be null if none were passed; getItemCount then reports zero rows.
        listView.setAdapter(new ItemAdapter(getContext(), items));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public interface Callback {
        void onItemSelected(String item);
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private final Context context;
        private final List<String> items;

        public ItemAdapter(Context context, List<String> items) {
            Timber.d("ItemAdapter: " + ((items == null) ? 0 : items.size()));
            this.context = context;
            this.items = items;
        }

        class CustomViewHolder extends RecyclerView.ViewHolder{
            TextView label;

            public CustomViewHolder(View itemView) {
                super(itemView);
                // Fills label through the holder's binder, so a row layout without that view fails
                // here, when the row is created.
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_label_item, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            // items is non-null here, because a null list gives getItemCount zero and no row is
            // ever bound.
            holder.label.setText(items.get(position));
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a callback the tap does nothing and the dialog stays open; with one,
                    // the callback runs before dismiss.
                    if (callback != null) {
                        callback.onItemSelected(items.get(position));
                        ItemSelectDlg.this.dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return (items == null) ? 0 : items.size();
        }
    }
}
