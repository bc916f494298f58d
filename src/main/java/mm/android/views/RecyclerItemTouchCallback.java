/*
 * Connects a RecyclerView's ItemTouchHelper to an adapter that reorders items by long-press drag.
 * Drag moves are forwarded to DragAdapter.onItemMove as adapter positions. The start and end of a
 * drag are reported both to the dragged holder and to the adapter, but only when the holder
 * implements ViewHolderSelectedListner.
 */
package mm.android.views;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchCallback extends ItemTouchHelper.Callback {
    private final DragAdapter mAdapter;

    public RecyclerItemTouchCallback(DragAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any item starts a drag, with no separate drag handle needed.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override public int getMovementFlags(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder) {
        // Drags are limited to vertical movement.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override public boolean onMove(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's boolean tells ItemTouchHelper whether the move was applied.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

    @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state marks the holder as selected; the idle call carries no holder, so the
        // end of a drag is reported from clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Holders that do not implement the listener get no callback and trigger no
            // onDragStart on the adapter.
            if (viewHolder instanceof ViewHolderSelectedListner) {
                ((ViewHolderSelectedListner) viewHolder).onItemSelected();
                mAdapter.onDragStart(viewHolder.getAdapterPosition());
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the interaction is over; super restores the item view before the holder and
        // adapter learn the drag ended at the holder's final position.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ViewHolderSelectedListner) {
            ((ViewHolderSelectedListner) viewHolder).ontItemCleared();
            mAdapter.onDragEnd(viewHolder.getAdapterPosition());
        }
    }

    public interface DragAdapter {
        boolean onItemMove(int fromPosition, int toPosition);

        void onDragStart(int adapterPosition);

        void onDragEnd(int adapterPosition);
    }

    public interface ViewHolderSelectedListner {
        void onItemSelected();

        void ontItemCleared();
    }
}
