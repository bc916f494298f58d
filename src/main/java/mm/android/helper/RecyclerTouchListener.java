package mm.android.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a single tap on a RecyclerView row into OnClickListener.onClick with the row view and its
 * adapter position. Scrolls and flings are not taps, so they do not select a row.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Receives the tapped row and its adapter position (RecyclerView.NO_POSITION, -1, when the
     * row is being removed).
     */
    public interface OnClickListener {
        void onClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final OnClickListener clickListener;

    public RecyclerTouchListener(Context context, OnClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event goes to the detector, so it sees whole gestures from down to up.
        boolean isTap = gestureDetector.onTouchEvent(e);
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (isTap && child != null && clickListener != null) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // The touch is never consumed here, so the rows still get their own pressed states.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
