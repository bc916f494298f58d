package mm.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only through code (setCurrentItem, e.g. from the tabs), never by a
 * swipe: the pages of the search screen (map, lists) need their own horizontal gestures.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the (Context, AttributeSet) constructor, so without it the pager
     * can't be declared in XML.
     */
    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never take touches from the pages, so no drag can start.
        return false;
    }

    /**
     * Lint wants performClick from an overridden onTouchEvent. Nothing is consumed here, so there
     * is no click to report.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the pager itself don't scroll it either.
        return false;
    }
}
