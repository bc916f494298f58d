/*
 * Draws a sliding underline beneath the children of a horizontal LinearLayout to mark the selected
 * child. Each touch-down is inspected before the children get it, and the child under the finger
 * is selected. slideSelector then animates the underline's left edge from the previous child's x
 * to the new child's x, redrawing on each frame. onDraw paints a bar mSelectorHeight pixels tall
 * along the bottom edge, as wide as the first child, in the colour read from the first attribute
 * of the SelectableLinearLayout styleable.
 */
package mm.android.views;

import android.animation.FloatEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.brimedor.mapamap.R;

public class SelectableLinearLayout extends LinearLayout {

    /**
     * Both indices start at 0, so the first child counts as selected initially.
     */
    private int mSelectedIndex = 0;
    private int mPreviousIndex = 0;
    /**
     * Left x of the underline in this layout's coordinates, updated on each animation frame and
     * read by onDraw.
     */
    private float mCurrentPos = 0;
    private Paint mSelectorPaint;
    /**
     * -1 marks the width as not yet known; getSelectorWidth replaces it with the first child's
     * width once and keeps that value.
     */
    private float mSelectorWidth = -1;
    /**
     * Underline thickness in pixels.
     */
    private float mSelectorHeight = 10;
    private int mSelectionColor;
    /**
     * Reused for every draw, so onDraw allocates no rectangle.
     */
    private final RectF mSelector;

    public SelectableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            initAttributes(attrs);
        }
        // Runs after initAttributes so the paint gets the colour read from XML.
        setupPaints();
        mSelector = new RectF();
    }

    public SelectableLinearLayout(Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SelectableLinearLayout, 0, 0);
        // Reads index 0 of the styleable, with white as the default.
        mSelectionColor = a.getColor(0, Color.WHITE);
        a.recycle();
    }

    private void setupPaints() {
        mSelectorPaint = new Paint();
        mSelectorPaint.setAntiAlias(true);
        mSelectorPaint.setStyle(Paint.Style.FILL);
        mSelectorPaint.setColor(mSelectionColor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the initial touch-down chooses a child, and only when the orientation is
        // horizontal.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (getOrientation() == HORIZONTAL && isInViewArea(child, ev.getX())) {
                    setSelected(child);
                    break;
                }
            }
        }
        // Returns the superclass result, so the touch still reaches the child; selecting does not
        // consume the event.
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isInViewArea(View child, float x) {
        float childXLoc = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            childXLoc = child.getX();
        } else {
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            childXLoc = location[0];
        }
        // Strict bounds: a child at x 100 with width 50 matches touches above 100 and below 150,
        // so a touch exactly on a border selects neither neighbour.
        return (childXLoc < x) && (x < (childXLoc + child.getMeasuredWidth()));
    }

    private void slideSelector() {

        final View prevLoc = getChildAt(mPreviousIndex);
        final View currentLoc = getChildAt(mSelectedIndex);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The slide always starts at the previous child's x, even if an earlier slide is still
            // running.
            mCurrentPos = prevLoc.getX();
            float destination = currentLoc.getX();

            PropertyValuesHolder animX = PropertyValuesHolder.ofFloat("x", mCurrentPos, destination);
            animX.setEvaluator(new FloatEvaluator());

            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(animX);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Each frame stores the animated x and invalidates so onDraw moves the
                        // bar; sliding from 0 to 200 over 350 ms passes through 100 at about 175
                        // ms.
                        mCurrentPos = (float) valueAnimator.getAnimatedValue("x");
                        invalidate();
                    }
                }
            });

            animator.setDuration(350);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        } else {
            // Below API 11 there is no animation: the bar jumps to the new child's screen x.
            int[] location = new int[2];
            currentLoc.getLocationOnScreen(location);
            mCurrentPos = location[0];
            invalidate();
        }
    }


    private int getSelectorColor(int index) {
        int colorId = R.color.red;
        switch (index) {
            case 0:
                colorId = R.color.red;
                break;
            case 1:
                colorId = R.color.color2;
                break;
            case 2:
                colorId = R.color.color3;
                break;
            case 3:
                colorId = R.color.color4;
                break;
        }

        return getContext().getResources().getColor(colorId);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setSelected(View view) {
        if (getChildCount() > 0) {
            // If the view is not a child, indexOfChild returns -1 and the old index is restored,
            // making both indices equal so no slide runs.
            mPreviousIndex = mSelectedIndex;
            mSelectedIndex = indexOfChild(view);
            if (mSelectedIndex == -1) {
                mSelectedIndex = mPreviousIndex;
            }

            if (mPreviousIndex != mSelectedIndex)
                slideSelector();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() > 0) {
            // The bar spans the bottom mSelectorHeight pixels, so with a height of 120 it runs
            // from y 110 to 120, and horizontally from mCurrentPos across one selector width.
            mSelector.set(mCurrentPos, getHeight() - mSelectorHeight, mCurrentPos
                    + getSelectorWidth(), getHeight());
            canvas.drawRect(mSelector, mSelectorPaint);
        }
    }

    private float getSelectorWidth() {
        // The width is fixed after the first call, so later size changes of the first child do not
        // resize the bar.
        if (mSelectorWidth == -1) {
            mSelectorWidth = getChildAt(0).getWidth();
        }
        return mSelectorWidth;
    }
}
